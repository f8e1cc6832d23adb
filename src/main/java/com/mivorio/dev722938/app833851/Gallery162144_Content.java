/*
 * Displays a swipeable gallery of photos stored as assets, listed in a string array resource, and
 * lets the user share the current photo or set it as the wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry and keeps weak references to live fragments, so the caption toggle
 * can reach pages that already exist. A wallpaper request goes from a menu through
 * requestWallpaperPermission and onRequestPermissionsResult to applyWallpaper. From there it takes
 * either the chooser path (export to public Pictures, MediaStore lookup, ACTION_ATTACH_DATA) or
 * the direct WallpaperManager path. wallpaperPending is set before either path and read by
 * WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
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
import android.view.MenuInflater;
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

public class Gallery162144_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;

    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean restorePositionOnStart = true;
    /**
     * Fixed when the activity is constructed; it decides whether the wallpaper menu entries exist
     * and whether applyWallpaper and setAsWallpaperViaChooser do anything.
     */
    private boolean wallpaperEnabled = !(AppFlags.isWallpaperDisabled());
    /**
     * When false, no share menu entries are added and createShareIntent and createShareChooser
     * both return null.
     */
    private boolean shareEnabled = true;
    /**
     * Sets the caption state when there is no saved state; when false, the captions toggle is
     * removed from the options menu.
     */
    private boolean captionsEnabledByDefault = true;

    /**
     * Static, so one checker is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static MivorioActivity.ParentChecker parentChecker =
        new MivorioActivity.ParentChecker();

    /**
     * Held in a field so that the exact object registered in onCreate can be passed to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Set true just before a wallpaper change is requested. Cleared by WallpaperReceiver after its
     * toast, or by wallpaperDeprecatedApi when the stream fails.
     */
    private boolean wallpaperPending = false;

    /**
     * Shows the success toast only while wallpaperPending is set, so wallpaper changes made by
     * other apps stay silent. The flag is cleared after one toast, so a single set produces at
     * most one message.
     */
    final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context,
                    R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri exportPhotoToStorage(final int index, final boolean asWallpaper)
    {
        final String photoAssetPath = getPhotoAssetPath(index);
        String title = "";
        String ext = "";
        Uri resultUri = null;
        File saveFile = null;

        if (photoAssetPath != "")
        {
            final Uri photoUri = Uri.parse(photoAssetPath);

            if (photoUri != null)
            {
                // The last path segment is the asset's file name, e.g. "rose.png", and ext takes
                // everything from its last dot, ".png".
                title = photoUri.getLastPathSegment();
                ext = title.substring(title.lastIndexOf("."));

                if (asWallpaper)
                {
                    if (title == null || "".equals(title))
                    {
                        title = "wallpaper";
                        ext = ".jpg";
                    }
                    else
                    {
                        ext = title.substring(title.lastIndexOf("."));
                        title = "wallpaper";
                    }
                }
                else
                {
                    if (title == null || "".equals(title))
                    {
                        title = "image";
                        ext = ".jpg";
                    }
                }

                File dir;

                // From Froyo on, the platform's public Pictures directory is used; older builds
                // put together the same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Diseño de Uñas");
                }
                else
                {
                    dir = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "Pictures" + File.separator +
                        "Diseño de Uñas");
                }

                // If the folder cannot be created, opening the output file in copyAssetToFile
                // fails and the catch below returns null.
                if (!(dir.exists()))
                {
                    dir.mkdirs();
                }

                String dirPath = dir.getAbsolutePath();

                if (dirPath != null)
                {
                    dirPath = uniqueFilePath(dirPath, title, ext);
                }

                if (dirPath != null)
                {
                    resultUri = Uri.parse(dirPath);

                    if (resultUri != null)
                    {
                        saveFile = new File(resultUri.getPath());
                    }
                }

                if (saveFile != null)
                {
                    AssetFileDescriptor fd;

                    try
                    {
                        fd = getResources().getAssets().openFd(photoAssetPath);
                        copyAssetToFile(fd, saveFile);
                        // The media scan broadcast makes the new file visible to gallery apps and
                        // to the MediaStore query in findOrInsertMediaUri.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                      resultUri));
                    }
                    catch (IOException e)
                    {
                        // A failed copy is removed, and null tells the caller it failed.
                        e.printStackTrace();
                        saveFile.delete();
                        resultUri = null;
                    }
                }
            }
        }

        return resultUri;
    }

    /**
     * Finds the MediaStore images row whose DATA column equals the file's absolute path and
     * returns a content Uri built from its _ID. If there is no such row and the file exists, it
     * inserts a row holding only that path and returns the new Uri. Otherwise it returns null. The
     * content Uri, not the file Uri, is what the ATTACH_DATA intent hands to other apps.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File file)
    {
        Uri resultUri = null;

        String filePath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver()
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                   new String[]{MediaStore.Images.Media._ID},
                   MediaStore.Images.Media.DATA + "=? ",
                   new String[]{filePath},
                   null);

        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                             String.valueOf(id));
        }
        else
        {
            if (file.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                resultUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                values);
            }
        }

        // The cursor is closed on both the found and the insert branch before returning.
        if (cursor != null)
        {
            cursor.close();
        }

        return resultUri;
    }

    private static String uniqueFilePath(final String dir, String fileNamePart,
                                         final String fileNameExt)
    {
        String name = fileNamePart + fileNameExt;
        File file = new File(dir, name);

        int count = 0;

        while (file.exists())
        {
            name = fileNamePart + (++count) + fileNameExt;
            file = new File(dir, name);
        }

        return "file://" + dir + File.separator + name;
    }

    /**
     * Set by requestWallpaperPermission to 2, the value onRequestPermissionsResult switches on to
     * continue with the wallpaper.
     */
    private int permissionRequestCode;

    /**
     * Applies the wallpaper at once if WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * asks for the permission, first showing a rationale dialog when the system says one should be
     * shown. A grant comes back through onRequestPermissionsResult with code 2, which then uses
     * the page that is current at that moment.
     */
    private void requestWallpaperPermission()
    {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this,
                                             Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionRationale(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which)
                        {
                            // Cancel shares this listener, so only the positive button starts the
                            // request; cancelling leaves nothing pending.
                            if (which ==
                                DialogInterface.BUTTON_POSITIVE)
                            {
                                ActivityCompat.requestPermissions(Gallery162144_Content.this,
                                    new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    permissionRequestCode);
                            }
                        }
                    });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                    new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    2);
            }
        }
        else
        {
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Ignores indexes outside the adapter's range, which lets onPageScrolled pass position + 1
     * while on the last page. The fragment is obtained through PhotoPagerAdapter.instantiateItem,
     * which returns the fragment held for that position or makes one, and refreshes fragmentCache.
     */
    private void updateFragmentCaption(final int index, final boolean caption,
                                       final boolean animate)
    {
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager,
                index);

            if (fragment != null)
            {
                fragment.setCaptionsVisible(caption, animate);
            }
        }
    }

    /**
     * Streams the asset into dest in 8 KB chunks and closes both streams in finally. An
     * IOException from reading, writing or closing is logged and rethrown, so exportPhotoToStorage
     * can delete the partial file and return null.
     */
    private static void copyAssetToFile(final AssetFileDescriptor src, final File dest)
        throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            byte[] buffer = new byte[8 * 1024];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int len;

            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Both buttons report to the same listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(final String message,
                                         final DialogInterface.OnClickListener listener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Pages come from the photo files array, one per entry. Being a state adapter, it destroys
     * fragments for pages far from the current one and recreates them later through getItem.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps a position to the fragment last instantiated there. The references are weak and are
         * cleared, not removed, on destroyItem, so get() returns null for pages no longer alive
         * and the caption loop skips them.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache =
            new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(final FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Reads the array again on every call; the page count is always the number of file
         * entries.
         */
        @Override
        public final int getCount()
        {
            String[] fileNames = getResources().getStringArray(R.array.Gallery162144_photo_files);
            return fileNames.length;
        }

        /**
         * The titles and captions arrays are indexed by the same position, so each must have at
         * least as many entries as the files array. New fragments get the current captionsVisible,
         * so pages created after a toggle match it. The asset prefix here must be kept in step
         * with getPhotoAssetPath.
         */
        @Override
        public final Fragment getItem(final int position)
        {
            Resources res = getResources();

            if (res != null)
            {
                String[] fileNames = res.getStringArray(R.array.Gallery162144_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery162144_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery162144_photo_captions);

                if (fileNames != null && titles != null && captions != null)
                {
                    return PhotoViewerFragment.newInstance("Gallery162144/gallery_1/" + fileNames[position],
                        titles[position],
                        captions[position],
                        captionsVisible,
                        imageLoader);
                }
            }

            return null;
        }

        /**
         * Clears any previous weak reference for this slot before storing the fragment just
         * returned, so each position maps to its latest fragment.
         */
        @Override
        public final Object instantiateItem(final ViewGroup container, final int position)
        {
            Object object = super.instantiateItem(container, position);

            if (object != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> weakRef = fragmentCache.get(position);

                if (weakRef != null)
                {
                    weakRef.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }

        /**
         * Clearing the reference keeps the caption toggle from reaching a fragment that has been
         * destroyed.
         */
        @Override
        public final void destroyItem(final ViewGroup container, final int position,
                                      final Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = fragmentCache.get(position);

            if (weakRef != null)
            {
                weakRef.clear();
            }
        }
    }

    /**
     * While dragging, the outgoing page (position) and the incoming page (position + 1) both get
     * the current caption state without animation; an index past the end is dropped by
     * updateFragmentCaption.
     */
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
    {
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(final int state)
    {
    }

    /**
     * Selecting a page clears the pager's activeView and reapplies the caption state to the new
     * page without animation.
     */
    @Override
    public final void onPageSelected(final int position)
    {
        viewPager.activeView = null;
        updateFragmentCaption(position, captionsVisible, false);
    }

    /**
     * Sets the system wallpaper directly from the asset stream, which try-with-resources closes.
     * wallpaperPending is set before setStream so that the resulting ACTION_WALLPAPER_CHANGED
     * broadcast shows the success toast. On IOException the flag is cleared and the failure toast
     * is shown instead. An empty asset path does nothing.
     */
    private void wallpaperDeprecatedApi(final int position)
    {
        final String photoAssetPath = getPhotoAssetPath(position);

        if (photoAssetPath != "")
        {
            try (InputStream in = getResources().getAssets().open(photoAssetPath))
            {
                wallpaperPending = true;
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                wpm.setStream(in);
                getActivityTitleForAnalytics();
            }
            catch (IOException e)
            {
                wallpaperPending = false;
                Toast.makeText(this,
                    R.string.failed_to_set_wallpaper,
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    // Copies the photo asset into internal storage and shares it through the file provider.
    private Intent createShareIntent(final int index)
    {
        // Returns null when sharing is off, when the position has no asset, or when any step of
        // the copy or Uri lookup throws. The copy is named with the current time in milliseconds
        // followed by the asset's extension, so each share writes a new file in internal storage.
        // The content Uri's authority is the package name plus ".provider".
        Intent sharingIntent = null;

        if (shareEnabled)
        {
            sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");

            final String photoAssetPath = getPhotoAssetPath(index);

            if (photoAssetPath != "")
            {
                final String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));

                final String shareFileName = System.currentTimeMillis() + extension;
                final File shareFile = new File(getFilesDir(), shareFileName);

                try (InputStream in = getAssets().open(photoAssetPath);
                     FileOutputStream out = new FileOutputStream(shareFile))
                {
                    final byte[] buf = new byte[1024];
                    int len;

                    while ((len = in.read(buf, 0, buf.length)) > 0)
                    {
                        out.write(buf, 0, len);
                    }

                    out.close();
                    in.close();

                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                                                    getPackageName() + ".provider",
                                                    shareFile);

                    // The read grant lets the receiving app open the content Uri without any
                    // storage permission of its own.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                catch (Exception e)
                {
                    sharingIntent = null;
                }
            }
            else
            {
                sharingIntent = null;
            }
        }

        return sharingIntent;
    }

    /**
     * Wraps the share intent in the system chooser; a null from createShareIntent passes through,
     * so callers must check for null before startActivity.
     */
    private Intent createShareChooser(final int index)
    {
        Intent sharingIntent = null;

        if (shareEnabled)
        {
            sharingIntent = createShareIntent(index);

            if (sharingIntent != null)
            {
                sharingIntent = Intent.createChooser(sharingIntent,
                    getString(R.string.share_using));
            }
        }

        return sharingIntent;
    }

    /**
     * Maps a pager position to "Gallery162144/gallery_1/<name>" taken from the files array. It
     * returns "" for an out-of-range position or an empty entry. For example, position 0 with
     * entry "a.jpg" gives "Gallery162144/gallery_1/a.jpg", and position -1 gives "". Callers test
     * for "" before touching assets.
     */
    private String getPhotoAssetPath(final int position)
    {
        String assetPath = "";
        String[] sources = getResources().getStringArray(R.array.Gallery162144_photo_files);

        if (position >= 0 && position < sources.length)
        {
            final String img = sources[position];

            if (!img.isEmpty())
            {
                assetPath = "Gallery162144/gallery_1/" + img;
            }
        }

        return assetPath;
    }

    /**
     * From Gingerbread on, or whenever WallpaperHelper.useChooser() is true, the chooser path is
     * taken; otherwise the wallpaper is set directly through WallpaperManager. Nothing happens
     * when wallpaper is disabled.
     */
    private void applyWallpaper(final int position)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser())
            {
                setAsWallpaperViaChooser(position);
            }
            else
            {
                wallpaperDeprecatedApi(position);
            }
        }
    }

    private void setAsWallpaperViaChooser(final int position)
    {
        if (wallpaperEnabled)
        {
            final String photoAssetPath = getPhotoAssetPath(position);

            if (photoAssetPath != "")
            {
                final Uri wallpaperUri = exportPhotoToStorage(position, wallpaperEnabled);

                if (wallpaperUri == null)
                {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                Uri imgUri = findOrInsertMediaUri(this, new File(wallpaperUri.getPath()));

                if (imgUri != null)
                {
                    final String mimeType = "image/*";
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imgUri, mimeType);
                    intent.putExtra("mimeType", mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));

                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try
                    {
                        // The flag is raised before starting the chooser so that the broadcast
                        // from whichever app sets the wallpaper produces the success toast.
                        wallpaperPending = true;
                        startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        if (WallpaperHelper.isFallbackAvailable())
                        {
                            WallpaperHelper.launchFallback(this);
                        }
                        else
                        {
                            // No chooser target: set the wallpaper directly instead.
                            try
                            {
                                wallpaperDeprecatedApi(position);
                            }
                            catch (NullPointerException e)
                            {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Switches on the group ids assigned in onCreateContextMenu: 1 requests the wallpaper and 3
     * starts sharing the current page. Group 2 is consumed with no action, and any other group
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        boolean success = false;
        int position = viewPager.getCurrentItem();

        if (position != -1)
        {
            switch (item.getGroupId())
            {
                case 1: // Wallpaper
                {
                    if (wallpaperEnabled)
                    {
                        requestWallpaperPermission();
                    }

                    success = true;
                    break;
                }

                case 2:
                {
                    success = true;
                    break;
                }

                case 3: // Share
                {
                    if (shareEnabled)
                    {
                        Intent chooserIntent = createShareChooser(position);

                        if (chooserIntent != null)
                        {
                            startActivity(chooserIntent);
                        }
                    }

                    success = true;
                    break;
                }

                default:
                    break;
            }
        }

        if (!success)
        {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * The single caption state, read by getItem, the scroll callbacks and the captions toggle;
     * onCreate overwrites this initial value.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Assigned in onCreate before the adapter is attached, so fragments are always built after the
     * loader has been looked up.
     */
    private ImageLoader imageLoader = null;

    /**
     * Caption state and imageLoader are set before setAdapter because the adapter reads both when
     * it builds fragments. The receiver registered here is the one onDestroy unregisters. A
     * missing extra, or an "index_position" of -1, leaves the pager on its first page.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery162144_activity_title);

        if ((savedInstanceState != null))
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsEnabledByDefault;
        }

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 px.
        final int distanceBetweenPages = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            16,
            getResources().getDisplayMetrics());
        viewPager.setPageMargin(distanceBetweenPages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (restorePositionOnStart)
        {
            Bundle extras = getIntent().getExtras();
            int position = -1;

            if (extras != null)
            {
                position = extras.getInt("index_position", -1);
            }

            if (position != -1)
            {
                viewPager.setCurrentItem(position, false);
            }
        }

        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Group ids 1 (wallpaper) and 3 (share) are the values onContextItemSelected switches on;
     * every item uses id 0.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions and wallpaper items from the inflated menu according to the flags.
     * Share is added in code with id R.id.share, so onOptionsItemSelected handles it, and it is
     * always shown as a toolbar action.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsEnabledByDefault)
            {
                menu.removeItem(R.id.captions);
            }

            if (wallpaperEnabled == false)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the ad into the same container and placement that onCreate uses.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions case flips the state, animates the current page, and then applies the new state
     * without animation to every other page still alive in fragmentCache. Pages not alive pick up
     * the state from getItem when they are created. Its local currentIndex is separate from the
     * field of the same name.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.share:
            {
                // createShareChooser returns null when the copy fails, and then nothing starts.
                Intent chooserIntent = createShareChooser(viewPager.getCurrentItem());

                if (chooserIntent != null)
                {
                    startActivity(chooserIntent);
                }
                break;
            }
            case R.id.captions:
            {
                captionsVisible = !(captionsVisible);
                int currentIndex = viewPager.getCurrentItem();

                updateFragmentCaption(currentIndex, captionsVisible, true);

                for (int k = 0; k < pagerAdapter.getCount(); k++)
                {
                    Fragment frag = null;
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentCache.get(k);

                    if (weakRef != null)
                    {
                        frag = weakRef.get();
                    }

                    PhotoViewerFragment viewerFragment = (PhotoViewerFragment) frag;

                    if (k != currentIndex && viewerFragment != null)
                    {
                        viewerFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                break;
            }
            // Goes through the permission check rather than applying the wallpaper directly.
            case R.id.set_as_wallpaper:
            {
                requestWallpaperPermission();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery162144_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Code 2 matches requestWallpaperPermission. An empty result array or a denial does nothing
     * and shows no message, and any other code is passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    applyWallpaper(viewPager.getCurrentItem());
                }

                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Reads the same "CaptionState" key as onCreate, with true as the default when it is absent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Writes the caption state that onCreate and onRestoreInstanceState read back after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null)
        {
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart and returns any
     * other style unchanged. For example, UnpinnedNoImage from the superclass becomes
     * PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int themeResId = super.getDetailOverridesResId();

        if (themeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            themeResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (themeResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            themeResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return themeResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * onCreate looks up R.id.pager and R.id.contentAdLayout in this layout right after it is set.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }
}
