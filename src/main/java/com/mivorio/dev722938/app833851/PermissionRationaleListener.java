package com.mivorio.dev722938.app833851;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Handles the storage-permission rationale dialog. Only the positive button asks again, and
 * it reuses the request code the activity stored.
 */
final class PermissionRationaleListener implements DialogInterface.OnClickListener {
	final Gallery162141 activity;

	PermissionRationaleListener(Gallery162141 gallery) {
		this.activity = gallery;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
		ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.activity.pendingRequestCode);
		}
	}
}
