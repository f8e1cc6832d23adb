package com.mivorio.dev722938.app833851;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.MediaStoreProvider;

/**
 * Drives the app's screens as a user does, from the launcher on.
 */
final class Screens {

    static final String PACKAGE = "com.mivorio.dev722938.app833851";

    private Screens() {
    }

    /** Starts the manifest's launcher activity the way the launcher does. */
    static Activity startLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Creates, starts and shows the activity that the intent names, as Android would. */
    static Activity open(Intent intent) {
        return controller(intent).get();
    }

    static ActivityController<? extends Activity> controller(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the dashboard card of that gallery and opens its index screen. */
    static Activity openGallery(int gallery) {
        Activity dashboard = startLauncher();
        RecyclerView cards = (RecyclerView) dashboard.findViewById(R.id.recycler);
        cards.getChildAt(gallery).performClick();
        return open(nextStarted(dashboard));
    }

    /** Taps a photo of the gallery's index and opens the detail screen it starts. */
    static ActivityController<? extends Activity> openPhoto(int gallery, int photo) {
        Activity index = openGallery(gallery);
        ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(photo).performClick();
        return controller(nextStarted(index));
    }

    /** Long-presses the view and returns the menu that opens. */
    static ListView longPress(View view) {
        assertTrue(view.performLongClick());
        ShadowLooper.idleMainLooper();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    /** Long-presses the view and picks the menu item of that title. */
    static void longPressAndChoose(View view, int titleResId) {
        ListView menu = longPress(view);
        int position = titles(menu).indexOf(view.getContext().getString(titleResId));
        assertTrue("no such menu item", position >= 0);
        shadowOf(menu).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the image loader to give the view its image. */
    static Bitmap awaitImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Drawable drawable = view.getDrawable();
        assertTrue("no image arrived", drawable instanceof BitmapDrawable);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** The centre pixel of the asset's picture. */
    static int assetColor(String assetPath) throws IOException {
        byte[] bytes = assetBytes(assetPath);
        return centerColor(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    static int centerColor(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static byte[] assetBytes(String assetPath) throws IOException {
        return readAll(RuntimeEnvironment.getApplication().getAssets().open(assetPath));
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /** The gallery's class name, as the dashboard lists it. */
    static String galleryClass(int gallery) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_000_classes)[gallery];
    }

    /** An array of the gallery, such as its "_photo_files". */
    static String[] galleryArray(int gallery, String suffix) {
        Context context = RuntimeEnvironment.getApplication();
        String name = galleryClass(gallery).substring(PACKAGE.length() + 1) + suffix;
        return context.getResources().getStringArray(context.getResources().getIdentifier(name, "array", PACKAGE));
    }

    /** The asset path of a photo file of the gallery. */
    static String assetPath(int gallery, String file) {
        return galleryClass(gallery).substring(PACKAGE.length() + 1) + "/gallery_" + gallery + "/" + file;
    }

    static File picturesFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dise\u00f1o de U\u00f1as");
    }

    /** Answers the screen's storage-permission request as the user would. */
    static void answerStorageRequest(Activity activity, boolean grant) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(activity).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks that the screen offered the copy of the asset named fileName in the Pictures folder
     * through an ATTACH_DATA chooser, by the copy's MediaStore row.
     */
    static void assertWallpaperOffered(Activity activity, String fileName, String asset) throws IOException {
        File copy = new File(picturesFolder(), fileName);
        assertArrayEquals(assetBytes(asset), Files.readAllBytes(copy.toPath()));
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        Uri media = attach.getData();
        assertEquals(MediaStore.AUTHORITY, media.getAuthority());
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "_id=?", new String[]{media.getLastPathSegment()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(copy.getAbsolutePath(), row.getString(0));
        }
    }

    /** Android's broadcast after the wallpaper changed; returns how many toasts have shown. */
    static int wallpaperChanged(Activity activity) {
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        return ShadowToast.shownToastCount();
    }

    /** Gives the host the device's media provider, which Robolectric lacks. */
    static void installMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }
}
