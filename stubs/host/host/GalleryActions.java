/*
 * Part of the replacement API server: the board's files and folders (the gallery's albums, the
 * folders offered when sharing into the app, the memo's cloud picker). A path in the board is
 * "/album/a.jpg" ("/album/" for a folder); the lists answer with the item's full S3 key in Path.
 * The root holds the "!Favorite" folder (the files marked favourite), then the board's own
 * "!Gallery" album, then the folders made, then the files. start counts from 1, count -1 is all.
 */
package host;

import static host.ApiServer.counted;
import static host.ApiServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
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
	}

	/** The S3 key of a path in the board. */
	static String key(JSONObject board, String path) throws JSONException {
		return AccountActions.prefixPath(board) + path.substring(1);
	}

	/** The folder form of a path: "/", "/album/". */
	static String folder(String path) {
		return (path.startsWith("/") ? "" : "/") + path + (path.endsWith("/") ? "" : "/");
	}

	/** The board's files (not folders) under the folder, at any depth, newest first. */
	static List<JSONObject> filesUnder(String fbid, String folder) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject file : AccountActions.files(fbid))
			if (!file.getString("MimetypeGroup").equals("_folder")
					&& (folder.equals(FAVORITE) ? file.optString("Favorite").equals("Y") : file.getString("Path").startsWith(folder)))
				list.add(file);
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
				files.add(file);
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
}
