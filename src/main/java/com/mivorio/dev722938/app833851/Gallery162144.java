/*
 * Shows a grid or list of photos stored in the app's assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or to share it. onCreate sizes
 * square thumbnails from the display and gives them to PhotoAdapter, whose view holders report
 * taps back through IndexListener.onSelected. The view holders also build the context menu, where
 * the group id picks the action and the item id carries the adapter position. To set a wallpaper,
 * the code first gets the external storage write permission, keeping the position in
 * pendingPosition while the request is open, then copies the asset into the public pictures
 * folder, registers it with the media store and offers it to a chooser. The wallpaperPending flag
 * ties that request to the broadcast receiver that shows the success toast.
 */
package com.mivorio.dev722938.app833851;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery162144 extends MivorioActivity
        implements
        IndexListener {

    /**
     * Static, so the view holders and the menu code read the same value; it gates the menu entry
     * and every wallpaper path below.
     */
    private static boolean wallpaperEnabled = !AppFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    /**
     * One checker is shared by all instances of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * -1 means the colour has not been resolved yet; onCreate fills it in from the theme.
     */
    int toolbarColor = -1;

    private int lastIndex = -1;

    /**
     * Shows the toast only when this activity started the change, so wallpaper changes made
     * elsewhere while the screen is open stay silent. Clearing the flag means each request gives
     * at most one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Set to true just before the image goes to WallpaperManager or to the chooser, and set back
     * to false on failure or by the receiver.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired, or
     * unregisterReceiver throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Side length in pixels of each square thumbnail, recomputed so that columnCount thumbnails
     * fill the screen width exactly.
     */
    private int thumbnailSize = 0; // set by onCreate
    private int columnCount = 0; // set by onCreate

    // General view stuff

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Picks the layout manager in onCreate; only value 1 also adds the grid spacing decoration.
     */
    private int layoutMode = 1; // 0 = linear 1 = grid

    /*************************************************************************
     * Activity lifecycle methods.
     *************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for the system wallpaper-change broadcast so a wallpaper set through
        // WallpaperManager or the chooser can be confirmed to the user.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (toolbarColor == -1) {
            toolbarColor = ThemeResolver.resolveColor(this);
        }

        // Set the title...
        setToolbarTitle(R.string.Gallery162144_activity_title);

        // Get a handle to the recyclerview...
        recyclerView = findViewById(R.id.recycler);

        // If the layout has no recycler view, no thumbnail size, layout manager or adapter is set
        // up, but the ad is still loaded.
        if (null != recyclerView) {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final int width = display.getWidth();
            final int height = display.getHeight();
            // Starts from a third of the shorter side. For example, a 1000 x 1800 display gives
            // min(333, 600) = 333.
            thumbnailSize = Math.min(width / 3, height / 3);
            // Attempt to center the list...
            columnCount = width / thumbnailSize;
            // Rounds the column count up when the width does not divide evenly: 1000 / 333 is 3,
            // but 3 < 3.003, so there are 4 columns.
            if (columnCount < width / (double) thumbnailSize) {
                columnCount = columnCount + 1;
            }
            // Shrinks the thumbnails so the columns fill the width: 1000 / 4 = 250 pixels. With a
            // 1080 wide portrait display, 360 divides evenly and 3 columns of 360 remain.
            thumbnailSize = width / columnCount;
            // Improve performance if we know that changes in content
            // do not change the size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // Set the layout manager...
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    // The span count is the column count computed above, so each cell is one
                    // thumbnail wide.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity passes itself as the IndexListener, so thumbnail taps come back to
            // onSelected.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutMode == 1) {
                // The 4.0f spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // Loads an ad into the contentAdLayout view; onDelayedAdLoad repeats the same call.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        // Supplies the layout in which onCreate looks up the recycler and contentAdLayout views.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is released here, after the superclass teardown.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /***************************************************************************
     * Generic activity methods.
     ***************************************************************************/
    @Override
    protected boolean isParentReachable() {
        // The string "material" is passed as it stands to the shared checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery162144_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /*************************************************************************
     * Implementations for IndexListener.
     *************************************************************************/
    @Override
    public final void onSelected(int selectedIndex) {
        // The detail activity is looked up by name at run time; if that class cannot be loaded,
        // the tap does nothing.
        String detailActivityName = "com.mivorio.dev722938.app833851.Gallery162144_Content";
        Class<?> cls;
        Intent intent;
        try {
            cls = Class.forName(detailActivityName);
            intent = new Intent(this, cls);
            // CLEAR_TOP means that if the detail activity is already in the task, the activities
            // above it are removed instead of a new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped position under the key "index_position".
            intent.putExtra("index_position", selectedIndex);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException ignore) {
        }
    }

    /*************************************************************************
     * Options menu implementation.
     *************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*************************************************************************
     * Context menu stuff.
     *************************************************************************/
    int pendingAction;
    /**
     * Keeps the chosen position across the asynchronous permission request so
     * onRequestPermissionsResult knows which photo to use.
     */
    private int pendingPosition;

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The menu item id carries the adapter position, so NO_POSITION is passed up rather than
        // used as an index.
        final int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        // The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
        // Group 2 is consumed without any action.
        switch (item.getGroupId()) {
            case 1: // Set as wallpaper
                if (wallpaperEnabled) {
                    // pendingAction is 2, which matches the request code checked in
                    // onRequestPermissionsResult. The dialog path passes pendingAction and the
                    // direct path passes the literal 2, so both routes reach setWallpaper.
                    pendingAction = 2;
                    pendingPosition = position;
                    // Without the write permission, the copy into the public pictures folder could
                    // not be made, so the permission is requested first.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Permission has not been granted. If the user has previously denied the
                        // request, display the rationale before asking for the permission again...
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Display the reason for requesting the permission, and then request it...
                            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                    // Only the OK button starts the request. Cancel closes the
                                    // dialog, and the wallpaper is not set.
                                    if (button == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat
                                                .requestPermissions(
                                                        Gallery162144.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingAction);
                                    }
                                }
                            };
                            final String message = getString(R.string.file_save_permission_request);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // Both buttons share one listener, which checks which button was
                            // pressed.
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
                                    .setNegativeButton(android.R.string.cancel, clickListener).create().show();
                        } else {
                            // Request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // Permission is already available, set the wallpaper...
                        setWallpaper(pendingPosition);
                    }
                }
                // Returns true even when wallpapers are disabled, so the item counts as handled
                // and does not reach the superclass.
                return true;
            case 2:
                return true;
            case 3: // Share
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        // The stream URI points at the app's file provider authority followed by
                        // the asset path, so the receiving app reads the image through that
                        // provider.
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String assetPath = getPhotoPath(position);
                        // An empty path means the array entry is blank, so no share intent is
                        // started.
                        if (assetPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                    "content://com.mivorio.dev722938.app833851.provider.FileAssetProvider/" + assetPath));
                            // Wrapping the intent in a chooser makes the system show the app
                            // picker with the share_using title.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code is left to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, which Android returns when the request is interrupted, or a
        // denial both leave the wallpaper unset and show no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(pendingPosition);
        }
    }

    /*************************************************************************
     * Setting the wallpaper.
     *************************************************************************/
    private void setWallpaper(final int position) {
        if (wallpaperEnabled) {
            // From Gingerbread upward, or when WallpaperHelper asks for it, the chooser path is
            // taken. The direct WallpaperManager branch runs only when neither is true.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.useChooser()) {
                setWallpaperWithChooser(position);
            } else {
                final String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    // try-with-resources closes the asset stream whether setStream succeeds or
                    // throws.
                    try (InputStream is = getResources().getAssets().open(assetPath)) {
                        // The flag is set before setStream so that the change broadcast, whenever
                        // it arrives, finds it true.
                        wallpaperPending = true;
                        final WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(is);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // The flag is cleared so a later change made by another app does not
                        // trigger the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into the public pictures folder, turns the copy into a media store content
     * URI, and offers it to apps that handle ACTION_ATTACH_DATA ("set as"). If none exist, it
     * falls back to WallpaperHelper or to setting the stream directly.
     */
    private void setWallpaperWithChooser(final int position) {
        if (wallpaperEnabled) {
            final String assetPath = getPhotoPath(position);
            if (assetPath == "")
                return;
            Uri uri = copyImageToGallery(position, wallpaperEnabled);
            if (uri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            // Make sure the image copied to the gallery is known to the media store right away.
            File imageFileCopy = new File(uri.getPath());
            // ACTION_ATTACH_DATA handlers receive a media store content URI here, not the file
            // path. getMediaUri finds the row for the copy or creates one.
            Uri mediaContentURI2 = getMediaUri(this, imageFileCopy);
            if (mediaContentURI2 != null) {
                // "mimeType" is sent as an extra in addition to the intent type.
                Intent wallInt = new Intent(Intent.ACTION_ATTACH_DATA);
                wallInt.setDataAndType(mediaContentURI2, "image/*");
                wallInt.putExtra("mimeType", "image/*");
                // Lets the chosen app read (and write) the content URI without holding storage
                // permissions of its own.
                wallInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(wallInt, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    // The flag is set before starting the chooser, so the broadcast sent after the
                    // user picks a wallpaper app is confirmed with a toast.
                    wallpaperPending = true;
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException anf) {
                    // If no app can take the image, the helper's fallback is preferred; otherwise
                    // the asset is written to WallpaperManager directly, as in setWallpaper.
                    if (WallpaperHelper.isFallbackAvailable()) {
                        WallpaperHelper.launchFallback(this);
                    } else {
                        try {
                            if (assetPath != "") {
                                try (InputStream is = getResources().getAssets().open(assetPath)) {
                                    final WallpaperManager manager;
                                    wallpaperPending = true;
                                    manager = WallpaperManager.getInstance(this);
                                    manager.setStream(is);
                                    getActivityTitleForAnalytics();
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Copy the photo at the specified position to the public pictures folder and
     * ask the media scanner to index the copy.
     *
     * @param position  The index of the photo to copy.
     * @param wallpaper Whether the copy is named as a wallpaper.
     * @return The file uri of the copy, or null if there is no photo to copy or the copy failed.
     */
    private Uri copyImageToGallery(final int position, final boolean wallpaper) {
        String assetPath = getPhotoPath(position);
        if (assetPath == "")
            return null;
        // Parsing the asset path as a URI gives its last segment. For example,
        // "Gallery162144/gallery_1/a.jpg" yields "a.jpg".
        Uri sourceURI = Uri.parse(assetPath);
        if (sourceURI == null)
            return null;
        String filename = sourceURI.getLastPathSegment();
        // The extension keeps its dot, so "a.jpg" gives ".jpg".
        String extension = filename.substring(filename.lastIndexOf("."));
        // Wallpaper copies are always named "wallpaper" plus the source extension, such as
        // "wallpaper.jpg". uniqueFileUrl then numbers them if that name is taken.
        if (wallpaper) {
            if ((filename != null) && (!"".equals(filename))) {
                extension = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            } else {
                extension = ".jpg";
                filename = "wallpaper";
            }
        } else {
            // Non-wallpaper copies keep the original file name, and fall back to "image.jpg" only
            // when there is no name.
            if ((filename == null) || "".equals(filename)) {
                filename = "image";
                extension = ".jpg";
            }
        }
        File picturesDir;
        // From Froyo on, the public pictures directory API is used. Older versions build the same
        // location by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            picturesDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Dise\u00f1o de U\u00f1as"
            );
        else {
            picturesDir = new File(
                    Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Dise\u00f1o de U\u00f1as"
            );
        }
        // mkdirs also creates missing parent folders. If the folder still cannot be made, opening
        // the output stream throws an IOException, which the catch below handles.
        if (!picturesDir.exists())
            picturesDir.mkdirs();
        final String picturesPath = picturesDir.getAbsolutePath();
        String destinationUrl = picturesPath;
        if (picturesPath != null)
            destinationUrl = uniqueFileUrl(picturesPath, filename, extension);
        Uri destinationURI = null;
        File destinationFile = null;
        if (destinationUrl != null) {
            destinationURI = Uri.parse(destinationUrl);
            if (destinationURI != null)
                destinationFile = new File(destinationURI.getPath());
        }
        if (destinationFile != null) {
            try {
                // openFd needs the asset stored uncompressed in the APK. An IOException here is
                // logged, any partly written copy is removed, and null is returned.
                copyAssetToFile(getResources().getAssets().openFd(assetPath), destinationFile);
                // The scan broadcast asks the media scanner to index the new file so it shows up
                // in galleries.
                sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationURI));
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the partly written copy, and the null return tells the caller the copy
                // failed.
                destinationFile.delete();
                destinationURI = null;
            }
        }
        return destinationURI;
    }

    /**
     * Returns the media store content URI for a file. It reuses an existing row whose DATA column
     * equals the file's absolute path, inserts a row if the file exists but is not indexed yet,
     * and returns null otherwise.
     */
    private static Uri getMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Queries only the _ID column, with the absolute path as the single selection argument.
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The row id is appended to the images collection URI, for example
                // ".../images/media/42".
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /*
     * Returns a uri that refers to a file that is guaranteed not to exist yet.
     */
    private static String uniqueFileUrl(final String baseDirectory,
                                        final String filename, final String extension) {
        // Tries the plain name first, then adds a counter. If "wallpaper.jpg" and "wallpaper1.jpg"
        // exist, the result is "wallpaper2.jpg".
        String uniqueFilename = filename + extension;
        File tempFile = new File(baseDirectory, uniqueFilename);
        int index = 0;

        while (tempFile.exists()) {
            index++;
            uniqueFilename = filename + index + extension;
            tempFile = new File(baseDirectory, uniqueFilename);
        }
        return "file://" + baseDirectory
                + File.separator
                + uniqueFilename;
    }

    /**
     * Copies the whole asset into the destination file. Any IOException is printed and then
     * rethrown, so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destinationFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Reads in 8 KB chunks, and each write covers only the bytes actually read.
            byte[] buff = new byte[8192];
            is = new BufferedInputStream(asset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destinationFile));

            while (true) {
                int read = is.read(buff);
                // read returns -1 only at the end of the stream.
                if (read == -1) {
                    break;
                }
                os.write(buff, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    // Closing the buffered output stream flushes the last chunk to the file.
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Get the path to the specified photo.
     *
     * @param photoNumber The index of the photo in the photo files array.
     * @return The path to the photo file in the APK's <tt>assets</tt> folder, as a String, or as a <tt>empty</tt> string if the file name has not been filled in.
     */
    private String getPhotoPath(final int photoNumber) {
        // Uses the photo_files array, while the adapter counts positions in photo_index_files, so
        // the same position indexes both arrays. A position outside photo_files throws an index
        // exception.
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery162144_photo_files);
        // A blank entry gives the empty string, which every caller treats as "no photo".
        if (!photoFiles[photoNumber].isEmpty()) {
            return "Gallery162144/gallery_1/" + photoFiles[photoNumber];
        }
        return "";
    }

    /*************************************************************************
     * RecyclerView item adapter class for this activity.
     *************************************************************************/
    public static final class PhotoAdapter
            extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        /**
         * Entries in this array are appended to the same asset folder prefix that getPhotoPath
         * uses.
         */
        int photoFilesArrayId = R.array.Gallery162144_photo_index_files;
        String[] photoFiles;
        Resources resources;

        private int thumbnailSize;

        private IndexListener itemClickListener;

        public PhotoAdapter(final Context context, final int thumbnailSize,
                            final IndexListener incomingListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            itemClickListener = incomingListener;
        }

        @Override
        public final int getItemCount() {
            // The item count is the length of the index array, including any blank entries.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final PhotoViewHolder holder, int position) {
            if (holder != null) {
                if (null != holder.thumbnail) {
                    // Unlike getPhotoPath, this path is built without checking for a blank entry.
                    final String assetPath = "Gallery162144/gallery_1/" + photoFiles[position];
                    ImageRequest request = new ImageRequest(holder.thumbnail, assetPath);
                    // The tag records which asset the thumbnail is waiting for. It is cleared when
                    // a ready drawable is applied immediately.
                    holder.thumbnail.setTag(assetPath);
                    // A non-null result is a drawable available right away; null leaves the
                    // thumbnail to the request object.
                    final BitmapDrawable cachedImage = imageLoader.loadDrawable(assetPath, request);
                    if (null != cachedImage) {
                        holder.thumbnail.setImageDrawable(cachedImage);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Each cell is inflated with its parent so the layout parameters resolve, but it is
            // not attached to the parent yet.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, itemClickListener);
        }

        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            private IndexListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View fromView, int thumbnailSize, IndexListener incomingListener) {
                super(fromView);
                this.clickListener = incomingListener;
                fromView.setOnClickListener(this);
                // The context menu listener is set only if at least one menu action is enabled;
                // otherwise a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    fromView.setOnCreateContextMenuListener(this);
                }
                thumbnail = fromView.findViewById(R.id.thumbnail);
                if (null != thumbnail) {
                    // Forces each thumbnail to the square size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (null != clickListener) {
                    // The current adapter position, not the one at bind time, is passed to
                    // onSelected unchanged.
                    int position = getAdapterPosition();
                    clickListener.onSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu,
                                                  final View view,
                                                  final ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as each item's id, so onContextItemSelected can recover
                // it. A NO_POSITION value is caught there.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is handled as the wallpaper action in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    // Group 3 is handled as the share action.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
