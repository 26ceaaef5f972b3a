/*
 * The host's part of broadcasts: on Android a receiver that an activity registers is handed that
 * activity as its context; Robolectric hands it the sender's. This shadow of ContextImpl (named
 * in robolectric.properties) registers each receiver that is not the manifest's behind one that
 * passes on the activity holding it.
 */
package host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ActivityReceivers extends ShadowContextImpl {
	private static final Map<BroadcastReceiver, BroadcastReceiver> registered = new WeakHashMap<BroadcastReceiver, BroadcastReceiver>();
	/**
	 * The receiver behind one that hands it the activity that holds it; the receivers of the
	 * manifest stay as they are.
	 */
	private BroadcastReceiver forActivity(BroadcastReceiver receiver) {
		if (receiver == null || ofManifest(receiver))
			return receiver;
		BroadcastReceiver inActivity = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onReceive(holder(receiver, context), intent);
			}
		};
		registered.put(receiver, inActivity);
		return inActivity;
	}

	private static boolean ofManifest(BroadcastReceiver receiver) {
		try {
			Context app = RuntimeEnvironment.getApplication();
			for (ActivityInfo declared : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers)
				if (declared.name.equals(receiver.getClass().getName()))
					return true;
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The activity that keeps the receiver in a field (as the one that registered it does, to
	 * unregister it), or the context given when none does. The activities are those androidx.test's
	 * lifecycle monitor (fed by Robolectric) knows, in every stage; it is on the test class path
	 * only, so it is reached by name.
	 */
	private static Context holder(BroadcastReceiver receiver, Context given) {
		try {
			Object monitor = Class.forName("androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry").getMethod("getInstance").invoke(null);
			Class<?> stage = Class.forName("androidx.test.runner.lifecycle.Stage");
			for (Object each : stage.getEnumConstants())
				for (Object activity : (Collection<?>) monitor.getClass().getMethod("getActivitiesInStage", stage).invoke(monitor, each))
					for (Class<?> type = activity.getClass(); type != Activity.class; type = type.getSuperclass())
						for (Field field : type.getDeclaredFields()) {
							field.setAccessible(true);
							if (field.get(activity) == receiver)
								return (Activity) activity;
						}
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
