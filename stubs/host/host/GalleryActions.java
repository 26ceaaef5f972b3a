/*
 * Part of the replacement API server: the board's files and folders (the gallery's albums, the
 * folders offered when sharing into the app, the memo's cloud picker), and the gallery's other
 * views of them: who is in the pictures, where and on which days they were taken, their stories.
 * A path in the board is "/album/a.jpg" ("/album/" for a folder); the lists answer with the item's
 * full S3 key in Path. The root holds the "!Favorite" folder (the files marked favourite), then
 * the board's own "!Gallery" album, then the folders made, then the files. start counts from 1,
 * count -1 is all.
 */
package host;

import static host.ApiServer.counted;
import static host.ApiServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class GalleryActions {
	static final int BOARD_FULL = 10000;
	static final String FAVORITE = "/!Favorite/", GALLERY = "/!Gallery/";
	/** Uploads of a member into one folder within this many seconds make one feed item. */
	private static final long BATCH_SECONDS = 600;

	static void register(Map<String, ApiServer.Action> actions) {
		actions.put("getFBFileList", GalleryActions::fileList);
		actions.put("getFBFavoriteList", GalleryActions::favoriteList);
		actions.put("getFBFolderImg", GalleryActions::folderImg);
		actions.put("createFBFile", GalleryActions::createFile);
		actions.put("deleteFBFile", GalleryActions::deleteFile);
		actions.put("listMemberInImg", GalleryActions::memberInImg);
		actions.put("getImgListbyMember", GalleryActions::imgListByMember);
		actions.put("getPicLocaGroup", GalleryActions::picLocaGroup);
		actions.put("getPicListByCountry", r -> placeGroups(r, "getPicListByCountryRsp", "PicCityGroup", "City", "Country", r.p("country")));
		actions.put("getPicListByTaiwanCity",
				r -> placeGroups(r, "getPicListByTaiwanCityRsp", "PicRegionGroup", "Region", "Country", "TW", "City", r.p("city")));
		actions.put("getPicListByCity", r -> placePictures(r, "getPicListByCityRsp", "Country", r.p("country"), "City", r.p("city")));
		actions.put("getPicListByRegion",
				r -> placePictures(r, "getPicListByRegionRsp", "Country", "TW", "City", r.p("city"), "Region", r.p("region")));
		actions.put("getImgInEvent", GalleryActions::imgInEvent);
		actions.put("getImgByDay", GalleryActions::imgByDay);
		actions.put("getImgByEvent", GalleryActions::imgByEvent);
		actions.put("getImgStory", GalleryActions::imgStory);
		actions.put("setImgStory", GalleryActions::setImgStory);
	}

	/** The S3 key of a path in the board. */
	static String key(JSONObject board, String path) throws JSONException {
		return AccountActions.prefixPath(board) + path.substring(1);
	}

	/** The folder form of a path: "/", "/album/". */
	static String folder(String path) {
		return (path.startsWith("/") ? "" : "/") + path + (path.endsWith("/") ? "" : "/");
	}

	/** The board's files (not folders) under the folder, at any depth, newest (or last added) first. */
	static List<JSONObject> filesUnder(String fbid, String folder) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject file : AccountActions.files(fbid))
			if (!file.getString("MimetypeGroup").equals("_folder")
					&& (folder.equals(FAVORITE) ? file.optString("Favorite").equals("Y") : file.getString("Path").startsWith(folder)))
				list.add(0, file);
		list.sort((a, b) -> Long.compare(b.optLong("MDate"), a.optLong("MDate")));
		return list;
	}

	/** A file as the lists give it. */
	static JSONObject listed(JSONObject file) throws JSONException {
		return obj("Path", file.getString("Key"), "Size", file.optString("Size"), "MDate", file.optString("MDate"),
				"Favorite", file.optString("Favorite", "N"), "MimetypeGroup", file.getString("MimetypeGroup"), "InnerCount", "0",
				"ThumbnailPath", file.getString("ThumbnailPath"), "EditFlag", "0");
	}

	/** The folders and files right inside the folder: folders by name, then files newest first. */
	private static JSONObject fileList(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		String fbid = board.getString("FBID"), path = folder(r.p("path"));
		Map<String, Long> folders = new TreeMap<String, Long>();
		Map<String, Set<String>> inner = new HashMap<String, Set<String>>();
		List<JSONObject> files = new ArrayList<JSONObject>();
		if (path.equals("/"))
			folders.put(GALLERY, 0L);
		for (JSONObject file : AccountActions.files(fbid)) {
			String p = file.getString("Path");
			if (!p.startsWith(path) || p.equals(path))
				continue;
			String rest = p.substring(path.length());
			int slash = rest.indexOf('/');
			if (slash < 0) {
				files.add(0, file);
				continue;
			}
			String child = path + rest.substring(0, slash + 1), inside = rest.substring(slash + 1);
			folders.put(child, Math.max(folders.getOrDefault(child, 0L), file.getLong("MDate")));
			inner.computeIfAbsent(child, c -> new HashSet<String>());
			if (!inside.isEmpty())
				inner.get(child).add(inside.split("/")[0]);
		}
		JSONArray list = new JSONArray();
		if (path.equals("/"))
			list.put(folderItem(board, FAVORITE, filesUnder(fbid, FAVORITE).size(), 0));
		if (folders.containsKey(GALLERY))
			list.put(folderItem(board, GALLERY, inner.getOrDefault(GALLERY, Set.of()).size(), folders.remove(GALLERY)));
		for (Map.Entry<String, Long> f : folders.entrySet())
			list.put(folderItem(board, f.getKey(), inner.get(f.getKey()).size(), f.getValue()));
		files.sort((a, b) -> Long.compare(b.optLong("MDate"), a.optLong("MDate")));
		for (JSONObject file : files)
			list.put(listed(file));
		return obj("getFileListRsp", page(list, r));
	}

	private static JSONObject folderItem(JSONObject board, String path, int innerCount, long mdate) throws JSONException {
		return obj("Path", key(board, path), "Size", "0", "MDate", String.valueOf(mdate), "Favorite", "N",
				"MimetypeGroup", "_folder", "InnerCount", String.valueOf(innerCount), "ThumbnailPath", "", "EditFlag", "0");
	}

	/** The part of the list that start (from 1) and count (-1 for all) ask for, counted. */
	private static JSONObject page(JSONArray all, ApiServer.Request r) throws JSONException {
		int start = Math.max(1, Integer.parseInt(r.p("start"))), count = Integer.parseInt(r.p("count"));
		JSONArray part = new JSONArray();
		for (int i = start - 1; i < all.length() && (count < 0 || part.length() < count); i++)
			part.put(all.get(i));
		JSONObject rsp = counted(new JSONObject(), "ReturnCount", "FileList", "File", part);
		return rsp.put("TotalFileCount", all.length());
	}

	private static JSONObject favoriteList(ApiServer.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject file : filesUnder(AccountActions.board(r.p("fbid")).getString("FBID"), FAVORITE))
			list.put(listed(file));
		return obj("getFileListRsp", page(list, r));
	}

	/** Each folder asked for ("/a/::/b/") with its newest file as its cover. */
	private static JSONObject folderImg(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		JSONArray list = new JSONArray();
		for (String asked : r.p("folders").split("::")) {
			if (asked.isEmpty())
				continue;
			String path = folder(asked);
			List<JSONObject> files = filesUnder(board.getString("FBID"), path);
			String name = path.substring(0, path.length() - 1);
			list.put(obj("FolderName", name.substring(name.lastIndexOf('/') + 1), "FolderPath", key(board, path),
					"ImgCount", String.valueOf(files.size()),
					"ThumbnailPath", files.isEmpty() ? "" : files.get(0).getString("ThumbnailPath"),
					"MDate", files.isEmpty() ? "0" : files.get(0).optString("MDate")));
		}
		return obj("getFBFolderImgRsp", counted(new JSONObject(), "ReturnCount", "FolderList", "Folder", list));
	}

	/** Free bytes: within the board's space and within its admin's account. */
	static long freeSpace(JSONObject board) throws Exception {
		long free = board.getLong("TotalSpace") - AccountActions.usedSpace(board.getString("FBID"));
		JSONObject admin = AccountActions.account(board.getString("AdminLoginID"));
		long adminFree = admin.optLong("TotalSpace");
		for (JSONObject b : AccountActions.boardsOf(admin.getString("MemberID")))
			if (b.getString("AdminLoginID").equals(admin.getString("LoginID")))
				adminFree -= AccountActions.usedSpace(b.getString("FBID"));
		return Math.min(free, adminFree);
	}

	static String mimetypeGroup(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (ext.matches("jpe?g|png|gif|bmp|webp"))
			return "image";
		if (ext.matches("mp4|3gpp?|mov|avi|mkv"))
			return "video";
		return ext.matches("mp3|m4a|aac|amr|wav|ogg") ? "audio" : "";
	}

	/**
	 * Registers what the app has put to S3: a folder, or a file with its size, place and time.
	 * BOARD_FULL when it does not fit; a file goes to the board's feed.
	 */
	private static JSONObject createFile(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		String fbid = board.getString("FBID"), path = r.p("path"), memberId = r.p("memberid");
		if (!AccountActions.isMember(board, memberId))
			throw new ApiServer.Fail(AccountActions.NOT_IN_BOARD);
		boolean isFolder = path.endsWith("/");
		long size = isFolder ? 0 : Long.parseLong(r.p("size"));
		JSONObject file = null;
		for (JSONObject f : AccountActions.files(fbid))
			if (f.getString("Path").equals(path))
				file = f;
		if (size - (file == null ? 0 : file.optLong("Size")) > freeSpace(board))
			throw new ApiServer.Fail(BOARD_FULL);
		long now = System.currentTimeMillis() / 1000;
		if (file == null)
			Store.list("files").put(file = obj("FBID", fbid, "Path", path, "Key", key(board, path), "Favorite", "N"));
		file.put("Size", size).put("MDate", now).put("MemberID", memberId).put("Latitude", r.p("latitude"))
				.put("Longitude", r.p("longitude"))
				.put("TakePicTime", r.p("takepictime").matches("\\d+") ? Long.parseLong(r.p("takepictime")) : now)
				.put("MimetypeGroup", isFolder ? "_folder" : mimetypeGroup(path))
				.put("ThumbnailPath", isFolder ? "" : AccountActions.thumbnailFolder(board) + path.substring(1) + "/");
		place(file);
		if (!isFolder)
			addToFeed(fbid, memberId, path.substring(0, path.lastIndexOf('/') + 1), file, now);
		return new JSONObject();
	}

	/** A member's uploads into one folder close together share one createFBFile notification. */
	private static void addToFeed(String fbid, String memberId, String folder, JSONObject file, long now) throws JSONException {
		JSONArray all = Store.list("notifications");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject n = all.getJSONObject(i);
			if (!n.getString("FBID").equals(fbid))
				continue;
			if (n.getString("NotifyType").equals("createFBFile") && n.getString("CreateUser").equals(memberId)
					&& n.getString("LinkID").equals(folder) && now - n.getLong("CreateTime") < BATCH_SECONDS) {
				n.getJSONArray("Files").put(file.getString("Key"));
				return;
			}
			break;
		}
		String name = folder.substring(0, folder.length() - 1);
		List<JSONObject> files = new ArrayList<JSONObject>();
		files.add(file);
		LiveBoardActions.notify(fbid, "createFBFile", folder, name.substring(name.lastIndexOf('/') + 1), memberId, files);
	}

	/**
	 * Deletes a file, or a folder with all it holds: each is marked deleted and its S3 objects
	 * (with its thumbnails) go, done with the S3 token the app sends in the headers.
	 */
	private static JSONObject deleteFile(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		if (!AccountActions.isMember(board, r.p("memberid")))
			throw new ApiServer.Fail(AccountActions.NOT_IN_BOARD);
		String sessionToken = r.headers.getFirst("SessionToken");
		JSONObject token = sessionToken == null ? null : Store.find("tokens", "SessionToken", sessionToken);
		if (token == null || !token.getString("AccessKeyId").equals(r.headers.getFirst("AccessKeyId"))
				|| token.getLong("Expiredate") <= System.currentTimeMillis() / 1000)
			throw new ApiServer.Fail(9999);
		String path = r.p("path"), bucket = Store.config().getString("BucketName");
		long now = System.currentTimeMillis() / 1000;
		boolean found = false;
		for (JSONObject file : AccountActions.files(board.getString("FBID"))) {
			String p = file.getString("Path");
			if (p.equals(path) || path.endsWith("/") && p.startsWith(path)) {
				file.put("DeletedTime", now);
				erase(Store.s3File(bucket, file.getString("Key")));
				if (!file.getString("ThumbnailPath").isEmpty())
					erase(Store.s3File(bucket, file.getString("ThumbnailPath")));
				found = true;
			}
		}
		if (!found)
			throw new ApiServer.Fail(9999);
		if (path.endsWith("/"))
			erase(Store.s3File(bucket, key(board, path)));
		return new JSONObject();
	}

	private static void erase(File file) {
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
			erase(inside[i]);
		file.delete();
	}

	/** Whether the member is in the picture: the file's Attendees (who is in it) hold them. */
	static boolean shows(JSONObject file, String memberId) {
		JSONArray in = file.optJSONArray("Attendees");
		for (int i = 0; in != null && i < in.length(); i++)
			if (in.optString(i).equals(memberId))
				return true;
		return false;
	}

	/**
	 * The pictures of the member: "" for all of the board's, "-1" for those nobody is marked in,
	 * newest first.
	 */
	static List<JSONObject> picturesOf(String fbid, String memberId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject file : filesUnder(fbid, "/")) {
			JSONArray in = file.optJSONArray("Attendees");
			boolean nobody = in == null || in.length() == 0;
			if (memberId.isEmpty() || (memberId.equals("-1") ? nobody : shows(file, memberId)))
				list.add(file);
		}
		return list;
	}

	/** The board's members, each with the number of pictures they are in; the family's and nobody's counts. */
	private static JSONObject memberInImg(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		String fbid = board.getString("FBID");
		JSONArray list = new JSONArray(), members = board.getJSONArray("Members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = LiveBoardActions.member(members.getString(i));
			list.put(ApiServer.pick(member, "MemberID", "NickName", "LoginID", "IDcolor")
					.put("FileCount", String.valueOf(picturesOf(fbid, members.getString(i)).size()))
					.put("IDpic", AccountActions.idPic(member)));
		}
		JSONObject rsp = obj("FamilyName", board.getString("FBName"), "FamilyFileCount", String.valueOf(picturesOf(fbid, "").size()),
				"FamilyPicture", AccountActions.thumbnailFolder(board) + "family.jpg",
				"AnonymousCount", String.valueOf(picturesOf(fbid, "-1").size()));
		return obj("listMemberInImgRsp", counted(rsp, "MemberCount", "MemberList", "Member", list));
	}

	private static JSONObject imgListByMember(ApiServer.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject file : picturesOf(AccountActions.board(r.p("fbid")).getString("FBID"), r.p("memberid")))
			list.put(obj("MineTypeGroup", file.getString("MimetypeGroup"), "FilePath", file.getString("Key"),
					"ThumbnailPath", file.getString("ThumbnailPath"), "FileSize", file.optString("Size"), "MDate", file.optString("MDate")));
		return obj("getImgListByMemberRsp", counted(new JSONObject(), "FileCount", "FileList", "File", list));
	}

	/**
	 * The picture's place, from its coordinates with no map data: its country is the 10-degree
	 * square it is in ("20-30N120-130E"), its city the 1-degree square ("25N121E", by its
	 * south-west corner), its region the 0.1-degree one ("25.0N121.5E"). A person may rename them
	 * in the data.
	 */
	static void place(JSONObject file) throws JSONException {
		double lat, lng;
		try {
			lat = Double.parseDouble(file.getString("Latitude"));
			lng = Double.parseDouble(file.getString("Longitude"));
		} catch (NumberFormatException e) {
			return;
		}
		double south = Math.floor(lat / 10) * 10, west = Math.floor(lng / 10) * 10;
		file.put("Country", range(south, "N", "S") + range(west, "E", "W")).put("City", corner(lat, lng, 1, "%.0f"))
				.put("Region", corner(lat, lng, 0.1, "%.1f"));
	}

	/** "20-30N" for the 10 degrees north from 20, "0-10S" for those south from 0. */
	static String range(double from, String ahead, String back) {
		return from >= 0 ? (int) from + "-" + (int) (from + 10) + ahead : (int) -(from + 10) + "-" + (int) -from + back;
	}

	static String corner(double lat, double lng, double size, String format) {
		double south = Math.floor(lat / size) * size, west = Math.floor(lng / size) * size;
		return String.format(Locale.ROOT, format, Math.abs(south)) + (south < 0 ? "S" : "N")
				+ String.format(Locale.ROOT, format, Math.abs(west)) + (west < 0 ? "W" : "E");
	}

	/** The board's pictures with a place, newest first, whose key (Country, City...) holds the value ("all" for any). */
	static List<JSONObject> placed(String fbid, String... keysAndValues) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject file : filesUnder(fbid, "/")) {
			boolean in = file.has("Country") && file.getString("MimetypeGroup").equals("image");
			for (int i = 0; in && i < keysAndValues.length; i += 2)
				in = keysAndValues[i + 1].equals("all") || keysAndValues[i + 1].equals(file.optString(keysAndValues[i]));
			if (in)
				list.add(file);
		}
		return list;
	}

	/** The mean position of the pictures, "lat,lng". */
	static String latLng(List<JSONObject> pictures) {
		double lat = 0, lng = 0;
		for (JSONObject p : pictures) {
			lat += Double.parseDouble(p.optString("Latitude")) / pictures.size();
			lng += Double.parseDouble(p.optString("Longitude")) / pictures.size();
		}
		return lat + "," + lng;
	}

	/** One row for each city of each country the board's pictures were taken in. */
	private static JSONObject picLocaGroup(ApiServer.Request r) throws Exception {
		String fbid = AccountActions.board(r.p("fbid")).getString("FBID");
		Map<String, List<JSONObject>> cities = new TreeMap<String, List<JSONObject>>();
		for (JSONObject p : placed(fbid))
			cities.computeIfAbsent(p.getString("Country") + "\n" + p.getString("City"), c -> new ArrayList<JSONObject>()).add(p);
		JSONArray list = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> city : cities.entrySet()) {
			String[] names = city.getKey().split("\n");
			list.put(obj("Country", names[0], "CountryLatLng", latLng(placed(fbid, "Country", names[0])), "City", names[1],
					"CityLatLng", latLng(city.getValue())));
		}
		return obj("getPicLocaListRsp", counted(new JSONObject(), "totalCount", "PicLocaGroupList", "PicLocaGroup", list));
	}

	/** The places (groupKey) inside one place (its keys and values), each with its count and newest picture. */
	private static JSONObject placeGroups(ApiServer.Request r, String rspKey, String itemKey, String groupKey, String... place)
			throws Exception {
		Map<String, List<JSONObject>> groups = new TreeMap<String, List<JSONObject>>();
		for (JSONObject p : placed(AccountActions.board(r.p("fbid")).getString("FBID"), place))
			groups.computeIfAbsent(p.getString(groupKey), g -> new ArrayList<JSONObject>()).add(p);
		JSONArray list = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
			JSONObject newest = group.getValue().get(0);
			list.put(obj("City", newest.getString("City"), groupKey, group.getKey(), "PicNums", String.valueOf(group.getValue().size()),
					"FilePath", newest.getString("Key"), "ThumbnailPath", newest.getString("ThumbnailPath"),
					"TakePicTime", newest.optString("TakePicTime"), "FileSize", newest.optString("Size"), "MDate", newest.optString("MDate")));
		}
		return obj(rspKey, counted(new JSONObject(), "totalCount", itemKey + "List", itemKey, list));
	}

	/** The pictures of a place (its keys and values, the last one "all" for the whole of the one before). */
	private static JSONObject placePictures(ApiServer.Request r, String rspKey, String... place) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : placed(AccountActions.board(r.p("fbid")).getString("FBID"), place))
			list.put(obj("FilePath", p.getString("Key"), "ThumbnailPath", p.getString("ThumbnailPath"), "FileSize", p.optString("Size"),
					"MDate", p.optString("MDate")));
		return obj(rspKey, counted(new JSONObject(), "totalCount", "PicList", "Pic", list));
	}

	/** The board's files (not folders) taken from start up to (not at) end, newest first. */
	static List<JSONObject> takenIn(String fbid, long start, long end) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject file : filesUnder(fbid, "/"))
			if (file.optLong("TakePicTime") >= start && file.optLong("TakePicTime") < end)
				list.add(file);
		return list;
	}

	/** Each day from stime to etime (the server's days) on which pictures were taken, with their number and the newest. */
	private static JSONObject imgInEvent(ApiServer.Request r) throws Exception {
		String fbid = AccountActions.board(r.p("fbid")).getString("FBID");
		long end = Long.parseLong(r.p("etime"));
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(Long.parseLong(r.p("stime")) * 1000);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		JSONArray list = new JSONArray();
		for (long start = day.getTimeInMillis() / 1000; start <= end; start = day.getTimeInMillis() / 1000) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			List<JSONObject> taken = takenIn(fbid, start, day.getTimeInMillis() / 1000);
			if (!taken.isEmpty())
				list.put(obj("Stime", start, "ImgCount", taken.size(), "FilePath", taken.get(0).getString("Key"),
						"ThumbnailPath", taken.get(0).getString("ThumbnailPath")));
		}
		return obj("getImgInEventRsp", counted(new JSONObject(), "totalCount", "ImgInEventList", "Img", list));
	}

	static JSONObject calendarFile(JSONObject file) throws JSONException {
		return obj("MineTypeGroup", file.getString("MimetypeGroup"), "FilePath", file.getString("Key"),
				"Favorite", file.optString("Favorite", "N"), "ThumbnailPath", file.getString("ThumbnailPath"),
				"FileSize", file.optString("Size"), "MDate", file.optString("MDate"));
	}

	/** The day's (datetime to a day later) events with pictures taken during them, then its other pictures. */
	private static JSONObject imgByDay(ApiServer.Request r) throws Exception {
		String fbid = AccountActions.board(r.p("fbid")).getString("FBID");
		long start = Long.parseLong(r.p("datetime")), end = start + 86400;
		List<JSONObject> loose = takenIn(fbid, start, end);
		JSONArray events = new JSONArray(), files = new JSONArray();
		JSONArray all = Store.list("events");
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (!e.getString("FBID").equals(fbid) || e.has("DeletedTime") || e.getLong("Start") >= end || e.getLong("End") < start)
				continue;
			List<JSONObject> during = takenIn(fbid, e.getLong("Start"), e.getLong("End") + 1);
			if (during.isEmpty())
				continue;
			loose.removeAll(during);
			JSONObject cover = during.get(0);
			events.put(obj("EventID", e.getString("EventID"), "Title", e.getString("Title"), "EventImgNums", during.size(),
					"FilePath", cover.getString("Key"), "ThumbnailPath", cover.getString("ThumbnailPath"),
					"FileSize", cover.optString("Size"), "MDate", cover.optString("MDate")));
		}
		for (JSONObject file : loose)
			files.put(calendarFile(file));
		JSONObject day = obj("EventCount", events.length(), "Event", events, "FilesCount", files.length(), "Files", files);
		return obj("getImgByDayRsp", obj("ImgByDayList", day));
	}

	/** The pictures taken during the event. */
	private static JSONObject imgByEvent(ApiServer.Request r) throws Exception {
		String fbid = AccountActions.board(r.p("fbid")).getString("FBID");
		JSONObject e = Store.find("events", "EventID", r.p("eventid"));
		JSONArray list = new JSONArray();
		if (e != null && e.getString("FBID").equals(fbid))
			for (JSONObject file : takenIn(fbid, e.getLong("Start"), e.getLong("End") + 1))
				list.put(calendarFile(file));
		return obj("getImgByEventRsp", counted(new JSONObject(), "totalCount", "ImgByEventList", "Files", list));
	}

	/** The file at that board path; 9999 when the board has none. */
	static JSONObject file(String fbid, String path) throws Exception {
		for (JSONObject file : AccountActions.files(AccountActions.board(fbid).getString("FBID")))
			if (file.getString("Path").equals(path))
				return file;
		throw new ApiServer.Fail(9999);
	}

	/** The picture's story, who last wrote it and when ("" when it has none). */
	private static JSONObject imgStory(ApiServer.Request r) throws Exception {
		JSONObject file = file(r.p("fbid"), r.p("path"));
		String editor = file.optString("StoryEditor");
		return obj("Story", file.optString("Story"), "NickName", editor.isEmpty() ? "" : LiveBoardActions.member(editor).getString("NickName"),
				"StoryUpdateTime", file.optString("StoryUpdateTime"));
	}

	private static JSONObject setImgStory(ApiServer.Request r) throws Exception {
		JSONObject file = file(r.p("fbid"), r.p("path"));
		file.put("Story", r.p("story")).put("StoryEditor", r.p("memberid")).put("StoryUpdateTime", System.currentTimeMillis() / 1000);
		return new JSONObject();
	}
}
