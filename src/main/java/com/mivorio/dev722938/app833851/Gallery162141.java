/*
 * Shows the gallery's bundled asset images as a grid of square thumbnails and opens a detail
 * screen for the tapped position. A long press on a thumbnail builds a context menu that can set
 * the image as wallpaper or share it. The wallpaper action first needs external-storage write
 * permission, which may come straight away or through the permission callback, both with the
 * stored item id. It then copies the asset into a public Pictures folder, registers it with
 * MediaStore and launches a "set as" chooser, or streams the asset straight to WallpaperManager. A
 * receiver for wallpaper-change broadcasts shows a success toast only while the wallpaperPending
 * flag, set just before each attempt, is still true.
 */
package com.mivorio.dev722938.app833851;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

/**
 * Also acts as the IndexListener for the adapter's holders, so thumbnail taps arrive at onSelected
 * with the adapter position.
 */
public class Gallery162141 extends MivorioActivity implements IndexListener
{
  /**
   * Built in onCreate only when the layout has a recycler view, so it stays null otherwise.
   */
  Gallery162141.PhotoAdapter adapter;
  /**
   * Request code reused by PermissionRationaleListener when the rationale dialog's OK button asks
   * again; the wallpaper branch sets it to 2, the code onRequestPermissionsResult checks for.
   */
  int pendingRequestCode;
  /**
   * Adapter position of the image chosen from the context menu, kept so the wallpaper can be set
   * after an asynchronous permission grant.
   */
  private int pendingItemId;
  /**
   * -1 is the "not yet resolved" marker; onCreate replaces it with the theme's color.
   */
  int toolbarColor;
  private int selectedIndex;
  /**
   * True only between starting a wallpaper attempt and either the change broadcast or a failure;
   * it decides whether the receiver shows a toast.
   */
  private boolean wallpaperPending;
  private final BroadcastReceiver wallpaperReceiver;
  private static boolean mShareEnabled = true;
  /**
   * Read once when the class loads, so later changes to the flag source do not affect an already
   * loaded class.
   */
  private static boolean mWallpaperEnabled = !AppFlags.isWallpaperDisabled();
  /**
   * Side length in pixels of each square cell; computed from the display in onCreate and passed to
   * the adapter.
   */
  private int thumbnailSize;
  private int columnCount;
  /**
   * 0 selects a vertical list, 1 a grid; any other value falls back to the list.
   */
  private int layoutMode;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();  

  /**
   * Binds positions of the photo_index_files string array to thumbnail views, loading each image
   * through the shared ImageLoader by its asset path.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter
  {
    private final LayoutInflater inflater;
    private ImageLoader imageLoader = null;
    Resources resources;
    String[] photoFiles;
    /**
     * Thumbnail names come from this array, while getAssetPath in the activity reads
     * Gallery162141_photo_files; both are indexed by the same adapter position.
     */
    int photoFilesArrayId = R.array.Gallery162141_photo_index_files;
    private int thumbnailSize;
    private IndexListener clickListener;
    
    /**
     * The size is only stored here and handed to each ThumbnailHolder so every cell is square at
     * that size.
     */
    public PhotoAdapter(Context context, int size, IndexListener listener)
    {
      this.inflater = LayoutInflater.from(context);
      this.imageLoader = ImageLoader.getInstance(context);
      this.resources = context.getResources();
      this.photoFiles = resources.getStringArray(this.photoFilesArrayId);
      this.thumbnailSize = size;
      this.clickListener = listener;
    }
    
    @Override
    public int getItemCount()
    {
      return this.photoFiles.length;
    }
    
    /**
     * The holder may carry no ImageView when the layout lacks R.id.thumbnail; binding is then
     * skipped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
      Gallery162141.PhotoAdapter.ThumbnailHolder holder = (Gallery162141.PhotoAdapter.ThumbnailHolder)viewHolder;
      if(holder != null && holder.thumbnail != null)
      {
        String thumbnailFile = this.photoFiles[position];
        // Example: an entry "a.jpg" gives the asset path "Gallery162141/gallery_0/a.jpg", the same
        // prefix getAssetPath uses.
        String assetUri = "Gallery162141/gallery_0/" + thumbnailFile;
        ImageRequest imageTask = new ImageRequest(holder.thumbnail, assetUri);
        // The tag is set before loading; when loadDrawable returns null it keeps the asset path,
        // and when a drawable comes back at once it is shown and the tag is cleared.
        holder.thumbnail.setTag(assetUri);
        BitmapDrawable drawable = this.imageLoader.loadDrawable(assetUri, imageTask);
        if(drawable != null)
        {
          holder.thumbnail.setImageDrawable(drawable);
          holder.thumbnail.setTag(null);
        }
      }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflater para crear las vistas de los items del Grid
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
        return new Gallery162141.PhotoAdapter.ThumbnailHolder(v, this.thumbnailSize, this.clickListener);
    }
    
    /**
     * Turns a tap into onSelected(position) on the listener, and a long press into a context menu
     * whose item ids are the adapter position.
     */
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      ImageView thumbnail;
      private IndexListener clickListener = null;
      
      public ThumbnailHolder(View view, int size, IndexListener listener)
      {
        super(view);
        this.thumbnail = null;
        this.clickListener = listener;
        view.setOnClickListener(this);
        // Without either feature no listener is attached, so a long press opens no menu at all.
        if(mWallpaperEnabled || mShareEnabled)
        {
          view.setOnCreateContextMenuListener(this);
        }
        this.thumbnail = view.findViewById(R.id.thumbnail);
        if(thumbnail != null)
        {
          // LinearLayout params with the same width and height make the thumbnail square; the
          // parent of the image view is expected to accept these params.
          ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(size, size);
          thumbnail.setLayoutParams(params);
        }
      }
      
      @Override
      public final void onClick(View view)
      {
        if(this.clickListener != null)
        {
          // getAdapterPosition can be RecyclerView.NO_POSITION during layout changes; onSelected
          // forwards whatever value it gets.
          int position = this.getAdapterPosition();
          this.clickListener.onSelected(position);
        }
      }
      
      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
      {
        // The position becomes each item's id, which onContextItemSelected reads back as the index
        // into the photo array and checks against NO_POSITION.
        int position = this.getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(mWallpaperEnabled)
        {
          // Group 1 means wallpaper and group 3 means share; onContextItemSelected switches on
          // these group ids.
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        
        if(mShareEnabled)
        {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
    
    /**
     * Registered for wallpaper-change broadcasts in onCreate and unregistered in onDestroy.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // A change made while no attempt is pending, for example by another app, shows
            // nothing; resetting the flag afterwards limits each attempt to one toast.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    public Gallery162141()
    {
        // -1 here and in selectedIndex serve as "unset" markers; only toolbarColor's marker is
        // tested, in onCreate.
        this.toolbarColor = -1;
        this.selectedIndex = -1;
        this.wallpaperPending = false;
        this.wallpaperReceiver = new Gallery162141.WallpaperChangeReceiver();
        this.thumbnailSize = 0;
        this.columnCount = 0;
        // 1 selects the grid layout and its spacing decoration in onCreate.
        this.layoutMode = 1;  
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    private static String buildUniqueFileUri(String directory, String baseName, String extension)
    {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);

        // Example: with base "wallpaper" and ".jpg", if wallpaper.jpg and wallpaper1.jpg exist,
        // the loop stops at wallpaper2.jpg; the existence check and later write are separate
        // steps.
        int counter = 0;
        while(file.exists())
        {
            ++counter;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }
    
    /**
     * Copies the asset at position into a public Pictures subfolder and asks the media scanner to
     * index it. It returns the file URI, or null when the asset path is empty or the copy fails,
     * in which case any partly written file is removed.
     */
    private Uri copyImageToPictures(int position, boolean isWallpaper)
    {
        String assetURI = this.getAssetPath(position);
        String fileName = "";
        String fileExt = ".jpg";
        Uri destination = null;
        File destFile = null;
        if(assetURI != ""){
            Uri sourceURI = Uri.parse(assetURI);
            if(sourceURI != null)
            {
                String pathSegment = sourceURI.getLastPathSegment();
                fileExt = pathSegment.substring(pathSegment.lastIndexOf("."));
                if(isWallpaper)
                {
                    if(pathSegment == null || "".equals(pathSegment))
                    {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        fileExt = pathSegment.substring(pathSegment.lastIndexOf("."));
                    }

                }
                else if(pathSegment != null && !"".equals(pathSegment))
                {
                    fileName = pathSegment;
                    fileExt = pathSegment.substring(pathSegment.lastIndexOf("."));
                }
                else
                {
                    fileName = "image";
                    fileExt = ".jpg";
                }

                File picturesDir;
                // Older API levels build the public Pictures path by hand under external storage;
                // the subfolder name is the same on both branches.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Diseño de Uñas");
                }
                else
                {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Diseño de Uñas");
                }

                if(!picturesDir.exists())
                {
                    // The result of mkdirs is not checked; a directory that could not be created
                    // surfaces later as an IOException from the copy.
                    picturesDir.mkdirs();
                }

                String destPath = picturesDir.getAbsolutePath();
                if(destPath != null)
                {
                    // Example: if the folder already holds wallpaper.jpg, a second wallpaper copy
                    // is written as wallpaper1.jpg instead of overwriting it.
                    destPath = buildUniqueFileUri(destPath, fileName, fileExt);
                }

                if(destPath != null)
                {
                    destination = Uri.parse(destPath);
                    if(destination != null)
                    {
                    destFile = new File(destination.getPath());
                    }
                }

                if(destFile != null)
                {
                    try
                    {
                        // openFd gives a descriptor for the asset's data; the media scanner
                        // broadcast is sent only after the copy returns without an exception.
                        copyAssetToFile(this.getResources().getAssets().openFd(assetURI), destFile);
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destination);
                        this.sendBroadcast(scanIntent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        destFile.delete();
                        destination = null;
                    }
                }
            }
        }
        return destination;
    }
    
    /**
     * Copies the descriptor's stream into destFile in 8192-byte chunks, logging and rethrowing any
     * IOException so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File destFile) throws IOException
    {
        InputStream input = null;
        OutputStream output = null;

        try
        {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));

            int read;
            // read returns -1 at end of stream; only the bytes actually read are written, so the
            // last short chunk is not padded.
            while((read = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // The output is closed after the input; closing the buffered output stream flushes its
            // last buffered bytes to the file.
            try
            {
                if(input != null)
                {
                    input.close();
                }

                if(output != null)
                {
                    output.close();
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
     * Maps a file to its MediaStore content URI, by existing row or by inserting one. It returns
     * null only when no row exists and the file is missing. The cursor is closed on every path.
     */
    private static Uri getMediaStoreUri(Context context, File file)
    {
        String absolutePath = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the cursor; a MediaStore row is matched by the _data column
        // holding the file's absolute path.
        try(Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data=? ", new String[] {absolutePath}, null))
        {
            Uri baseUri;
            Uri result;
            if(cursor != null && cursor.moveToFirst())
            {
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Example: a row with _id 42 gives the images collection URI with "/42" appended.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                result = Uri.withAppendedPath(baseUri, String.valueOf(id));
                return result;
            }
            else if(file.exists())
            {
                // A new row needs only the _data path here; the resolver returns the inserted
                // row's URI, or null if the insert fails.
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                return result;
            }
            else
            {
                return null;
            }
        }
    }
    
    /**
     * Returns the full asset path for the position from the photo_files array; the position must
     * be within that array's bounds.
     */
    private String getAssetPath(int position)
    {
        String assetPath = "";
        String[] galleryFiles = this.getResources().getStringArray(R.array.Gallery162141_photo_files);
        // An empty entry from resources gives the "" literal, which callers test for.
        assetPath = !galleryFiles[position].isEmpty() ? "Gallery162141/gallery_0/" + galleryFiles[position] : "";
            
        return assetPath;
    }
    
    /**
     * Sets the wallpaper for the given position, choosing between the chooser flow and a direct
     * stream to WallpaperManager.
     */
    private void setWallpaper(int position)
    {
        if(mWallpaperEnabled)
        {
            // From Gingerbread on, or when WallpaperHelper asks for it, the chooser path is taken,
            // which needs the copy on external storage.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser())
            {
                 this.setWallpaperWithChooser(position);
            }
            else
            {
                String assetPath = this.getAssetPath(position);
                if(assetPath != "")
                {
                    try(InputStream stream = this.getResources().getAssets().open(assetPath))
                    {
                        // The flag is raised before setStream so the change broadcast that follows
                        // finds it set and shows the success toast.
                        this.wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(stream);
                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        // Clearing the flag on failure keeps a later unrelated wallpaper change
                        // from showing a false success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    /**
     * Copies the asset to Pictures, resolves its MediaStore URI and hands that to an ATTACH_DATA
     * chooser, so the user picks the app that applies it.
     */
    private void setWallpaperWithChooser(int position)
    {
        if (mWallpaperEnabled)
        {
            String assetPath = this.getAssetPath(position);
            if(assetPath != ""){
                // mWallpaperEnabled is true inside this block, so the copy is named "wallpaper"
                // plus the asset's extension.
                Uri destinationUri = this.copyImageToPictures(position, mWallpaperEnabled);
                // destinationUri is null when the copy failed: the check above already excludes
                // an empty asset path.
                if(destinationUri == null)
                {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri mediaStoreUri = getMediaStoreUri(this, new File(destinationUri.getPath()));
                Intent setWallpaperIntent;
                if(mediaStoreUri != null)
                {
                    // ATTACH_DATA with an image MIME type lets apps offering "set as wallpaper"
                    // appear in the chooser; with no MediaStore URI nothing is launched.
                    setWallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
                    setWallpaperIntent.setDataAndType(mediaStoreUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    // Both the grant-read and grant-write URI permission flags are set, so the
                    // receiving app can open the MediaStore item.
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent setAsIntent = Intent.createChooser(setWallpaperIntent, this.getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as a separate task from this activity.
                    setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try
                    {
                        // The flag is set before startActivity so a wallpaper set by the chosen
                        // app still triggers the toast when the change broadcast arrives.
                        this.wallpaperPending = true;
                        this.startActivity(setAsIntent);
                    }
                    catch (ActivityNotFoundException notFound)
                    {
                        // With no app to handle the chooser, WallpaperHelper's fallback is tried
                        // first, and only without it is the asset streamed directly.
                        if(WallpaperHelper.isFallbackAvailable())
                        {
                            WallpaperHelper.launchFallback(this);
                        }
                        else
                        {
                            // Same direct setStream sequence as setWallpaper, including raising
                            // the flag first and clearing it on failure.
                            try{
                                if(assetPath != ""){
                                    try(InputStream stream = this.getResources().getAssets().open(assetPath))
                                    {
                                        this.wallpaperPending = true;
                                        WallpaperManager.getInstance(this).setStream(stream);
                                        this.getActivityTitleForAnalytics();
                                    }
                                    catch (IOException fallbackException)
                                    {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }catch(NullPointerException fallbackError){
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery162141_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is delegated to the shared static ParentChecker with
        // the key "material".
        return parentChecker.isReachable(this, "material");
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    /**
     * Handles the thumbnail context menu, where the group id names the action and the item id is
     * the adapter position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // An id of NO_POSITION is handed to the superclass instead of being used as an array
        // index.
        if(itemId == RecyclerView.NO_POSITION)
        {
            return super.onContextItemSelected(item);
        }
        else
        {
            String message;
            Intent sharePhotoIntent;
            // Groups 1, 2 and 3 are consumed here and return true even when the matching feature
            // is off; other groups go to the superclass.
            switch(item.getGroupId())
            {
                case 1:
                    if(mWallpaperEnabled)
                    {
                        // Code 2 matches the code checked in onRequestPermissionsResult, and
                        // PermissionRationaleListener reuses this field when asking again.
                        this.pendingRequestCode = 2;
                        this.pendingItemId = itemId;
                        // Writing to public Pictures needs external-storage write access on the
                        // chooser path.
                        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                        {
                            // After an earlier denial a dialog explains the need first; its OK
                            // button repeats the request through PermissionRationaleListener.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                            {
                                message = this.getString(R.string.file_save_permission_request);
                                PermissionRationaleListener listener = new PermissionRationaleListener(this);
                                (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            }
                            else
                            {
                                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            }
                        }
                        else
                        {
                            // With permission already granted the wallpaper is set at once,
                            // without waiting for a callback.
                            this.setWallpaper(this.pendingItemId);
                        }
                    }
                    break;
                // Group 2 is never added by the holder's menu; it is consumed without action.
                case 2:
                    break;
                case 3:
                    // The inner mShareEnabled test repeats the outer one, so both are true
                    // whenever the share intent is built.
                    if(mShareEnabled)
                    {
                        sharePhotoIntent = null;
                        
                        if(mShareEnabled)
                        {
                            Intent sharePhotoIntentAux = new Intent("android.intent.action.SEND");
                            sharePhotoIntentAux.setType("image/jpeg");
                            String assetPath = this.getAssetPath(itemId);
                            if(assetPath != "")
                            {
                                // The image is shared as a content URI naming the asset path under
                                // the app's own FileAssetProvider, so no copy to storage is made
                                // for sharing.
                                sharePhotoIntentAux.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev722938.app833851.provider.FileAssetProvider/" + assetPath));
                                sharePhotoIntent = Intent.createChooser(sharePhotoIntentAux, this.getString(R.string.share_using));
                            }
                        }
                        if(sharePhotoIntent != null)
                        {
                            this.startActivity(sharePhotoIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
    }
    
    /**
     * Registers the wallpaper receiver, sizes the grid to the display and attaches the adapter,
     * then loads the ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration happens here and unregistration in onDestroy, pairing the receiver with the
        // activity's lifetime.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperReceiver, filter);
        if(this.toolbarColor == -1)
        {
            this.toolbarColor = ThemeResolver.resolveColor(this);
        }

        this.setToolbarTitle(R.string.Gallery162141_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null){
            WindowManager windowManager = (WindowManager)this.getSystemService("window");
            Display display = windowManager.getDefaultDisplay();
            // The base size is a third of the shorter display side. Example: 1080x1920 gives
            // min(360, 640) = 360 and 1080/360 = 3 columns.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple. Example:
            // landscape 1920x1080 gives size 360 and 1920/360 = 5, and since 5 < 5.33 it becomes
            // 6.
            if((double)columnCount < (double)display.getWidth() / (double)thumbnailSize) {
                ++this.columnCount;
            }
            // Dividing the width by the final column count makes the cells fill the row; in the
            // landscape example 1920/6 = 320 pixels each.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch(layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity passes itself as the listener, so thumbnail taps come back to
            // onSelected.
            adapter = new Gallery162141.PhotoAdapter(this, thumbnailSize, this);
            if(this.layoutMode == 1)
            {
                // Spacing is added only in grid mode; the list mode gets no decoration.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Runs whether or not a recycler view was found; onDelayedAdLoad repeats the load into the
        // same container.
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }
    
    @Override
    protected void setContentView()
    {
        this.setContentView(R.layout.photo_index_main);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering here balances the registration made in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Codes other than 2 go to the superclass; for 2 the wallpaper is set only when the first
        // grant result is a grant.
        if(requestCode != 2)
        {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Uses the item id stored when the context menu item was chosen, since the callback
            // carries no position.
            this.setWallpaper(this.pendingItemId);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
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
    
    /**
     * Opens the detail activity for the tapped position, looking its class up by name at runtime.
     */
    @Override
    public final void onSelected(int position)
    {
        Class contentClass = null;
        try
        {
            contentClass = Class.forName("com.mivorio.dev722938.app833851.Gallery162141_Content");
        }
        catch (ClassNotFoundException e)
        {
            // A missing detail class makes the tap do nothing instead of throwing.
            return;
        }
        Intent intent = new Intent(this, contentClass);
        // CLEAR_TOP reuses an existing detail activity in the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The detail screen receives the position under the "index_position" key.
        intent.putExtra("index_position", position);
        ActivityLauncher.start(this, intent);
    }
}
