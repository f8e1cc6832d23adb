/*
 * Pages through the gallery's photos, one PhotoViewerFragment per entry of
 * Gallery162146_photo_files, and opens at the index_position extra. The caption toggle lives in
 * captionState. It survives recreation through the saved state and reaches the fragments that are
 * still alive through the adapter's weak references. Share copies the asset into private storage
 * and hands it out through a FileProvider Uri. Wallpaper first makes sure storage permission is
 * held, copies the photo to the public Pictures folder, and then opens a set-as chooser or writes
 * the stream to WallpaperManager. A broadcast receiver confirms the change.
 */
package com.mivorio.dev722938.app833851;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The detail screen of gallery 3: a pager of its photos with titles and captions. As on its index,
 * whose file and media-store helpers it uses, the wallpaper action is offered only outside the
 * trial.
 */
public class Gallery162146_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker serves every instance of this screen; only isParentReachable reads
     * it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    Gallery162146_Content.PhotoPagerAdapter adapter;
    PhotoViewPager viewPager;
    /**
     * AppFlags.isTrial() returns true, so this starts false and nothing here sets it true. The
     * wallpaper menu entries are therefore left out and setWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !AppFlags.isTrial();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this screen
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery162146_Content.WallpaperChangeReceiver();
    /**
     * Set just before a wallpaper is handed over, so the WALLPAPER_CHANGED broadcast shows the
     * success toast only for a change this screen started.
     */
    private boolean wallpaperPending = false;
    /**
     * The value given here is replaced in onCreate, either from the saved state or from
     * captionsEnabled.
     */
    private boolean captionState = captionsEnabled;
    private ImageLoader imageLoader;
    /**
     * The permission request code. It is set to 2 here, the same literal that the direct request
     * and onRequestPermissionsResult use.
     */
    private int storageRequestCode;

    /**
     * Copies the photo's asset into a named subfolder of the public Pictures directory under the
     * name Gallery162146.uniqueFileUri returns, and asks the media scanner to index it. Returns
     * the file Uri, or null when the index has no asset or the copy throws.
     */
    private Uri copyImageToPictures(int photoIndex) {
        String assetPath = this.getAssetPath(photoIndex);
        if(assetPath.isEmpty()) {
            return null;
        }
        String fileName = Uri.parse(assetPath).getLastPathSegment();
        // The extension keeps its dot, so "photo.jpg" gives ".jpg"; a name with no dot makes
        // lastIndexOf return -1 and substring throw.
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
        File destDirFile;
        // Before API 8 there is no lookup for public directories, so the path is built by hand
        // from the storage root.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destDirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Diseño de Uñas");
        } else {
            destDirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Diseño de Uñas");
        }
        if(!destDirFile.exists()) {
            destDirFile.mkdirs();
        }

        // The returned string is parsed as a Uri and its path is opened as the target file.
        String outputFilePath = Gallery162146.uniqueFileUri(destDirFile.getAbsolutePath(), "wallpaper", fileExtension);
        Uri outputUri = Uri.parse(outputFilePath);
        File outputFile = new File(outputUri.getPath());
        try {
            Gallery162146.copyAsset(this.getResources().getAssets().openFd(assetPath), outputFile);
            // The scan broadcast makes the copy visible to the media store, where
            // setWallpaperWithChooser then looks it up through Gallery162146.findMediaUri.
            this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", outputUri));
        } catch (IOException e) {
            // A failed copy is removed, and null tells the caller it failed.
            e.printStackTrace();
            outputFile.delete();
            return null;
        }
        return outputUri;
    }

    /**
     * Runs the wallpaper action when WRITE_EXTERNAL_STORAGE is already granted; otherwise it
     * requests the permission, first explaining why in a dialog when the platform says a rationale
     * should be shown. The answer arrives in onRequestPermissionsResult under code 2.
     */
    private void saveWallpaperOrRequestPermission() {
        this.storageRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share one listener; only OK goes on to request the
                        // permission, while Cancel just closes the dialog.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery162146_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery162146_Content.this.storageRequestCode);
                        }
                    }
                };
                (new AlertDialog.Builder(this)).setMessage(this.getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // The page on screen now is used, whichever page was showing when the menu opened.
            this.setWallpaper(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Positions out of range are ignored, such as position+1 past the last page while scrolling.
     * FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for that
     * position, and the override below records it in fragmentRefs.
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
     * Copies the asset into the app's private files, exposes it through the FileProvider authority
     * (the package name plus ".provider") and wraps a SEND intent carrying read permission in a
     * chooser. Returns null when sharing is off, when the index has no asset, or when any step
     * throws; shareCurrentPhoto then opens nothing.
     */
    private Intent buildShareChooser(int photoIndex) {
        String assetPath = this.getAssetPath(photoIndex);
        if(!this.shareEnabled || assetPath.isEmpty()) {
            return null;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The file is named after the current time in milliseconds plus the asset's extension, so
        // an asset ending in ".png" copied at time t becomes "t.png".
        File f = new File(this.getFilesDir(), System.currentTimeMillis() + assetPath.substring(assetPath.lastIndexOf(".")));
        try(InputStream in = this.getAssets().open(assetPath);
            FileOutputStream out = new FileOutputStream(f)) {
            byte[] buffer = new byte[1024];
            int i;
            // read returns -1 at the end of the stream, and the > 0 test ends the loop there.
            while((i = in.read(buffer, 0, 1024)) > 0) {
                out.write(buffer, 0, i);
            }
            out.close();
            in.close();
            Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", f);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
        } catch (Exception e) {
            return null;
        }
    }

    private void shareCurrentPhoto() {
        Intent chooser = this.buildShareChooser(this.viewPager.getCurrentItem());
        if(chooser != null) {
            this.startActivity(chooser);
        }
    }

    /**
     * Maps a pager index to its asset path under the gallery's asset folder. An index outside the
     * array, or an empty entry, gives "", and each caller treats that as "no photo".
     */
    private String getAssetPath(int index) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery162146_photo_files);
        if(index >= 0 && index < photoFiles.length && !photoFiles[index].isEmpty()) {
            return "Gallery162146/gallery_2/" + photoFiles[index];
        }
        return "";
    }

    /**
     * Does nothing unless wallpaperEnabled is true. From API 9 on, or when
     * WallpaperHelper.useChooser() is true, the photo goes to a set-as chooser; otherwise the
     * stream is written directly.
     */
    private void setWallpaper(int index) {
        if(this.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
                this.setWallpaperWithChooser(index);
            } else {
                this.setWallpaperDirectly(index);
            }
        }
    }

    /**
     * wallpaperPending is set before setStream so that the broadcast after the change shows the
     * success toast. On IOException the flag is cleared and a failure toast is shown instead.
     */
    private void setWallpaperDirectly(int index) {
        String assetPath = this.getAssetPath(index);
        if(!assetPath.isEmpty()) {
            try(InputStream in = this.getResources().getAssets().open(assetPath)) {
                this.wallpaperPending = true;
                WallpaperManager.getInstance(this).setStream(in);
            } catch (IOException e) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the photo to Pictures, looks up its media-store Uri and offers an ATTACH_DATA intent
     * through a chooser, so the user picks the app that sets it. A failed copy shows the failure
     * toast, and a missing media Uri ends with no message. If no activity can take the chooser,
     * WallpaperHelper's fallback runs when it is available; otherwise the stream is written
     * directly.
     */
    private void setWallpaperWithChooser(int photoIndex) {
        Uri imageUri = this.copyImageToPictures(photoIndex);
        if(imageUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        Uri mediaUri = Gallery162146.findMediaUri(this, new File(imageUri.getPath()));
        if(mediaUri != null) {
            Intent pickSource = new Intent(Intent.ACTION_ATTACH_DATA);
            pickSource.setDataAndType(mediaUri, "image/*");
            pickSource.putExtra("mimeType", "image/*");
            pickSource.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(pickSource, this.getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The flag is set before startActivity, so a wallpaper change made through the
                // chosen app shows the success toast.
                this.wallpaperPending = true;
                this.startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                if(WallpaperHelper.isFallbackAvailable()) {
                    WallpaperHelper.launchFallback(this);
                } else {
                    this.setWallpaperDirectly(photoIndex);
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the page that is leaving and the one coming in get the current
        // caption state, so a page scrolled into view matches the toggle.
        this.updateFragment(position, this.captionState, false);
        this.updateFragment(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's activeView is cleared on every page change before the new page's captions
        // are applied.
        this.viewPager.activeView = null;
        this.updateFragment(position, this.captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery162146_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned versions and keeps the
     * background-image choice; any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids as added in onCreateContextMenu: 1 wallpaper, 3 share
        switch(item.getGroupId()) {
        case 1:
            if(this.wallpaperEnabled) {
                this.saveWallpaperOrRequestPermission();
            }
            return true;
        case 3:
            this.shareCurrentPhoto();
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setToolbarTitle(R.string.Gallery162146_activity_title);
        // After recreation the toggle comes from the saved bundle, defaulting to true when the key
        // is missing; a fresh start uses captionsEnabled.
        this.captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.imageLoader = ImageLoader.getInstance(this);
        // Registered before any wallpaper action can run; paired with unregisterReceiver in
        // onDestroy.
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.adapter = new Gallery162146_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = this.findViewById(R.id.pager);
        // Puts 16 dp between pages, converted to pixels: at density 2.0 this gives 16*2.0=32 px.
        this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOnPageChangeListener(this);
        Bundle extras = this.getIntent().getExtras();
        // Without the index_position extra the value is -1 and the pager stays on its first page;
        // ViewPager clamps an index past the end to the last page.
        int photoIndex = extras != null ? extras.getInt("index_position", -1) : -1;
        if(photoIndex != -1) {
            this.viewPager.setCurrentItem(photoIndex, false);
        }
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            // Groups 1 and 3 are the ids onContextItemSelected switches on; the item ids are all
            // 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items from the XML menu are removed when their feature is off. The share item is added
        // in code instead and always shown as a toolbar icon.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(!this.captionsEnabled) {
            menu.removeItem(R.id.captions);
        }
        if(!this.wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
        }
        if(this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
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
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        // Flips captionState and animates the change on the current page. The other pages the
        // adapter still holds switch without animation, and pages built later pick up the new
        // state in getItem.
        case R.id.captions:
            this.captionState = !this.captionState;
            int current = this.viewPager.getCurrentItem();
            this.updateFragment(current, this.captionState, true);
            for(int page = 0; page < this.adapter.getCount(); ++page) {
                // A page destroyed since, or whose fragment has been collected, gives null and is
                // skipped.
                WeakReference<Fragment> fragmentRef = this.adapter.fragmentRefs.get(page);
                PhotoViewerFragment fragment = fragmentRef != null ? (PhotoViewerFragment)fragmentRef.get() : null;
                if(page != current && fragment != null) {
                    fragment.setCaptionsVisible(this.captionState, false);
                }
            }
            return true;
        case R.id.set_as_wallpaper:
            this.saveWallpaperOrRequestPermission();
            return true;
        case R.id.share:
            this.shareCurrentPhoto();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only code 2 is handled here. A grant sets the page shown now as wallpaper; a denial or an
     * empty result, as from a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 2) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setWallpaper(this.viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one onCreate reads back.
        outState.putBoolean("CaptionState", this.captionState);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Runs on every wallpaper change while this screen exists. It toasts only for a change this
     * screen started, then clears the flag so a later change made elsewhere stays quiet.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery162146_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery162146_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Keeps weak references to the fragments it hands out, keyed by position, so the caption
     * toggle can reach live pages without keeping destroyed ones in memory; destroyItem drops the
     * entry.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.remove(position);
            if(fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count follows the files array, so the titles and captions arrays must be at
            // least as long, or getItem throws ArrayIndexOutOfBoundsException.
            return Gallery162146_Content.this.getResources().getStringArray(R.array.Gallery162146_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery162146_Content.this.getResources();
            String imagePath = "Gallery162146/gallery_2/" + resources.getStringArray(R.array.Gallery162146_photo_files)[position];
            String imageTitle = resources.getStringArray(R.array.Gallery162146_photo_titles)[position];
            String imageCaption = resources.getStringArray(R.array.Gallery162146_photo_captions)[position];
            // A page starts with the caption state that is current when it is first built.
            return PhotoViewerFragment.newInstance(imagePath, imageTitle, imageCaption, Gallery162146_Content.this.captionState, Gallery162146_Content.this.imageLoader);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object createdObject = super.instantiateItem(container, position);
            // Runs for pages restored from saved state as well as new ones, so the map tracks
            // whatever the pager holds now.
            this.fragmentRefs.put(position, new WeakReference<Fragment>((Fragment)createdObject));
            return createdObject;
        }
    }
}
