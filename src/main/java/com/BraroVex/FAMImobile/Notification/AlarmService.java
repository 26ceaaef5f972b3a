/*
 * Wakes the device for an alarm: each start replaces the wake lock and keyguard lock with fresh
 * ones, then opens AlarmAlert with the extras it received; onDestroy restores the keyguard and
 * releases the wake lock.
 */
package com.BraroVex.FAMImobile.Notification;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class AlarmService extends Service{
	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	private KeyguardManager mKeyguardManager = null;
	private final String TAG = "AlarmService";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	@Override
	public void onCreate() {
		pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		mKeyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "onStart");
		
		// Releasing a lock still held from an earlier start keeps repeated alarms from stacking
		// wake locks.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
		wakeLock.acquire();
		// Likewise restores the keyguard disabled by an earlier start before disabling it again.
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
		Intent i = new Intent(this, AlarmAlert.class);
		
		i.putExtras(intent.getExtras());
		// Needed because the activity is launched from a service context, which has no task of its
		// own.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		mKeyguardLock.reenableKeyguard();
		wakeLock.release();
		super.onDestroy();
	}
	
}
