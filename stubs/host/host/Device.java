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
 * The DownloadManager's part (Robolectric records a request and does nothing more): runDownloads
 * fetches each request from its address (through the hosts file; the device trusts the servers'
 * certificate, stubs/s3.p12, the tests' trust store) to its destination and sends
 * ACTION_DOWNLOAD_COMPLETE. The package manager's reading of a downloaded archive: Robolectric's
 * framework reads its manifest but not its signer (StrictJarFile's native part is missing, and the
 * v2 verifier maps the file through libcore's DirectByteBuffer), so the certificates that signed
 * every entry are read with the JDK's JAR verification. The installed app carries its signer's
 * certificate (stubs/update.p12).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Device {

	public static void setUp() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5a1e0b7c93d2f4e6");
		ShadowStatFs.registerStats("/data", 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {
				new Signature(keys("stubs/update.p12").getCertificate("update").getEncoded()) };
	}

	private static KeyStore keys(String file) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, "changeit".toCharArray());
		}
		return keys;
	}

	/** Fetches each download not yet done to its destination and says it is complete. */
	public static void runDownloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		try (Cursor downloads = manager.query(new DownloadManager.Query())) {
			while (downloads.moveToNext()) {
				long id = downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID));
				ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
				if (request.getStatus() != 0)
					continue;
				File file = new File(request.getDestination().getPath());
				file.getParentFile().mkdirs();
				URLConnection connection = new URL(request.getUri().toString()).openConnection();
				try (InputStream in = connection.getInputStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
					request.setTotalSize(file.length());
					request.setBytesSoFar(file.length());
				} catch (IOException e) {
					request.setStatus(DownloadManager.STATUS_FAILED);
				}
				if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL)
					readArchive(app.getPackageManager(), file);
				app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			}
		}
	}

	/** An archive's package, with the certificates that signed each of its entries, if one set signed them all. */
	private static void readArchive(PackageManager packages, File file) throws Exception {
		PackageInfo archive = packages.getPackageArchiveInfo(file.getPath(), 0);
		if (archive == null)
			return;
		Set<Certificate> signers = null;
		try (JarFile jar = new JarFile(file)) {
			for (JarEntry entry : Collections.list(jar.entries())) {
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
					continue;
				try (InputStream in = jar.getInputStream(entry)) {
					in.readAllBytes();
				}
				Set<Certificate> these = new HashSet<Certificate>();
				for (CodeSigner signer : entry.getCodeSigners() == null ? new CodeSigner[0] : entry.getCodeSigners())
					these.add(signer.getSignerCertPath().getCertificates().get(0));
				if (these.isEmpty() || signers != null && !signers.equals(these))
					return;
				signers = these;
			}
		} catch (SecurityException e) {
			return;
		}
		if (signers == null)
			return;
		List<Signature> signatures = new ArrayList<Signature>();
		for (Certificate signer : signers)
			signatures.add(new Signature(signer.getEncoded()));
		archive.signatures = signatures.toArray(new Signature[0]);
		shadowOf(packages).setPackageArchiveInfo(file.getPath(), archive);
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
