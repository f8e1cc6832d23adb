/*
 * Queries the app's asset content provider through a ContentResolver, as another app would. For an
 * existing asset it must report type image/jpeg and a row with the display name, a size equal to
 * the asset's byte count, and the mime type. For a missing asset the row keeps the name but has no
 * size column, and opening it throws FileNotFoundException naming the URI.
 */
package com.mivorio.dev722938.app833851;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * Everything after this authority is read as the asset path, so AUTHORITY plus an asset path
     * names that asset.
     */
    private static final String AUTHORITY = "content://" + Screens.PACKAGE + ".provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void anotherAppLearnsTheNameSizeAndTypeOfASharedPhoto() throws Exception {
        String asset = "Gallery162144/gallery_1/photo_2.jpg";
        Uri uri = Uri.parse(AUTHORITY + asset);

        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo_2.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(Screens.assetBytes(asset).length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow("mime_type")));
        }
    }

    @Test
    public void aMissingAssetIsNotFoundAndHasNoSize() throws Exception {
        Uri uri = Uri.parse(AUTHORITY + "Gallery162141/gallery_0/missing.jpg");

        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // The size column is left out of the row for an asset that cannot be found, rather
            // than holding zero.
            assertFalse(row.getColumnIndex(OpenableColumns.SIZE) >= 0);
        }
        try {
            resolver.openInputStream(uri);
            fail("a missing asset opened");
        } catch (FileNotFoundException expected) {
            assertTrue(expected.getMessage().contains(uri.toString()));
        }
    }
}
