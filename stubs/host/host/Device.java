/*
 * The device's part that Robolectric leaves to its host: an ANDROID_ID, free space on its disks
 * (2 GB each, the external one mounted), a default alarm sound, its media store
 * (MediaStoreProvider), and running the services
 * the app starts (Robolectric records startService but runs nothing). An IntentService's work is
 * done at once on the calling thread; another service is created and given its start command. A
 * service started again while its work goes on is the same object, as on a device, and the main
 * thread runs what it was sent in between. After each test it lets the app's side threads with a
 * looper (those that show a dialog off the main thread) finish what they run, as Robolectric's
 * reset of their loopers waits on them.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Device {

	public static void setUp() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5a1e0b7c93d2f4e6");
		ShadowStatFs.registerStats("/data", 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Gives each side looper a second to take a message; one that does not, and whose thread ends, is done. */
	public static void settle() throws InterruptedException {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			Thread thread = looper.getThread();
			if (looper == Looper.getMainLooper() || !thread.isAlive())
				continue;
			CountDownLatch ran = new CountDownLatch(1);
			if (!new Handler(looper).post(ran::countDown) || !ran.await(1, TimeUnit.SECONDS))
				thread.join(1000);
		}
	}

	/** Runs each service started so far, and those they start in turn; returns how many ran. */
	@SuppressWarnings("unchecked")
	public static int runStartedServices() throws Exception {
		int ran = 0;
		Intent intent;
		Map<Class<?>, Service> running = new HashMap<Class<?>, Service>();
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service service = running.get(type);
			if (service == null)
				running.put(type, service = Robolectric.buildService(type, intent).create().get());
			else
				shadowOf(Looper.getMainLooper()).idle();
			if (service instanceof IntentService) {
				Method work = type.getDeclaredMethod("onHandleIntent", Intent.class);
				work.setAccessible(true);
				work.invoke(service, intent);
			} else
				service.onStartCommand(intent, 0, ran + 1);
			ran++;
		}
		return ran;
	}
}
