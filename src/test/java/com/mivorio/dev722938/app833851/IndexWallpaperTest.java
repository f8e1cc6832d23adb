/*
 * Runs each test once for gallery 0 and once for gallery 1, opening that gallery's index screen
 * from the dashboard and long-pressing photos to pick the wallpaper item. One test checks that
 * nothing is copied before storage is granted, that each pick then lands byte for byte in the
 * Pictures folder and is offered through a chooser, and that the success toast shows only once.
 * The other covers the rationale dialog and a denial.
 */
package com.mivorio.dev722938.app833851;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

/** Set as wallpaper from the index of the galleries that offer it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class IndexWallpaperTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "gallery {0}")
    public static Collection<Object[]> galleries() {
        // Each row is the single constructor argument of one run; {0} in the name above labels the
        // run with it.
        return Arrays.asList(new Object[][]{{0}, {1}});
    }

    private final int gallery;

    public IndexWallpaperTest(int gallery) {
        this.gallery = gallery;
    }

    @Before
    public void installMediaStore() {
        Screens.installMediaStore();
    }

    private static View photo(Activity index, int position) {
        // getChildAt counts attached child views, not adapter positions, so the photo must be laid
        // out on screen.
        return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
    }

    @Test
    public void onceStorageIsGrantedEachPhotoIsCopiedOfferedAndToastedOnce() throws Exception {
        Activity index = Screens.openGallery(gallery);
        String[] files = Screens.galleryArray(gallery, "_photo_files");
        // A change that no set here started stays silent.
        assertEquals(0, Screens.wallpaperChanged(index));

        Screens.longPressAndChoose(photo(index, 1), R.string.photo_context_menu_wallpaper);
        // The folder is still absent because the copy waits for the permission answer.
        assertFalse(Screens.picturesFolder().exists());
        Screens.answerStorageRequest(index, true);
        Screens.assertWallpaperOffered(index, "wallpaper.jpg", Screens.assetPath(gallery, files[1]));

        // With the permission held the next set goes straight on, beside the earlier copy.
        Screens.longPressAndChoose(photo(index, 2), R.string.photo_context_menu_wallpaper);
        // The name wallpaper.jpg is already taken, so this copy becomes wallpaper1.jpg.
        Screens.assertWallpaperOffered(index, "wallpaper1.jpg", Screens.assetPath(gallery, files[2]));
        byte[] first = Files.readAllBytes(new File(Screens.picturesFolder(), "wallpaper.jpg").toPath());
        // The first copy still holds the first photo's bytes, so the second set did not overwrite
        // it.
        assertArrayEquals(Screens.assetBytes(Screens.assetPath(gallery, files[1])), first);

        assertEquals(1, Screens.wallpaperChanged(index));
        assertEquals(index.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // shownToastCount is cumulative, so a count still at 1 after another broadcast means no
        // second toast.
        assertEquals(1, Screens.wallpaperChanged(index));
    }

    @Test
    public void theRationaleComesFirstWhenAndroidAsksAndOnlyItsOkRequests() {
        Activity index = Screens.openGallery(gallery);
        // Android now reports that a rationale is due, so the screen shows its dialog instead of
        // asking at once.
        shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        Screens.longPressAndChoose(photo(index, 0), R.string.photo_context_menu_wallpaper);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(index.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling the rationale must not reach the permission request.
        assertNull(shadowOf(index).getLastRequestedPermission());

        Screens.longPressAndChoose(photo(index, 0), R.string.photo_context_menu_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A denial sets nothing.
        Screens.answerStorageRequest(index, false);
        // answerStorageRequest already consumed the request intent, so a null here means no
        // chooser followed the denial.
        assertNull(Screens.nextStarted(index));
        assertEquals(0, Screens.wallpaperChanged(index));
    }
}
