/*
 * The device's part that Robolectric leaves to its host: an ANDROID_ID, free space on its disks
 * (2 GB each, the external one mounted), a default alarm sound, its media store
 * (MediaStoreProvider), and running the services
 * the app starts (Robolectric records startService but runs nothing). An IntentService's work is
 * done at once on the calling thread; another service is created and given its start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;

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

	/** Runs each service started so far, and those they start in turn; returns how many ran. */
	@SuppressWarnings("unchecked")
	public static int runStartedServices() throws Exception {
		int ran = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service service = Robolectric.buildService(type, intent).create().get();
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
