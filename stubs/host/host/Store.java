/*
 * Part of the replacement servers (stand-ins for the app's backend and its S3 store): the state
 * they keep. One JSON document, state.json in the data folder, holds every list (accounts, boards,
 * files, events, ...); S3 objects are files under s3/<bucket>/<key> beside it. It starts as a copy
 * of stubs/seed.json; the download site's files are under downloads/. The lists and the keys each
 * part of the server reads:
 *   accounts      LoginID, Password, MemberID, LoginType ("benq" or "virtual"), NickName, Birthday
 *                 (yyyy-MM-dd), Email, IDcolor (RRGGBB), TotalSpace
 *   boards        FBID, FBName, AdminLoginID, FBCode, TotalSpace, FreezeStatus (Y/N), Members [MemberID]
 *   tokens        MemberID, SessionToken, AccessKeyId, SecretAccessKey, Expiredate (epoch s)
 *   devices       MemberID, DeviceID, OS, Type
 *   files         FBID, Path (in the board: "/album/a.jpg", a folder ends in "/"), Key (the S3 key:
 *                 <AdminLoginID>/familyboard/<FBID> + Path), Size, MDate and TakePicTime (epoch s),
 *                 MemberID, Latitude, Longitude, MimetypeGroup (image, video, audio, _folder),
 *                 Favorite (Y/N), ThumbnailPath (S3 key prefix of its thumbnails), DeletedTime,
 *                 Attendees [MemberID] (who is in the picture), Country, City, Region (its place),
 *                 Story, StoryEditor (MemberID), StoryUpdateTime (epoch s)
 *   events        FBID, EventID, Title, Location, Start and End (epoch s), Repeat, RepeatEnd, Notify,
 *                 Creator (MemberID), Attendees [MemberID], Allday, AllFamily (Y/N), DeletedTime
 *   notifications FBID, NotifyID, NotifyType, Title, LinkID, CreateUser, CreateTime (epoch s), Files [Key]
 * Other lists belong to the part of the server that makes them.
 */
package host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

final class Store {
	private static File folder;
	private static JSONObject state;

	/** Empties the data folder and starts again from the seed file. */
	static synchronized void reset(File dataFolder, File seed) throws IOException, JSONException {
		folder = dataFolder;
		if (folder.exists())
			try (Stream<Path> walk = Files.walk(folder.toPath())) {
				walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		folder.mkdirs();
		state = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		save();
	}

	static JSONObject state() {
		return state;
	}

	static synchronized void save() throws IOException, JSONException {
		Files.write(new File(folder, "state.json").toPath(), state.toString(1).getBytes(StandardCharsets.UTF_8));
	}

	/** The list of that name, made empty the first time it is asked for. */
	static JSONArray list(String name) throws JSONException {
		if (!state.has(name))
			state.put(name, new JSONArray());
		return state.getJSONArray(name);
	}

	static JSONObject config() throws JSONException {
		return state.getJSONObject("config");
	}

	/** The first item of the list whose key holds the value, or null. */
	static JSONObject find(String list, String key, String value) throws JSONException {
		JSONArray items = list(list);
		for (int i = 0; i < items.length(); i++)
			if (value.equals(items.getJSONObject(i).optString(key, null)))
				return items.getJSONObject(i);
		return null;
	}

	/** A new number for the counter of that name, as the server's ids are. */
	static String nextId(String counter) throws JSONException {
		JSONObject counters = state.optJSONObject("counters");
		if (counters == null)
			state.put("counters", counters = new JSONObject());
		int next = counters.optInt(counter, 100) + 1;
		counters.put(counter, next);
		return String.valueOf(next);
	}

	/**
	 * The item of any list whose ThumbnailPath is that prefix, or that prefix without its last "/"
	 * (the memos and the player ask for <ThumbnailPath>/<w>-<h>.jpg), or null: its Key is the
	 * original's.
	 */
	static JSONObject withThumbnailPath(String prefix) throws JSONException {
		for (java.util.Iterator<String> names = state.keys(); names.hasNext();) {
			JSONArray items = state.optJSONArray(names.next());
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item != null && (prefix.equals(item.optString("ThumbnailPath", null))
						|| prefix.equals(item.optString("ThumbnailPath", null) + "/")) && item.has("Key"))
					return item;
			}
		}
		return null;
	}

	static File s3File(String bucket, String key) {
		return new File(new File(new File(folder, "s3"), bucket), key);
	}

	/** A file of the download site the update check links to. */
	static File download(String name) {
		return new File(new File(folder, "downloads"), name);
	}
}
