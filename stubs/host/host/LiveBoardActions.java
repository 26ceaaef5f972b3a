/*
 * Part of the replacement API server: the live board's feed. Each part of the app that adds
 * something to a board (files, events, to-dos, memos, a member joining) calls notify(), and the
 * feed lists those notifications, newest first; getIncomingEvent lists the board's events that
 * are going on now and those still to come; getFBSearchResult finds the board's files, memos,
 * to-dos and events whose name or text holds the words searched for.
 */
package host;

import static host.ApiServer.counted;
import static host.ApiServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LiveBoardActions {

	static void register(Map<String, ApiServer.Action> actions) {
		actions.put("getFBNotificationList", LiveBoardActions::notificationList);
		actions.put("getFBNotificationFileList", LiveBoardActions::notificationFileList);
		actions.put("getIncomingEvent", LiveBoardActions::incomingEvent);
		actions.put("getFBSearchResult", LiveBoardActions::searchResult);
	}

	/**
	 * Adds a notification of that type (createFBFile, addEvent, joinFB, addMemo, addTodo) to the
	 * board's feed, made by the member; files are the file items it is about (createFBFile).
	 */
	static JSONObject notify(String fbid, String type, String linkId, String title, String memberId, List<JSONObject> files)
			throws JSONException {
		JSONArray keys = new JSONArray();
		for (JSONObject file : files)
			keys.put(file.getString("Key"));
		JSONObject notification = obj("NotifyID", Store.nextId("notification"), "FBID", fbid, "NotifyType", type,
				"LinkID", linkId, "Title", title, "CreateUser", memberId, "CreateTime", System.currentTimeMillis() / 1000,
				"Files", keys);
		Store.list("notifications").put(notification);
		return notification;
	}

	/** The member's account: nickname, colour and ID picture go with what they made. */
	static JSONObject member(String memberId) throws JSONException {
		JSONObject account = Store.find("accounts", "MemberID", memberId);
		return account != null ? account : obj("MemberID", memberId, "LoginID", "", "NickName", "", "IDcolor", "FFFFFF");
	}

	private static JSONObject notificationList(ApiServer.Request r) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray all = Store.list("notifications");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject n = all.getJSONObject(i);
			if (!n.getString("FBID").equals(r.p("fbid")))
				continue;
			JSONObject creator = member(n.getString("CreateUser"));
			list.put(obj("NotifyID", n.getString("NotifyID"), "NotifyType", n.getString("NotifyType"),
					"Title", n.getString("Title"), "LinkID", n.getString("LinkID"), "StartTime", n.optString("StartTime"),
					"EndTime", n.optString("EndTime"), "DueDate", n.optString("DueDate"),
					"CreateTime", String.valueOf(n.getLong("CreateTime")),
					"NickName", creator.getString("NickName"), "CreateUser", n.getString("CreateUser"),
					"IDcolor", creator.getString("IDcolor"),
					"FBIDpic", creator.getString("LoginID").isEmpty() ? "" : AccountActions.idPic(creator),
					"CombineTime", String.valueOf(n.getLong("CreateTime")), "FilesList", files(n)));
		}
		return obj("getFBNotificationListRsp", counted(new JSONObject(), "ReturnCount", "FBNotificationList", "Notification", list));
	}

	/** The notification's files that are still on the board. */
	private static JSONArray files(JSONObject notification) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray keys = notification.getJSONArray("Files");
		for (int i = 0; i < keys.length(); i++) {
			JSONObject file = Store.find("files", "Key", keys.getString(i));
			if (file != null && !file.has("DeletedTime"))
				list.put(obj("MimeTypeGroup", file.getString("MimetypeGroup"), "FilePath", file.getString("Key"),
						"ThumbnailPath", file.getString("ThumbnailPath"), "MDate", file.optString("MDate"),
						"FileSize", file.optString("Size")));
		}
		return list;
	}

	private static JSONObject notificationFileList(ApiServer.Request r) throws Exception {
		JSONObject n = Store.find("notifications", "NotifyID", r.p("notifyid"));
		JSONArray list = n == null || !n.getString("FBID").equals(r.p("fbid")) ? new JSONArray() : files(n);
		return obj("getFBNotificationFileListRsp",
				counted(new JSONObject(), "ReturnCount", "FBNotificationFileList", "FilesList", list));
	}

	/**
	 * The board's events the member may see (for the whole family, made by the member or with the
	 * member attending): going on at querytime, or starting later.
	 */
	private static JSONObject incomingEvent(ApiServer.Request r) throws Exception {
		long now = Long.parseLong(r.p("querytime"));
		JSONArray ongoing = new JSONArray(), incoming = new JSONArray();
		List<JSONObject> events = new ArrayList<JSONObject>();
		JSONArray all = Store.list("events");
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getString("FBID").equals(r.p("fbid")) && !e.has("DeletedTime") && sees(e, r.p("memberid"))
					&& e.getLong("End") > now)
				events.add(e);
		}
		events.sort((a, b) -> Long.compare(a.optLong("Start"), b.optLong("Start")));
		for (JSONObject e : events) {
			JSONObject creator = member(e.getString("Creator"));
			JSONArray attendees = new JSONArray();
			JSONArray ids = e.getJSONArray("Attendees");
			for (int i = 0; i < ids.length(); i++)
				attendees.put(obj("AttendeesMemberID", ids.getString(i), "AttendeesIDcolor", member(ids.getString(i)).getString("IDcolor")));
			JSONObject item = obj("IDpic", creator.getString("LoginID").isEmpty() ? "" : AccountActions.idPic(creator),
					"NickName", creator.getString("NickName"), "EventID", e.getString("EventID"), "Title", e.getString("Title"),
					"Location", e.optString("Location"), "StartTime", e.optString("Start"), "EndTime", e.optString("End"),
					"Attendees", attendees);
			(e.getLong("Start") <= now ? ongoing : incoming).put(item);
		}
		JSONObject rsp = counted(new JSONObject(), "OngoingCount", "OngoingEventList", "OngoingEvent", ongoing);
		counted(rsp, "IncomingCount", "IncomingEventList", "IncomingEvent", incoming);
		return obj("getIncomingEventRsp", rsp);
	}

	/** Whether the member sees the event: it is for the whole family, the member's own, or attended. */
	static boolean sees(JSONObject event, String memberId) throws JSONException {
		if (event.optString("AllFamily").equals("Y") || event.getString("Creator").equals(memberId))
			return true;
		JSONArray ids = event.getJSONArray("Attendees");
		for (int i = 0; i < ids.length(); i++)
			if (ids.getString(i).equals(memberId))
				return true;
		return false;
	}

	/**
	 * The board's files (by name), memos (by text), to-dos (by task) and events (by title or
	 * place) that hold the search text, whatever its case; a file gives its S3 key as Title.
	 */
	private static JSONObject searchResult(ApiServer.Request r) throws Exception {
		String fbid = r.p("fbid"), text = r.p("search").toLowerCase(Locale.ROOT);
		JSONArray list = new JSONArray();
		for (JSONObject file : AccountActions.files(fbid)) {
			String path = file.getString("Path"), group = file.getString("MimetypeGroup");
			String name = path.substring(path.lastIndexOf('/') + 1);
			if ((group.equals("image") || group.equals("video")) && name.toLowerCase(Locale.ROOT).contains(text))
				list.put(found(group, path, file.getString("Key"), path.substring(0, path.length() - name.length()),
						file.optString("MDate"), file.optString("Size"), file.getString("ThumbnailPath")));
		}
		for (JSONObject memo : board("memos", fbid))
			if (memo.optString("MemoText").toLowerCase(Locale.ROOT).contains(text))
				list.put(found("Memo", memo.getString("MemoID"), memo.getString("MemoText"), "", "", "", ""));
		for (JSONObject todo : board("todos", fbid))
			if (todo.optString("Task").toLowerCase(Locale.ROOT).contains(text))
				list.put(found("Todo", todo.getString("TodoID"), todo.getString("Task"), "", "", "", ""));
		for (JSONObject event : board("events", fbid))
			if ((event.optString("Title") + "\n" + event.optString("Location")).toLowerCase(Locale.ROOT).contains(text))
				list.put(found("Event", event.getString("EventID"), event.getString("Title"), event.optString("Location"),
						"", "", ""));
		return obj("getFBSearchResultRsp", counted(new JSONObject(), "ReturnCount", "SearchResultList", "SearchResult", list));
	}

	private static JSONObject found(String type, String id, String title, String content, String date, String size,
			String thumbnailPath) throws JSONException {
		return obj("Type", type, "ID", id, "Title", title, "Content", content, "LastUpdateDate", date, "Size", size,
				"ThumbnailPath", thumbnailPath);
	}

	/** The items of that list on the board, not deleted. */
	private static List<JSONObject> board(String name, String fbid) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray all = Store.list(name);
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString("FBID").equals(fbid) && !all.getJSONObject(i).has("DeletedTime"))
				items.add(all.getJSONObject(i));
		return items;
	}
}
