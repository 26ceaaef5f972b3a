/*
 * Replacement for Amazon S3 (which can't be had here): HTTPS on port 443 of the address the hosts
 * file gives <bucket>.s3.amazonaws.com, with a self-signed certificate (stubs/s3.p12, made with the
 * JDK's keytool for these hosts and the API's; the app's S3 client is told to skip the check, the
 * device trusts it). The same port serves the download site downloads.example, where the update
 * check's link points: its files are open to anyone; and the app's API hosts, whose calls
 * ApiServer answers. Buckets and objects are folders and files in the data folder. A request must
 * carry a session token that getProfile or getFBAccessToken gave out and that has not expired. A
 * thumbnail the app asks for (<ThumbnailPath><w>-<h>.jpg) is made on first use by scaling the
 * original the API server knows that ThumbnailPath for; a video, which nothing here can decode,
 * gets a plain placeholder picture.
 */
package host;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class S3Server {
	private static final Pattern THUMBNAIL = Pattern.compile("(.*?)(\\d+)-(\\d+)\\.jpg");

	static void start(InetAddress address, File keystore) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ServerSocket server = ssl.getServerSocketFactory().createServerSocket(443, 50, address);
		Thread accept = new Thread(() -> {
			while (true)
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
		}, "S3Server");
		accept.setDaemon(true);
		accept.start();
	}

	/** One request a connection, HTTP/1.1, headers written as S3 writes them (ETag). */
	private static void serve(Socket socket) {
		try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String header = line(in); !header.isEmpty(); header = line(in))
				headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(), header.substring(header.indexOf(':') + 1).trim());
			if ("100-continue".equalsIgnoreCase(headers.get("expect")))
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			handle(request[0], request[1], headers, body, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n' && c != -1; c = in.read())
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	private static void handle(String method, String uri, Map<String, String> headers, byte[] body, OutputStream out) throws Exception {
		String host = headers.get("host");
		String rawPath = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
		String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
		path = path.startsWith("/") ? path.substring(1) : path;
		if ("downloads.example".equals(host)) {
			File file = Store.download(path);
			if (file.isFile())
				send(out, 200, "", method.equals("HEAD") ? null : Files.readAllBytes(file.toPath()),
						"application/vnd.android.package-archive");
			else
				error(out, 404, "NoSuchKey");
			return;
		}
		if (host != null && !host.contains("amazonaws.com")) {
			Headers api = new Headers();
			headers.forEach(api::add);
			send(out, 200, "", ApiServer.reply(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null, api),
					"application/json; charset=utf-8");
			return;
		}
		String bucket;
		if (host != null && host.contains(".s3")) {
			bucket = host.substring(0, host.indexOf(".s3"));
		} else {
			int slash = path.indexOf('/');
			bucket = slash < 0 ? path : path.substring(0, slash);
			path = slash < 0 ? "" : path.substring(slash + 1);
		}
		if (!tokenIsValid(headers.get("x-amz-security-token"))) {
			error(out, 403, "ExpiredToken");
			return;
		}
		File bucketFolder = Store.s3File(bucket, "");
		if (path.isEmpty()) {
			if (method.equals("PUT")) {
				bucketFolder.mkdirs();
				send(out, 200, "", new byte[0], null);
			} else if (!bucketFolder.isDirectory())
				error(out, 404, "NoSuchBucket");
			else
				send(out, 200, "", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>"
						+ bucket + "</Name><Prefix></Prefix><Marker></Marker><MaxKeys>0</MaxKeys><IsTruncated>false</IsTruncated></ListBucketResult>")
						.getBytes(StandardCharsets.UTF_8), "application/xml");
			return;
		}
		File file = Store.s3File(bucket, path);
		switch (method) {
		case "PUT":
			file.getParentFile().mkdirs();
			if (path.endsWith("/"))
				file.mkdirs();
			else
				Files.write(file.toPath(), body);
			send(out, 200, "ETag: \"" + md5(body) + "\"\r\n", new byte[0], null);
			break;
		case "DELETE":
			String[] inside = file.list();
			if (!file.isDirectory() || inside == null || inside.length == 0)
				file.delete();
			send(out, 204, "", new byte[0], null);
			break;
		default:
			if (!file.isFile() && !makeThumbnail(bucket, path, file) && !SettingActions.qrCode(bucket, path, file)) {
				error(out, 404, "NoSuchKey");
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			String meta = "ETag: \"" + md5(data) + "\"\r\nLast-Modified: " + DateTimeFormatter.RFC_1123_DATE_TIME
					.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneOffset.UTC)) + "\r\n";
			send(out, 200, meta, method.equals("HEAD") ? null : data, "application/octet-stream");
		}
	}

	private static boolean tokenIsValid(String sessionToken) throws Exception {
		if (sessionToken == null)
			return false;
		synchronized (Store.class) {
			JSONObject token = Store.find("tokens", "SessionToken", sessionToken);
			return token != null && token.getLong("Expiredate") > System.currentTimeMillis() / 1000;
		}
	}

	/** Scales the original of a ThumbnailPath to the size the key asks for, if it is one. */
	private static boolean makeThumbnail(String bucket, String key, File thumbnail) throws Exception {
		Matcher m = THUMBNAIL.matcher(key);
		if (!m.matches())
			return false;
		JSONObject item;
		synchronized (Store.class) {
			item = Store.withThumbnailPath(m.group(1));
		}
		File original = item == null ? null : Store.s3File(bucket, item.getString("Key"));
		if (original == null || !original.isFile())
			return false;
		int w = Integer.parseInt(m.group(2)), h = Integer.parseInt(m.group(3));
		BufferedImage source = ImageIO.read(original);
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		if (source == null) {
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.LIGHT_GRAY);
			g.fillPolygon(new int[] { w * 2 / 5, w * 2 / 5, w * 3 / 5 }, new int[] { h / 3, h * 2 / 3, h / 2 }, 3);
		} else {
			double scale = Math.max((double) w / source.getWidth(), (double) h / source.getHeight());
			int sw = (int) Math.ceil(source.getWidth() * scale), sh = (int) Math.ceil(source.getHeight() * scale);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(source, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
		}
		g.dispose();
		thumbnail.getParentFile().mkdirs();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "jpg", out);
		Files.write(thumbnail.toPath(), out.toByteArray());
		return true;
	}

	private static void error(OutputStream out, int status, String code) throws IOException {
		send(out, status, "", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
				+ "</Message><RequestId>0</RequestId></Error>").getBytes(StandardCharsets.UTF_8), "application/xml");
	}

	/** The reply; a null body (HEAD) leaves the length of data out. */
	private static void send(OutputStream out, int status, String headers, byte[] body, String type) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
		head.append(headers).append("Connection: close\r\n");
		if (type != null)
			head.append("Content-Type: ").append(type).append("\r\n");
		if (body != null)
			head.append("Content-Length: ").append(body.length).append("\r\n");
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
		if (body != null)
			out.write(body);
		out.flush();
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
