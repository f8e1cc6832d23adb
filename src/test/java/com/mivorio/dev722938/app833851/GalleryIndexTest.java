/*
 * Runs the gallery index checks for each of the three galleries. The checks cover the toolbar
 * title from activity_000_titles, and a grid with one square, spaced thumbnail per index file
 * whose centre colour matches its asset. They also cover the cache when a thumbnail is bound
 * again, Up back to the dashboard, a tap opening the detail screen at that photo, and a long press
 * whose share streams the photo through FileAssetProvider. Gallery 2 offers no wallpaper action.
 */
package com.mivorio.dev722938.app833851;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryIndexTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "gallery {0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][]{{0}, {1}, {2}});
    }

    private final int gallery;

    public GalleryIndexTest(int gallery) {
        this.gallery = gallery;
    }

    private static View photo(Activity index, int position) {
        return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
    }

    @Test
    public void indexShowsItsTitleAndASquareSpacedThumbnailOfEachPhoto() throws Exception {
        Activity index = Screens.openGallery(gallery);

        assertEquals(Screens.galleryClass(gallery), index.getClass().getName());
        // The gallery number is also its card's index on the dashboard, so its title is that entry
        // of activity_000_titles.
        String title = index.getResources().getStringArray(R.array.activity_000_titles)[gallery];
        assertEquals(title, ((Toolbar) index.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        String[] thumbnails = Screens.galleryArray(gallery, "_photo_index_files");
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = (ImageView) photo(index, i).findViewById(R.id.thumbnail);
            // A positive width rules out wrap_content and match_parent, which are negative
            // constants, so the thumbnail was given an explicit size.
            assertTrue(thumbnail.getLayoutParams().width > 0);
            assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
            // A positive left decoration shows that an item decoration adds spacing around each
            // cell.
            assertTrue(grid.getLayoutManager().getLeftDecorationWidth(photo(index, i)) > 0);
            int expected = Screens.assetColor(Screens.assetPath(gallery, thumbnails[i]));
            assertEquals(expected, Screens.centerColor(Screens.awaitImage(thumbnail)));
        }

        // Bound again, a thumbnail is served from the cache at once.
        ImageView first = (ImageView) photo(index, 0).findViewById(R.id.thumbnail);
        // Clearing the drawable first means that any drawable present after the bind can only have
        // come from this bind.
        first.setImageDrawable(null);
        ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(grid.getChildViewHolder(photo(index, 0)), 0);
        assertNotNull(first.getDrawable());
        assertNull(first.getTag());
    }

    @Test
    public void upLeadsBackToTheDashboard() {
        Activity index = Screens.openGallery(gallery);
        ActionBar bar = ((AppCompatActivity) index).getSupportActionBar();
        // The base activity sets DISPLAY_HOME_AS_UP from isParentReachable, so this requires the
        // index to count as reachable.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Clicking home goes to onOptionsItemSelected, which starts the dashboard and finishes the
        // index.
        shadowOf(index).clickMenuItem(android.R.id.home);

        Intent up = Screens.nextStarted(index);
        assertEquals(Dashboard_000.class.getName(), up.getComponent().getClassName());
        // The base class adds no flags of its own, so FLAG_ACTIVITY_CLEAR_TOP must come from
        // Dashboard_000.createIntent.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(index.isFinishing());
    }

    @Test
    public void tappingAPhotoOpensTheDetailScreenAtThatPhoto() {
        int photos = Screens.galleryArray(gallery, "_photo_files").length;
        for (int i = 0; i < photos; i++) {
            // A new index for each photo keeps each started intent apart from the earlier ones.
            Activity index = Screens.openGallery(gallery);
            photo(index, i).performClick();

            Intent detail = Screens.nextStarted(index);
            assertEquals(Screens.galleryClass(gallery) + "_Content", detail.getComponent().getClassName());
            // index_position carries the tapped photo's place. The default of -1 makes a missing
            // extra fail for every i, including 0.
            assertEquals(i, detail.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void longPressOffersItsActionsAndShareStreamsThePhotoThroughTheAssetProvider() throws Exception {
        Activity index = Screens.openGallery(gallery);
        String share = index.getString(R.string.photo_context_menu_share);
        String wallpaper = index.getString(R.string.photo_context_menu_wallpaper);
        // Gallery 3's wallpaper action stays behind the trial check.
        assertEquals(gallery == 2 ? Arrays.asList(share) : Arrays.asList(wallpaper, share),
                Screens.titles(Screens.longPress(photo(index, 0))));

        // Sharing is checked for every photo, not only the first, so each position must map to its
        // own asset.
        String[] files = Screens.galleryArray(gallery, "_photo_files");
        for (int i = 0; i < files.length; i++) {
            Screens.longPressAndChoose(photo(index, i), R.string.photo_context_menu_share);

            Intent chooser = Screens.nextStarted(index);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            String asset = Screens.assetPath(gallery, files[i]);
            // The index shares the asset directly through FileAssetProvider, with its path after
            // the authority, whereas the detail screen shares a copy through the FileProvider.
            assertEquals("content://" + Screens.PACKAGE + ".provider.FileAssetProvider/" + asset, stream.toString());
            assertArrayEquals(Screens.assetBytes(asset), Screens.readAll(index.getContentResolver().openInputStream(stream)));
        }
    }
}
