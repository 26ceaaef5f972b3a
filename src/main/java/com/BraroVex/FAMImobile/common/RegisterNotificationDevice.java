/*
 * Registers the device for push notifications off the main thread. params[2] is the Context, and
 * params[0] and params[1] go through as the first two registration arguments. A UUID built from
 * hashes of the Android ID, the telephony device id and the SIM serial is passed through getMD5Str
 * to give deviceID, which is sent through ResultController with a SetRegisterNotificationDevice
 * listener.
 */
package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.BraroVex.FAMImobile.api.ResultController;

import java.util.UUID;

class RegisterNotificationDevice extends  AsyncTask<Object, Void, Void>{

	@Override
	protected Void doInBackground(Object... params) {
		final TelephonyManager tm = (TelephonyManager) ((Context)params[2]).getSystemService(Context.TELEPHONY_SERVICE);
	         final String tmDevice, tmSerial, androidId;
	         androidId = Settings.Secure.getString(((Context)params[2]).getContentResolver(),
	                 Settings.Secure.ANDROID_ID);
	         // The "" prefix turns a null id or serial into the text "null", so hashCode always
	         // has a string.
	         tmDevice = "" + tm.getDeviceId();
	         tmSerial = "" + tm.getSimSerialNumber();
	         UUID deviceUuid = new UUID(androidId.hashCode(),
	                 ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	         String uniqueId = deviceUuid.toString();
	         Log.d(BenQUser.TAG, uniqueId + " uniqueId");
	         String deviceID=BenQUser.getMD5Str(uniqueId);
	         Log.d(BenQUser.TAG, deviceID + " deviceID");
			ResultController control = new ResultController((Context)params[2],"http://vod.example/tvservice_api/api/response.php");
			control.registerNotificationDevice((String)params[0], (String)params[1],deviceID, new SetRegisterNotificationDevice());
		return null;
	}

}
