/*
 * Shows the photos bundled in the app's assets as a swipeable pager, with one PhotoViewerFragment
 * per page built from three parallel string-array resources of file names, titles and captions. A
 * shared captionState flag is restored from the saved bundle and pushed into fragments on scroll,
 * selection and the captions menu toggle; the adapter's weak-reference map lets the toggle reach
 * pages that are already built. Wallpaper and share actions, reached from the options or context
 * menu, first copy the selected asset out of the APK. Wallpaper first passes a
 * WRITE_EXTERNAL_STORAGE check, whose answer returns through onRequestPermissionsResult, then
 * copies into Pictures and offers an ATTACH_DATA chooser; sharing copies into internal files
 * behind a FileProvider URI. A WALLPAPER_CHANGED receiver, registered in onCreate and unregistered
 * in onDestroy, shows a success toast only while wallpaperPending is set.
 */
package com.mivorio.dev722938.app833851;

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
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev722938.app833851.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery162141_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one checker; only isParentReachable reads
     * it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Both are assigned in onCreate, and the menu, page and permission callbacks dereference them,
     * so none of those may run before onCreate.
     */
    Gallery162141_Content.PhotoPagerAdapter adapter;
    PhotoViewPager viewPager;
    int toolbarColor = Color.WHITE;
    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean readIntentIndex = true;
    /**
     * Read once when the activity is constructed. It gates the wallpaper menu item, the
     * context-menu entry and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !AppFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Created once per activity so that the object passed to registerReceiver in onCreate is the
     * same one passed to unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery162141_Content.WallpaperChangeReceiver();
    /**
     * Set to true just before the image is handed to WallpaperManager or to the chooser, and set
     * back to false on a failed stream or after the success toast. While it is false, wallpaper
     * changes from elsewhere produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled here. onCreate and onRestoreInstanceState overwrite it from the
     * saved "CaptionState" value.
     */
    private boolean captionState;
    private ImageLoader imageLoader;
    /**
     * Set to 2 before the rationale dialog appears, because the dialog's listener reads it later
     * to request the permission.
     */
    private int storageRequestCode;

    /**
     * imageLoader stays null until onCreate fetches the shared ImageLoader, so getItem must not
     * run before that.
     */
    public Gallery162141_Content() {
        this.captionState = this.captionsEnabled;
        this.imageLoader = null;
    }

    /**
     * Copies the photo's asset into the public Pictures folder under a name that does not
     * overwrite anything, asks the media scanner to index it, and returns its file URI. Returns
     * null when the index has no asset path or the copy fails; a partly written file is removed.
     */
    private Uri copyImageToPictures(int photoIndex, boolean isWallpaper) {
        // A bad index or an empty array entry yields the "" literal, and this method then returns
        // null.
        String assetPath = this.getAssetPath(photoIndex);
        String outputFilePath = null;
        File outputFile = null;
        if(assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot. For example, "Gallery162141/gallery_0/a.png" gives
                // the last segment "a.png" and the extension ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper copies are renamed "wallpaper" and keep the asset's extension, so
                // repeated saves give wallpaper.png, wallpaper1.png, wallpaper2.png and so on
                // through buildUniqueFileUri.
                if(isWallpaper) {
                    if(fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if(fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }

                File destDirFile;
                // From API 8 the platform's public Pictures directory is used; below that, the
                // same location is built by hand under the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Diseño de Uñas");
                } else {
                    destDirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Diseño de Uñas");
                }

                // If the directory still cannot be created, the FileOutputStream opened during the
                // copy throws an IOException, and the catch below turns that into a null result.
                if(!destDirFile.exists()) {
                    destDirFile.mkdirs();
                }

                String destDirPath = destDirFile.getAbsolutePath();
                if(destDirPath != null) {
                    String uniqueFileUriString = buildUniqueFileUri(destDirPath, fileName, fileExtension);
                    if(uniqueFileUriString != null) {
                        Uri uniqueFileUri = Uri.parse(uniqueFileUriString);
                        if(uniqueFileUri != null) {
                            outputFilePath = uniqueFileUriString;
                            outputFile = new File(uniqueFileUri.getPath());
                        }
                    }
                }

                if(outputFile != null) {
                    try {
                        AssetFileDescriptor assetFd = this.getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(assetFd, outputFile);
                        // Asks the media scanner to index the new file. getMediaStoreUri does not
                        // wait for the scan, because it inserts its own row when it finds none.
                        Intent scanMediaFileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(outputFilePath));
                        this.sendBroadcast(scanMediaFileIntent);
                    } catch (IOException e) {
                        // The copy may have created a partial file, so it is deleted and the null
                        // path makes the method return null.
                        e.printStackTrace();
                        outputFile.delete();
                        outputFilePath = null;
                    }
                }

                return outputFilePath != null ? Uri.parse(outputFilePath) : null;
            }
        }

        return null;
    }

    /**
     * Finds the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content URI, for example id 42 gives EXTERNAL_CONTENT_URI/42. With no row but an
     * existing file, it inserts a row holding only _data and returns the URI of the insert.
     * Otherwise it returns null. The cursor is closed on every path.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
        Uri result = null;
        Uri imageUri;
        if(cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            result = imageUri;
        } else if(file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", filePath);
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            result = imageUri;
        }

        if(cursor != null) {
            cursor.close();
        }
        return result;
    }

    private static String buildUniqueFileUri(String directory, String fileName, String extension) {
        String sourceNameNoExt = fileName;
        String targetName = fileName + extension;
        File f = new File(directory, targetName);

        // Appends an increasing number until no file of that name exists
        for(int i = 0; f.exists(); f = new File(directory, targetName)) {
            ++i;
            targetName = sourceNameNoExt + i + extension;
        }

        // Built by string concatenation rather than through Uri.fromFile; callers parse the string
        // again and use only its path.
        return "file://" + directory + File.separator + targetName;
    }

    /**
     * Request code 2 is the value onRequestPermissionsResult checks; when the permission is
     * granted there, it calls setWallpaper for the page current at that time. If the permission is
     * already held, the wallpaper is set at once. The rationale dialog appears only when the
     * system reports that the user denied the permission before.
     */
    private void saveWallpaperOrRequestPermission() {
        this.storageRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The same listener is attached to Cancel, which does nothing.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery162141_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery162141_Content.this.storageRequestCode);
                        }
                    }
                };
                this.showRationale(message, listener);
            } else {
                // The literal 2 equals the storageRequestCode set above, so both request paths are
                // answered by the same branch.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            this.setWallpaper(this.viewPager.getCurrentItem());
        }

    }

    /**
     * Positions outside 0..count-1 are ignored, which lets onPageScrolled pass position + 1 on the
     * last page. instantiateItem returns the fragment the pager already holds for that position,
     * or builds one through getItem; the override below also records it in fragmentRefs.
     */
    private void updateFragment(int position, boolean showCaptions, boolean animate) {
        if(position >= 0 && position < this.adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.adapter.instantiateItem(this.viewPager, position);
            if(fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }

    }

    /**
     * Streams the whole asset in 8 KB chunks. Any IOException is logged and rethrown, so
     * copyImageToPictures can delete the destination file and return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destinationFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int readLength;
            while((readLength = in.read(buffer)) != -1) {
                out.write(buffer, 0, readLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    /**
     * OK and Cancel share one listener, so the listener tells them apart by the button constant it
     * receives.
     */
    private void showRationale(String message, DialogInterface.OnClickListener listener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into internal files under a millisecond-timestamp name and shares it
     * through the app's ".provider" FileProvider authority, granting the receiving app read access
     * to the URI. Any failure returns null.
     */
    private Intent buildShareIntent(int photoIndex) {
        if(!this.shareEnabled) {
            return null;
        } else {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("image/*");
            String assetPath = this.getAssetPath(photoIndex);
            if(assetPath == "") {
                return null;
            } else {
                // For example, "a.jpg" gives ".jpg", so the internal copy is named from the
                // current time in milliseconds followed by ".jpg". Two shares in the same
                // millisecond would write to the same name.
                String fileExtension = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + fileExtension;
                File f = new File(this.getFilesDir(), fileName);

                try(InputStream bis = this.getAssets().open(assetPath);
                    FileOutputStream fos = new FileOutputStream(f)) {
                    byte[] buffer = new byte[1024];

                    int i;
                    // Copies 1 KB at a time until read returns -1 at the end of the asset.
                    while((i = bis.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, i);
                    }

                    fos.close();
                    bis.close();
                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", f);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using. A null from
     * buildShareIntent passes through, so callers test before startActivity.
     */
    private Intent buildShareChooser(int photoIndex) {
        if(this.shareEnabled) {
            Intent shareIntent = this.buildShareIntent(photoIndex);
            return shareIntent != null?Intent.createChooser(shareIntent, this.getString(R.string.share_using)):null;
        } else {
            return null;
        }
    }

    /**
     * Maps a gallery index to its path inside assets. Returns the "" literal for an index out of
     * range or an empty entry, which callers compare with != "".
     */
    private String getAssetPath(int index) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery162141_photo_files);
        // For example, with the array {"a.jpg", ""}, index 0 gives "Gallery162141/gallery_0/a.jpg"
        // while index 1 and index 2 both give "".
        if(index >= 0 && index < photoFiles.length && !photoFiles[index].isEmpty()) {
            return "Gallery162141/gallery_0/" + photoFiles[index];
        }

        return "";
    }

    /**
     * From API 9, or whenever WallpaperHelper.useChooser() is true, the work goes to
     * setWallpaperWithChooser. Only below API 9 without the chooser does the asset stream go
     * straight into WallpaperManager.
     */
    private void setWallpaper(int index) {
        if(this.wallpaperEnabled) {
            WallpaperManager wpMgr;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
                this.setWallpaperWithChooser(index);
            } else {
                String assetPath = this.getAssetPath(index);
                if(assetPath != "") {
                    try(InputStream instr = this.getResources().getAssets().open(assetPath)) {
                        // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds it set and shows the success toast.
                        this.wallpaperPending = true;
                        wpMgr = WallpaperManager.getInstance(this);
                        wpMgr.setStream(instr);
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so a later wallpaper change from elsewhere does not
                        // show a success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    /**
     * Hands the copied image to any app that accepts ATTACH_DATA, using its MediaStore URI, with
     * read and write access to that URI. If no activity can handle it, this uses
     * WallpaperHelper's fallback when one is available, or else sets the wallpaper directly.
     */
    private void setWallpaperWithChooser(int photoIndex) {
        if(this.wallpaperEnabled) {
            String assetPath = this.getAssetPath(photoIndex);
            if(assetPath != "") {
                // wallpaperEnabled is always true inside this branch, so the copy is always named
                // as a wallpaper file.
                Uri imageUri = this.copyImageToPictures(photoIndex, this.wallpaperEnabled);
                // This call sits behind the assetPath check, so a null imageUri means the copy
                // failed.
                if(imageUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri mediaUri = getMediaStoreUri(this, new File(imageUri.getPath()));
                if(mediaUri != null) {
                    Intent pickSource = new Intent("android.intent.action.ATTACH_DATA");
                    pickSource.setDataAndType(mediaUri, "image/*");
                    pickSource.putExtra("mimeType", "image/*");
                    pickSource.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(pickSource, this.getString(R.string.set_as_chooser_title));
                    // The chooser is started with NEW_TASK, so the receiving app runs in its own
                    // task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();

                    try {
                        // The flag is raised before startActivity so the receiver can toast even
                        // if the wallpaper is applied while another app is in front.
                        this.wallpaperPending = true;
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // With no activity for ATTACH_DATA, WallpaperHelper's fallback is
                        // preferred; only without it is the asset streamed directly, as in
                        // setWallpaper.
                        if(WallpaperHelper.isFallbackAvailable()) {
                            WallpaperHelper.launchFallback(this);
                        } else {
                            try {
                                if(assetPath != "") {
                                    try(InputStream instr = this.getResources().getAssets().open(assetPath)) {
                                        this.wallpaperPending = true;
                                        WallpaperManager wpMgr = WallpaperManager.getInstance(this);
                                        wpMgr.setStream(instr);
                                        this.getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException nullPointerException) {
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a scroll both the page at position and the one that follows are visible, so both are
     * brought in line with the current caption setting.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll callbacks never animate, so caption state snaps into place on the pages moving
        // into view.
        this.updateFragment(position, this.captionState, false);
        this.updateFragment(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's activeView is reset on each selection before the new page's captions are
        // synced.
        this.viewPager.activeView = null;
        this.updateFragment(position, this.captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery162141_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts; any other style id
        // from the parent is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from the activity_000_classes array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The action applies to the pager's current page, not to the view that was long-pressed.
        int photoIndex = this.viewPager.getCurrentItem();
        if(photoIndex == -1) {
            return super.onContextItemSelected(item);
        } else {
            // Group ids as added in onCreateContextMenu: 1 wallpaper, 3 share
            switch(item.getGroupId()) {
            case 1:
                if(this.wallpaperEnabled) {
                    this.saveWallpaperOrRequestPermission();
                }

                return true;
            // Group 2 is never added by onCreateContextMenu; if it arrives, it is consumed with no
            // action.
            case 2:
                return true;
            // Placing default before case 3 does not change matching in a Java switch: a group id
            // of 3 still reaches case 3.
            default:
                return super.onContextItemSelected(item);
            case 3:
                // onCreateContextMenu added this entry only when sharing was enabled, and sharing
                // is checked again here before the chooser is built.
                if(this.shareEnabled) {
                    Intent chooser = this.buildShareChooser(photoIndex);
                    if(chooser != null) {
                        this.startActivity(chooser);
                    }
                }

                return true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setToolbarTitle(R.string.Gallery162141_activity_title);
        // captionState must be set before the adapter exists, because getItem passes it to each
        // new fragment. A saved bundle without the key means captions are shown.
        this.captionState = savedInstanceState != null?savedInstanceState.getBoolean("CaptionState", true):this.captionsEnabled;
        this.imageLoader = ImageLoader.getInstance(this);
        IntentFilter wallpaperUpdateFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with unregisterReceiver in onDestroy; the receiver stays live for the whole
        // activity lifetime, including while paused.
        this.registerReceiver(this.wallpaperReceiver, wallpaperUpdateFilter);
        this.adapter = new Gallery162141_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = this.findViewById(R.id.pager);
        // 16 dp converted to pixels. For example, at density 2.0 this gives 32 px between pages.
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.viewPager.setPageMargin((int)margin);
        // The adapter and listener must be attached before setCurrentItem below, or the pager
        // would have no pages to move to.
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOnPageChangeListener(this);
        if(this.readIntentIndex) {
            int photoIndex = -1;
            Bundle extras = this.getIntent().getExtras();
            if(extras != null) {
                // -1 means that no index was passed; ViewPager clamps any other value to the
                // adapter's range.
                photoIndex = extras.getInt("index_position", -1);
            }

            if(photoIndex != -1) {
                // false jumps straight to the page with no scroll animation.
                this.viewPager.setCurrentItem(photoIndex, false);
            }
        }

        // onDelayedAdLoad repeats this same call into the same contentAdLayout container.
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids are all 0 because onContextItemSelected dispatches on the group id: 1 for
        // wallpaper and 3 for share.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for disabled features are removed from the inflated menu rather than hidden.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            // Added in code under R.id.share so that onOptionsItemSelected's share case matches
            // it; it is always shown as a toolbar action with the share icon.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy; it pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.captions:
            // The current page animates the change. Every other page still held in fragmentRefs is
            // updated without animation. For example, with 5 pages and current page 2, page 2
            // animates while pages 0, 1, 3 and 4 switch at once if their references are still
            // live.
            this.captionState = !this.captionState;
            int current = this.viewPager.getCurrentItem();
            this.updateFragment(current, this.captionState, true);

            for(int page = 0; page < this.adapter.getCount(); ++page) {
                WeakReference<Fragment> fragmentRef = this.adapter.fragmentRefs.get(page);
                // Cleared or collected references give null and are skipped; getItem passes the
                // new captionState to those pages when it builds them again.
                PhotoViewerFragment fragment = fragmentRef != null ? (PhotoViewerFragment)fragmentRef.get() : null;
                if(page != current && fragment != null) {
                    fragment.setCaptionsVisible(this.captionState, false);
                }
            }

            return true;
        case R.id.set_as_wallpaper:
            // Goes through the permission check first; the wallpaper is set only once the
            // permission is held.
            this.saveWallpaperOrRequestPermission();
            return true;
        case R.id.share:
            // buildShareChooser returns null when the copy fails, and then nothing starts.
            Intent chooser = this.buildShareChooser(this.viewPager.getCurrentItem());
            if(chooser != null) {
                this.startActivity(chooser);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as comes back from an interrupted request, and a denial both end
        // here with no wallpaper and no message.
        if(requestCode == 2) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setWallpaper(this.viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Restored before super, with captions shown by default when the key is missing.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // "CaptionState" is the key both onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionState);
        }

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
    protected void setContentView() {
        // onCreate looks up R.id.pager and R.id.contentAdLayout, which are expected in this
        // layout.
        this.setContentView(R.layout.photo_main);
    }

    /**
     * An inner class, so it reads and clears the owning activity's wallpaperPending flag. Clearing
     * it gives one toast per request, even if the system sends several WALLPAPER_CHANGED
     * broadcasts.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery162141_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery162141_Content.this.wallpaperPending = false;
            }

        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen pages and keeps only their saved state.
     * fragmentRefs maps each position to a weak reference so the activity can reach live fragments
     * without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays but is cleared, so later lookups for this position get a
            // reference whose get() returns null.
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
            if(fragmentRef != null) {
                fragmentRef.clear();
            }

        }

        @Override
        public final int getCount() {
            // The file-name array defines the page count and is read again on every call.
            return Gallery162141_Content.this.getResources().getStringArray(R.array.Gallery162141_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery162141_Content.this.getResources();
            PhotoViewerFragment fragment = null;
            if(resources != null) {
                // All three arrays are indexed by the same position, so the title and caption
                // arrays must be at least as long as the file array.
                String[] photoFiles = resources.getStringArray(R.array.Gallery162141_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery162141_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery162141_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same asset prefix as getAssetPath but does not skip empty entries.
                    String imagePath = "Gallery162141/gallery_0/" + photoFiles[position];
                    String imageTitle = photoTitles[position];
                    String imageCaption = photoCaptions[position];
                    fragment = PhotoViewerFragment.newInstance(imagePath, imageTitle, imageCaption, Gallery162141_Content.this.captionState, Gallery162141_Content.this.imageLoader);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object createdObject = super.instantiateItem(container, position);
            if(createdObject != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)createdObject;
                // A fresh reference replaces any earlier one for this position, and the old one is
                // cleared so a stale fragment can no longer be reached through it.
                WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
                if(fragmentRef != null) {
                    fragmentRef.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return createdObject;
        }
    }
}
