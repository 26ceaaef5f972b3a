/*
 * Part of the replacement API server: the memo board. Its own list, memos, holds each memo:
 *   FBID, MemoID, FolderNo (the time the app gave it), MemoText, Source (local or cloud), Attach
 *   (the S3 key of its file, "" for a text memo), Key (the same, for the thumbnails), ThumbnailPath
 *   (the S3 key prefix of its thumbnails, ending in "/" as the memo screens read it, also for a
 *   board's file), FileSize, MimeTypeGroup (image, video, audio or ""), CreateUser (MemberID),
 *   LastUpdateTime (epoch s).
 * A local file has been uploaded to the memo's folder (<board's folder>_Memo/<FolderNo>/) before
 * createMemo names it; a cloud one is a file of the board, referenced where it is. Deleting a
 * memo deletes its folder and thumbnails from S3, not a board's file it refers to.
 */
package host;

import static host.ApiServer.counted;
import static host.ApiServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

final class MemoActions {
	static final int NOT_FOUND = 9999;

	static void register(Map<String, ApiServer.Action> actions) {
		actions.put("getMemoList", MemoActions::memoList);
		actions.put("getMemo", MemoActions::memo);
		actions.put("createMemo", MemoActions::createMemo);
		actions.put("delMemo", MemoActions::delMemo);
	}

	/** The board's memos, newest first, from start (1 on) and count of them (-1: all). */
	private static JSONObject memoList(ApiServer.Request r) throws Exception {
		AccountActions.board(r.p("fbid"));
		JSONArray all = Store.list("memos"), list = new JSONArray();
		int total = 0, start = Integer.parseInt(r.p("start")), count = Integer.parseInt(r.p("count"));
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject memo = all.getJSONObject(i);
			if (!memo.getString("FBID").equals(r.p("fbid")))
				continue;
			total++;
			if (total >= start && (count < 0 || list.length() < count))
				list.put(shown(memo));
		}
		return obj("getMemoListRsp", counted(obj("TotalCount", total), "ReturnCount", "MemoList", "Memo", list));
	}

	/** A memo as the app reads it, with its creator's name, colour and picture. */
	private static JSONObject shown(JSONObject memo) throws JSONException {
		JSONObject creator = LiveBoardActions.member(memo.getString("CreateUser"));
		return ApiServer.pick(memo, "MemoID", "FolderNo", "MemoText", "Attach", "FileSize", "ThumbnailPath",
				"CreateUser", "LastUpdateTime", "MimeTypeGroup")
				.put("NickName", creator.getString("NickName")).put("IDcolor", creator.getString("IDcolor"))
				.put("IDpic", creator.getString("LoginID").isEmpty() ? "" : AccountActions.idPic(creator));
	}

	private static JSONObject find(ApiServer.Request r) throws Exception {
		JSONObject memo = Store.find("memos", "MemoID", r.p("memoid"));
		if (memo == null || !memo.getString("FBID").equals(r.p("fbid")))
			throw new ApiServer.Fail(NOT_FOUND);
		return memo;
	}

	private static JSONObject memo(ApiServer.Request r) throws Exception {
		return obj("getMemoRsp", obj("Memo", shown(find(r))));
	}

	/**
	 * A memo of the text, with the file attach names: a file uploaded into the memo's folder
	 * (source local) or a file of the board (source cloud); it goes into the board's feed.
	 */
	private static JSONObject createMemo(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		String fno = r.p("fno"), folder = AccountActions.prefixPath(board) + "_Memo/" + fno + "/";
		String thumbnails = AccountActions.thumbnailFolder(board) + "_Memo/" + fno + "/";
		JSONObject memo = obj("FBID", board.getString("FBID"), "MemoID", Store.nextId("memo"), "FolderNo", fno,
				"MemoText", r.p("text"), "Source", r.p("source"), "Attach", "", "ThumbnailPath", "", "FileSize", "0",
				"MimeTypeGroup", "", "CreateUser", r.p("creator"), "LastUpdateTime", String.valueOf(System.currentTimeMillis() / 1000));
		if (!r.p("attach").isEmpty() && r.p("source").equals("cloud")) {
			JSONObject file = Store.find("files", "Key", r.p("attach"));
			if (file == null || file.has("DeletedTime"))
				throw new ApiServer.Fail(NOT_FOUND);
			memo.put("Attach", file.getString("Key")).put("ThumbnailPath", file.getString("ThumbnailPath").replaceAll("/?$", "/"))
					.put("FileSize", file.optString("Size")).put("MimeTypeGroup", file.getString("MimetypeGroup"));
		} else if (!r.p("attach").isEmpty()) {
			String key = folder + r.p("attach");
			memo.put("Attach", key).put("ThumbnailPath", thumbnails + r.p("attach") + "/")
					.put("FileSize", String.valueOf(Store.s3File(Store.config().getString("BucketName"), key).length()))
					.put("MimeTypeGroup", group(r.p("attach")));
		}
		if (!memo.getString("Attach").isEmpty())
			memo.put("Key", memo.getString("Attach"));
		Store.list("memos").put(memo);
		LiveBoardActions.notify(board.getString("FBID"), "addMemo", memo.getString("MemoID"), r.p("text"), r.p("creator"),
				new ArrayList<JSONObject>());
		return obj("MemoID", memo.getString("MemoID"), "MemoFolderPath", folder, "ThumbnailMemoFolderPath", thumbnails);
	}

	/** The kind of file its name tells. */
	static String group(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (extension.matches("jpe?g|png|gif|bmp"))
			return "image";
		if (extension.matches("mp4|3gp|mov"))
			return "video";
		return "audio";
	}

	/** Deletes the memo, its folder and its thumbnails. */
	private static JSONObject delMemo(ApiServer.Request r) throws Exception {
		JSONObject memo = find(r), board = AccountActions.board(r.p("fbid"));
		JSONArray all = Store.list("memos");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i) == memo)
				all.remove(i);
		String bucket = Store.config().getString("BucketName"), fno = memo.getString("FolderNo");
		delete(Store.s3File(bucket, AccountActions.prefixPath(board) + "_Memo/" + fno + "/"));
		delete(Store.s3File(bucket, AccountActions.thumbnailFolder(board) + "_Memo/" + fno + "/"));
		return new JSONObject();
	}

	private static void delete(File file) {
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		file.delete();
	}
}
