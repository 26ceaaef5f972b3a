/*
 * Starts the replacement servers (S3Server with the download site and ApiServer's API on port 443,
 * the geocoder on port 80) on a fresh data folder made from stubs/seed.json. They bind to the
 * address that the hosts file (stubs/hosts, given to the JVM as jdk.net.hosts.file) gives the
 * app's API hosts. The data folder is the system property stubs.data (target/stub-data by
 * default). main() runs them until killed; tests call start() and reset().
 */
package host;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

public final class Servers {
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("API and S3 on https://" + address().getHostAddress() + ":443, geocoder on http://"
				+ address().getHostAddress() + ":80, data in " + dataFolder());
		Thread.currentThread().join();
	}

	/** Starts both servers once, on a fresh data folder. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		reset();
		ApiServer.start(address());
		S3Server.start(address(), new File("stubs/s3.p12"));
		started = true;
	}

	/**
	 * Drops everything the servers keep and starts again from the seed file; the download site
	 * offers the build's signed package (target/update.apk) at the link the update check sends.
	 */
	public static void reset() throws Exception {
		Store.reset(dataFolder(), new File("stubs/seed.json"));
		synchronized (Store.class) {
			Store.s3File(Store.config().getString("BucketName"), "").mkdirs();
			String link = Store.config().getJSONObject("AndroidVersion").getString("downloadLink");
			File update = Store.download(link.substring(link.lastIndexOf('/') + 1));
			update.getParentFile().mkdirs();
			Files.copy(new File("target/update.apk").toPath(), update.toPath());
		}
	}

	/** What the servers keep, for a test to read or change. */
	public static org.json.JSONObject state() {
		return Store.state();
	}

	private static InetAddress address() throws Exception {
		return InetAddress.getByName("media.example");
	}

	private static File dataFolder() {
		return new File(System.getProperty("stubs.data", "target/stub-data"));
	}
}
