/*
 * The host's part of broadcasts: on Android a receiver that an activity registers is handed that
 * activity as its context; Robolectric hands it the sender's. This shadow of ContextImpl (named
 * in robolectric.properties) registers each receiver behind one that passes on the activity whose
 * base context registered it.
 */
package host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ActivityReceivers extends ShadowContextImpl {
	private static final Map<BroadcastReceiver, BroadcastReceiver> registered = new WeakHashMap<BroadcastReceiver, BroadcastReceiver>();
	@RealObject
	private Context real;

	/** The receiver behind one that hands it the activity whose base context registered it. */
	private BroadcastReceiver forActivity(BroadcastReceiver receiver) {
		if (receiver == null)
			return null;
		BroadcastReceiver inActivity = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onReceive(registrant(context), intent);
			}
		};
		registered.put(receiver, inActivity);
		return inActivity;
	}

	/**
	 * The activity whose base context is this one, or the context given when it is no activity's.
	 * The activities are those androidx.test's lifecycle monitor (fed by Robolectric) knows, in
	 * every stage; it is on the test class path only, so it is reached by name.
	 */
	private Context registrant(Context given) {
		try {
			Object monitor = Class.forName("androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry").getMethod("getInstance").invoke(null);
			Class<?> stage = Class.forName("androidx.test.runner.lifecycle.Stage");
			for (Object each : stage.getEnumConstants())
				for (Object activity : (Collection<?>) monitor.getClass().getMethod("getActivitiesInStage", stage).invoke(monitor, each))
					if (((Activity) activity).getBaseContext() == real)
						return (Activity) activity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return given;
	}

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return super.registerReceiver(forActivity(receiver), filter);
	}

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return super.registerReceiver(forActivity(receiver), filter, flags);
	}

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
		return super.registerReceiver(forActivity(receiver), filter, permission, scheduler);
	}

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler,
			int flags) {
		return super.registerReceiver(forActivity(receiver), filter, permission, scheduler, flags);
	}

	@Implementation
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver inActivity = registered.remove(receiver);
		super.unregisterReceiver(inActivity != null ? inActivity : receiver);
	}
}
