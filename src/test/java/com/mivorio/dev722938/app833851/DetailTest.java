/*
 * Runs every detail-screen check once for each of the three galleries, numbered 0 to 2. The checks
 * cover opening at the tapped photo, each page's title, caption and decoded image, hiding captions
 * from the menu across recreation, sharing a copy through the FileProvider, a share whose copy
 * fails, and setting a wallpaper behind the storage permission. The helpers reach a live page's
 * fragment view through the pager adapter's instantiateItem. swipeTo drains the main looper so the
 * newly selected page exists before it is read.
 */
package com.mivorio.dev722938.app833851;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "gallery {0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][]{{0}, {1}, {2}});
    }

    private final int gallery;
    private final String[] files;

    public DetailTest(int gallery) {
        this.gallery = gallery;
        // files holds the photo asset names in page order, so files[n] is the asset shown on page
        // n.
        this.files = Screens.galleryArray(gallery, "_photo_files");
    }

    private static ViewPager pager(Activity detail) {
        return (ViewPager) detail.findViewById(R.id.pager);
    }

    /** The view of a live page of the pager. */
    private static View page(Activity detail, int position) {
        ViewPager pager = pager(detail);
        // For a page the adapter already holds, instantiateItem returns that fragment, so its view
        // is the one on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static int captions(Activity detail, int position) {
        return page(detail, position).findViewById(R.id.caption_panel).getVisibility();
    }

    private static void swipeTo(Activity detail, int position) {
        // Passing false skips the scroll animation. Idling the looper lets the pager create and
        // attach the pages around the new position.
        pager(detail).setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensAtTheTappedPhotoAndEachPageShowsItsPhotoTitleAndCaption() throws Exception {
        Activity detail = Screens.openPhoto(gallery, 1).get();
        // A detail screen is the gallery's index class with the _Content suffix, which is the
        // suffix ParentChecker strips.
        assertEquals(Screens.galleryClass(gallery) + "_Content", detail.getClass().getName());
        assertEquals(1, pager(detail).getCurrentItem());

        String[] titles = Screens.galleryArray(gallery, "_photo_titles");
        String[] captions = Screens.galleryArray(gallery, "_photo_captions");
        // Pages are visited from the opened photo forward to 2 and then back to 0, so swiping in
        // both directions is covered.
        for (int position : new int[]{1, 2, 0}) {
            swipeTo(detail, position);
            View page = page(detail, position);
            assertEquals(titles[position], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
            assertEquals(captions[position], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
            assertEquals(View.VISIBLE, captions(detail, position));
            int expected = Screens.assetColor(Screens.assetPath(gallery, files[position]));
            // The centre pixel of the loaded image must match the asset's colour, so the page
            // shows its own photo and not a neighbour's.
            assertEquals(expected, Screens.centerColor(Screens.awaitImage((ImageView) page.findViewById(R.id.photo))));
        }
    }

    @Test
    public void theCaptionsItemHidesAndShowsCaptionsOnLivePagesAcrossRecreation() {
        ActivityController<? extends Activity> controller = Screens.openPhoto(gallery, 1);
        Activity detail = controller.get();

        // One click hides the captions on every live page at once.
        shadowOf(detail).clickMenuItem(R.id.captions);
        for (int position = 0; position < files.length; position++) {
            assertEquals(View.GONE, captions(detail, position));
        }
        // A page reached after the click must follow the setting too, since PhotoViewerFragment
        // keeps it in its arguments.
        swipeTo(detail, 2);
        assertEquals(View.GONE, captions(detail, 2));

        // After recreation the pager must still be at position 2, and the rebuilt pages must still
        // hide their captions.
        detail = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager(detail).getCurrentItem());
        assertEquals(View.GONE, captions(detail, 2));
        assertEquals(View.GONE, captions(detail, 1));

        // A second click shows the captions again, on the restored pages as well.
        shadowOf(detail).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captions(detail, 2));
        assertEquals(View.VISIBLE, captions(detail, 1));
    }

    private void assertShared(Activity detail, int position) throws Exception {
        Intent chooser = Screens.nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent must grant read permission, so that the receiving app can open the
        // content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Screens.PACKAGE + ".provider", stream.getAuthority());
        byte[] asset = Screens.assetBytes(Screens.assetPath(gallery, files[position]));
        // The shared URI names a copy in the files dir, and the bytes read through it must equal
        // the asset's.
        assertTrue(new File(detail.getFilesDir(), stream.getLastPathSegment()).exists());
        assertArrayEquals(asset, Screens.readAll(detail.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void shareFromTheMenuOrALongPressOffersACopyThroughTheFileProvider() throws Exception {
        // FileProvider keeps the files-dir roots of the first app it served for the whole JVM,
        // while Robolectric gives each test an app with a files dir of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity detail = Screens.openPhoto(gallery, 0).get();
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.share));
        assertNotNull(menu.findItem(R.id.captions));

        shadowOf(detail).clickMenuItem(R.id.share);
        assertShared(detail, 0);

        swipeTo(detail, 1);
        // Page 1's photo is long-pressed after the swipe, so the context menu shares that page's
        // photo and not the one the screen opened at.
        Screens.longPressAndChoose(page(detail, 1).findViewById(R.id.photo), R.string.photo_context_menu_share);
        assertShared(detail, 1);
    }

    @Test
    public void aShareThatCannotCopyThePhotoStartsNothing() throws Exception {
        Activity detail = Screens.openPhoto(gallery, 0).get();
        // A plain file where the files dir was: the copy has nowhere to go.
        File files = detail.getFilesDir();
        // delete succeeds only while the files dir is empty, so this runs before anything has been
        // copied there.
        assertTrue(files.delete() && files.createNewFile());

        shadowOf(detail).clickMenuItem(R.id.share);

        // The failed copy must start neither a chooser nor any other activity.
        assertNull(Screens.nextStarted(detail));
    }

    @Test
    public void setAsWallpaperFromTheMenuOrALongPressWhereTheGalleryOffersIt() throws Exception {
        Screens.installMediaStore();
        Activity detail = Screens.openPhoto(gallery, 1).get();
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        View photo = page(detail, 1).findViewById(R.id.photo);
        String share = detail.getString(R.string.photo_context_menu_share);
        if (gallery == 2) {
            // Gallery 3's wallpaper action stays behind the trial check.
            assertNull(menu.findItem(R.id.set_as_wallpaper));
            assertEquals(Arrays.asList(share), Screens.titles(Screens.longPress(photo)));
            return;
        }
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertEquals(Arrays.asList(detail.getString(R.string.photo_context_menu_wallpaper), share),
                Screens.titles(Screens.longPress(photo)));
        assertEquals(0, Screens.wallpaperChanged(detail));

        // Android asks for the rationale first; its OK requests the permission.
        shadowOf(detail.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With the permission granted the copy goes ahead, and the first copy is named
        // wallpaper.jpg.
        Screens.answerStorageRequest(detail, true);
        Screens.assertWallpaperOffered(detail, "wallpaper.jpg", Screens.assetPath(gallery, files[1]));

        swipeTo(detail, 2);
        // No permission answer is needed here, since the permission was already granted for the
        // first set.
        Screens.longPressAndChoose(page(detail, 2).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        // A second set from another page gets the next name, wallpaper1.jpg, instead of
        // overwriting the first copy.
        Screens.assertWallpaperOffered(detail, "wallpaper1.jpg", Screens.assetPath(gallery, files[2]));

        assertEquals(1, Screens.wallpaperChanged(detail));
        // Read twice in a row the count stays 1, so reading it does not reset it.
        assertEquals(1, Screens.wallpaperChanged(detail));
    }
}
