/*
 * Shows a grid or list of photo thumbnails read from the app's assets, and lets the user open,
 * share or set any of them as wallpaper. onCreate sizes square thumbnails from the display and
 * hands them to PhotoAdapter. Its view holders report taps through IndexListener.onSelected, which
 * opens the detail screen, and build a long-press menu whose item ids carry the adapter position.
 * onContextItemSelected either shares the asset through a content URI or, once storage permission
 * is granted, calls setWallpaper. wallpaperSetPending is shared with WallpaperReceiver, so only
 * wallpaper changes started here produce a success toast.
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
import android.content.res.AssetManager;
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

public class Gallery162146 extends MivorioActivity implements IndexListener {
	/**
	 * Static, so every instance and the nested view holder read the same switch; it is false
	 * whenever AppFlags.isTrial() returns true, which hides the wallpaper menu item and turns the
	 * wallpaper methods into no-ops.
	 */
	private static boolean wallpaperEnabled = !AppFlags.isTrial();
	private static boolean shareEnabled = true;

	/**
	 * One shared checker for all instances, used by isParentReachable.
	 */
	private static ParentChecker parentChecker = new ParentChecker();
	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	int toolbarColor = -1;
	private int pendingIndex = -1;
	/**
	 * Set just before a wallpaper is handed to WallpaperManager or the chooser and cleared on failure or
	 * when WallpaperReceiver shows its toast, so broadcasts from other apps' wallpaper changes are
	 * ignored.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Both stay 0 until onCreate finds the recycler view, then hold the square cell edge in pixels
	 * and the grid column count.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0 = list, 1 = grid
	private int layoutType = 1;
	/**
	 * Holds 2 while a wallpaper permission request is in flight, matching the case handled in
	 * onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position remembered across the asynchronous permission request so the right photo is
	 * used once the grant arrives.
	 */
	private int pendingPosition;

	/**
	 * Streams the asset into the destination file in 8 KB chunks until read returns -1. Any
	 * IOException is printed and rethrown to the caller, and both streams are closed in finally
	 * whether or not the copy succeeded.
	 */
	static void copyAsset(AssetFileDescriptor assetDescriptor, File destinationFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			int DEFAULT_BUFFER_SIZE = 8 * 1024;
			in = new BufferedInputStream(assetDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));

			byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps an adapter position to an asset path of the form Gallery162146/gallery_2/<name>, using
	 * the full-size photo array rather than the thumbnail array PhotoAdapter reads. A position
	 * outside that array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery162146_photo_files);
		String fileName = "";

		if (!photoFiles[position].isEmpty()) {
			fileName = "Gallery162146" + "/" + "gallery_2" + "/" + photoFiles[position];
		}

		return fileName;
	}

	private Uri prepareImageUri(int index, boolean forWallpaper) {
		String photoPath = getPhotoPath(index);
		if (photoPath == "") {
			return null;
		}
		Uri imageUri = Uri.parse(photoPath);
		if (imageUri == null) {
			return null;
		}

		String baseFileName = imageUri.getLastPathSegment();
		String fileExtension = baseFileName.substring(baseFileName.lastIndexOf("."));
		String baseName;

		if (forWallpaper) {
			if (baseFileName != null && !"".equals(baseFileName)) {
				int lastDot = baseFileName.lastIndexOf(".");
				fileExtension = baseFileName.substring(lastDot);
				baseName = "wallpaper";
			} else {
				baseName = "wallpaper";
				fileExtension = ".jpg";
			}
		} else {
			if (baseFileName != null && !"".equals(baseFileName)) {
				baseName = baseFileName;
			} else {
				baseName = "image";
				fileExtension = ".jpg";
			}
		}

		File picturesDir;
		String storageDir;

		// getExternalStoragePublicDirectory exists only from API 8, so older builds assemble the
		// same Pictures path by hand under the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			picturesDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator
							+ "Diseño de Uñas");
		} else {
			picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
					+ "Diseño de Uñas");
		}

		// mkdirs creates any missing parent folders too; its result is not checked, so a failed
		// create only shows up later as a copy error.
		if (!picturesDir.exists()) {
			picturesDir.mkdirs();
		}

		storageDir = picturesDir.getAbsolutePath();
		String destinationPath = null;
		if (storageDir != null) {
			destinationPath = uniqueFileUri(storageDir, baseName, fileExtension);
		}

		Uri fileUri = null;
		File destinationFile = null;

		if (destinationPath != null) {
			fileUri = Uri.parse(destinationPath);
			if (fileUri != null) {
				destinationFile = new File(fileUri.getPath());
			}
		}

		if (destinationFile != null) {
			AssetManager assetManager = getResources().getAssets();
			try {
				copyAsset(assetManager.openFd(photoPath), destinationFile);
				// Once the copy succeeds, the scan broadcast lets the media provider index the new
				// file, which findMediaUri later relies on.
				Intent mediaScannerIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
				sendBroadcast(mediaScannerIntent);
			} catch (IOException e) {
				// A failed copy is removed, and null tells the caller it failed.
				e.printStackTrace();
				destinationFile.delete();
				fileUri = null;
			}
		}

		return fileUri;
	}

	/**
	 * Resolves a file on disk to a MediaStore content URI: first by looking up its row by the DATA
	 * path and appending the row id, else by inserting a new row when the file exists. It returns
	 * null when neither applies.
	 */
	static Uri findMediaUri(final Context context, File targetFile) {
		String path = targetFile.getAbsolutePath();

		try (Cursor cursor = context
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int id = cursor.getInt(columnIndex);

				Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return Uri.withAppendedPath(baseUri, String.valueOf(id));
			} else if (targetFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, path);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	// Appends a counter to the base name until no file of that name exists
	static String uniqueFileUri(String storageDir, String baseName, String fileExtension) {
		String fileName = baseName + fileExtension;
		File targetFile = new File(storageDir, fileName);

		int counter = 0;
		while (targetFile.exists()) {
			counter++;
			fileName = baseName + counter + fileExtension;
			targetFile = new File(storageDir, fileName);
		}

		return "file://" + storageDir + File.separator + fileName;
	}

	/**
	 * Picks between two routes. Below Gingerbread, and only when WallpaperHelper reports no native
	 * support, the asset stream goes straight to WallpaperManager. Otherwise setAsWallpaper offers
	 * the copied image to other apps.
	 */
	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
				String photoPath = getPhotoPath(position);

				if (photoPath != "") {
					AssetManager assetManager = getResources().getAssets();
					try (InputStream photoStream = assetManager.open(photoPath)) {
						// Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows is recognised by WallpaperReceiver; it is lowered again if
						// opening or setting fails.
						wallpaperSetPending = true;
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(photoStream);
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this,
								getResources().getText(R.string.failed_to_set_wallpaper),
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setAsWallpaper(position);
			}
		}
	}

	/**
	 * Copies the asset to shared storage, turns the copy into a MediaStore URI, and launches an
	 * ATTACH_DATA chooser with read and write grants so the receiving app can use it.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
			String photoPath = getPhotoPath(position);
			if (photoPath != "") {
				Uri fileUri = prepareImageUri(position, wallpaperEnabled);
				if (fileUri == null) {
					Toast.makeText(this,
							getResources().getText(R.string.failed_to_set_wallpaper),
							Toast.LENGTH_LONG).show();
					return;
				}
				File file = new File(fileUri.getPath());

				Uri mediaUri = findMediaUri(this, file);
				if (mediaUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start its own task rather than joining this
					// activity's back stack.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					try {
						wallpaperSetPending = true;
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// When no app handles ATTACH_DATA, the system wallpaper picker is tried
						// first, and only without it is the asset streamed into WallpaperManager
						// directly.
						if (WallpaperHelper.isFallbackAvailable()) {
							WallpaperHelper.launchFallback(this);
							return;
						}

						// No "set as" handler: set the wallpaper directly
						try {
							if (photoPath != "") {
								AssetManager assetManager = getResources().getAssets();
								try (InputStream photoStream = assetManager.open(photoPath)) {
									wallpaperSetPending = true;
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									wallpaperManager.setStream(photoStream);
									getActivityTitleForAnalytics();
								} catch (IOException e2) {
									wallpaperSetPending = false;
									Toast.makeText(this,
											getResources().getText(R.string.failed_to_set_wallpaper),
											Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException e2) {
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position that onCreateContextMenu passed to menu.add, and the
		// group id selects the action.
		int position = item.getItemId();
		if (position != RecyclerView.NO_POSITION) {
			// Group ids: 1 = wallpaper, 2 = unused, 3 = share
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) {
						// Position and request code are stored before any permission prompt,
						// because the result arrives later in onRequestPermissionsResult, which
						// reads them back.
						permissionRequestCode = 2;
						pendingPosition = position;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							// When Android says a rationale should be shown, a dialog explains the
							// need first and the OK button starts the request; otherwise the
							// request goes out at once.
							if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery162146.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

								String permRequest = getString(R.string.file_save_permission_request);

								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(permRequest)
										.setPositiveButton(android.R.string.ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (which == DialogInterface.BUTTON_POSITIVE) {
															ActivityCompat.requestPermissions(Gallery162146.this,
																	new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
																	permissionRequestCode);
														}
													}
												}).setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (which == DialogInterface.BUTTON_POSITIVE) {
													ActivityCompat.requestPermissions(Gallery162146.this,
															new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
															permissionRequestCode);
												}
											}
										}).create().show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
							}
						} else {
							// Permission is already granted, so the wallpaper is set without
							// waiting for a callback.
							setWallpaper(pendingPosition);
						}
					}
				}
				break;
				case 2:
					break;
				case 3: {
					if (shareEnabled) {
						Intent shareIntent = null;

						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String photoPath = getPhotoPath(position);
							if (photoPath != "") {
								// Shares through a content URI on the app's FileAssetProvider
								// authority, with the asset path appended, so the receiving app
								// reads the file through that provider. The MIME type is always
								// image/jpeg.
								Uri shareUri = Uri.parse("content://com.mivorio.dev722938.app833851.provider.FileAssetProvider/"
										.concat(String.valueOf(photoPath)));
								shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
								shareIntent = Intent
										.createChooser(shareIntent,
												getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
				}
				break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// toolbarColor starts at -1, so the theme colour is resolved only once per instance.
		if (toolbarColor == -1) {
			toolbarColor = ThemeResolver.resolveColor(this);
		}

		setToolbarTitle(R.string.Gallery162146_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = getWindowManager().getDefaultDisplay();
			// The cell edge starts at a third of the shorter screen side, and the column count is
			// rounded up when the width doesn't divide evenly. Example: width 1000 and height 1800
			// give min(333, 600) = 333, then 1000 / 333 = 3 columns; 3 is less than 3.003, so this
			// becomes 4, and the final edge is 1000 / 4 = 250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;

			// Add a column when the width does not divide evenly
			if (columnCount < ((double) display.getWidth() / (double) thumbnailSize)) {
				columnCount += 1;
			}

			// Recomputed so the columns fill the screen width exactly.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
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

			adapter = new PhotoAdapter(this, thumbnailSize, this);
			if (layoutType == 1) {
				// The 4.0F spacing decoration is added only for the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Retries the ad in the same container that onCreate filled.
		AdHelper.loadAd(this,
				findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty grantResults array, which can happen when the request is interrupted,
				// is treated as a denial and nothing is set.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pendingPosition);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public final void onSelected(int position) {
		try {
			Class<?> detailActivityClass = Class.forName("com.mivorio.dev722938.app833851.Gallery162146_Content");
			Intent intent = new Intent(this, detailActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);

			ActivityLauncher.start(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery162146_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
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
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static ParentChecker with the "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Binds thumbnail file names from R.array.Gallery162146_photo_index_files to square image
	 * cells. The positions it reports are also used as indexes into
	 * R.array.Gallery162146_photo_files by getPhotoPath, so the two arrays are read in step.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private IndexListener clickListener;

			public ThumbnailViewHolder(View v, int thumbnailSize, IndexListener itemClickListener) {
				super(v);
				clickListener = itemClickListener;
				v.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its two actions is
				// enabled, so a holder with neither shows no menu at all.
				if (wallpaperEnabled || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = v.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					// Forces every thumbnail to a thumbnailSize square, whatever size the inflated
					// layout declares.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					int position = getAdapterPosition();
					clickListener.onSelected(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// Group ids 1 and 3 match the cases in onContextItemSelected, and the item id
					// carries the position for that handler.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		private ImageLoader imageLoader = null;
		private final LayoutInflater inflater;
		private IndexListener itemClickListener;
		int photoNameArrayId = R.array.Gallery162146_photo_index_files;
		Resources resources;
		String[] fileNames;
		private int thumbnailSize;

		public PhotoAdapter(Context context, int thumbnailSize, IndexListener itemClickListener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			fileNames = resources.getStringArray(photoNameArrayId);
			this.thumbnailSize = thumbnailSize;
			this.itemClickListener = itemClickListener;
		}

		@Override
		public int getItemCount() {
			return fileNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
			String fileName = null;

			if (viewHolder != null && viewHolder.thumbnail != null) {
				// Builds the same folder prefix that getPhotoPath uses, but fills it from the
				// thumbnail file array.
				fileName = "Gallery162146" + "/" + "gallery_2" + "/" + fileNames[position];

				ImageRequest imageRequest = new ImageRequest(viewHolder.thumbnail, fileName);
				// The view is tagged with the asset path while no drawable is at hand, and the tag
				// is cleared only when load returns a drawable straight away.
				viewHolder.thumbnail.setTag(fileName);
				BitmapDrawable drawable = imageLoader.loadDrawable(fileName, imageRequest);
				if (drawable != null) {
					viewHolder.thumbnail.setImageDrawable(drawable);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The view is inflated against the parent but not attached (false), because
			// RecyclerView attaches it itself.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailViewHolder(itemView, thumbnailSize, itemClickListener);
		}
	}

	/**
	 * A non-static inner class, so it reads and clears the enclosing activity's
	 * wallpaperSetPending and uses its resources for the toast text.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any wallpaper change raises this broadcast, but a toast appears only for a change
			// this activity started, and the flag is cleared so the toast shows once.
			if (wallpaperSetPending) {
				Toast.makeText(context,
						getResources().getText(R.string.wallpaper_set_successfully),
						Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}
