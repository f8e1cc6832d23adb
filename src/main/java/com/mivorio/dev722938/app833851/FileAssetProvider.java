/*
 * Serves files packaged in the app's assets through a content provider, with the URI path naming
 * the asset. The two open methods turn the path into an asset name and return AssetManager's
 * descriptor. query returns one metadata row with the name and MIME type, plus the size when the
 * asset can be opened. insert returns null, delete and update report 0 rows, and openFile returns
 * null. Every URI is reported as image/jpeg, whatever its content.
 */
package com.mivorio.dev722938.app833851;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Used only when a non-zero size was read; its column order matches the four-value row built
     * in query.
     */
    private static final String[] FILE_ASSET_PROJECTION = new String[]{
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA
    };
    /**
     * Used when the size is 0 or unknown; the SIZE column is left out instead of reporting 0.
     */
    private static final String[] FILE_PROJECTION = new String[]{
            OpenableColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA
    };
    private static final String DEFAULT_IMAGE_TYPE = "image/jpeg";

    private AssetManager assetManager;

    /**
     * Formats the string resource with the URI and reads it through the application instance
     * rather than getContext.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return DEFAULT_IMAGE_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The framework calls onCreate before any open or query, so assetManager is set by then.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // The path's leading "/" is dropped to form the asset name, so "/img/a.jpg" opens asset
        // "img/a.jpg", and a URI without a path is not found. openFd works only on assets stored
        // uncompressed, and any IOException surfaces as FileNotFoundException.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath == null)
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Same path mapping as openTypedAssetFile; mode is not consulted, so every open is
        // read-only from the asset.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath == null)
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // 0 stands for "size unknown"; an asset that is really empty takes the same branch.
        long fileSize = 0;
        {
            String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
            if (assetPath != null) {
                try {
                    // The descriptor is opened only to read its length and is closed straight
                    // away.
                    AssetFileDescriptor afd = assetManager.openFd(assetPath);
                    if (afd != null) {
                        fileSize = afd.getLength();
                        try {
                            afd.close();
                        } catch (IOException ignored) {
                            // ok, silent
                        }
                    }
                } catch (IOException e) {
                    // size stays 0, the row is returned without a size column
                }
            }
        }
        // Example: an uncompressed "/img/a.jpg" of 2048 bytes gives the row {"a.jpg", 2048,
        // "image/jpeg", "a.jpg"}. If openFd fails, for example because the asset is compressed or
        // missing, the row is {"a.jpg", "image/jpeg", "a.jpg"}. DATA holds only the last path
        // segment, not a file path.
        final MatrixCursor cursor =
                new MatrixCursor(fileSize == 0 ? FILE_PROJECTION : FILE_ASSET_PROJECTION);
        cursor.addRow(fileSize == 0 ?
                new Object[]{uri.getLastPathSegment(), DEFAULT_IMAGE_TYPE, uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), fileSize, DEFAULT_IMAGE_TYPE, uri.getLastPathSegment()});

        return cursor;
    }

    @Override
    public int update(
            Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
