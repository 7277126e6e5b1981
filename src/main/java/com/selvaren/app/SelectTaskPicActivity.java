package com.selvaren.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Lets the user pick one of the device's images and returns its file path as img_url.
 */
public class SelectTaskPicActivity extends Activity {
	private static final int REQUEST_CODE_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first creation starts the picker. After recreation the pending result still
		// arrives here.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, REQUEST_CODE_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick sets no result, so the caller gets RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// A media item gives its file from the DATA column; a file:// answer is the path itself.
			String path = uri.getPath();
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			// query may return null or no row. In that case path stays the URI's own path.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			setResult(RESULT_OK, new Intent().putExtra("img_url", path));
		}
		// Finishes on every outcome, because this screen does nothing but host the picker.
		finish();
	}
}
