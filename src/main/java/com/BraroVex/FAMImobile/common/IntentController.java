package com.BraroVex.FAMImobile.common;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents handed to other apps.
 */
public class IntentController {

	/** A square crop of the picture, written to CacheDataPath + "camera.jpg", where every caller reads it. */
	public static Intent cropIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 173);
		intent.putExtra("outputY", 173);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BenQUser.CacheDataPath + "camera.jpg")));
		intent.putExtra("outputFormat", "JPEG");
		return intent;
	}
}
