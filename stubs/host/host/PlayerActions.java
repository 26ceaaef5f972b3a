/*
 * Part of the replacement API server: what the photo and video player asks about one file of the
 * board (its details, favourite mark and who is in it). A file is named by its Path in the board
 * ("/album/a.jpg").
 */
package host;

import static host.ApiServer.counted;
import static host.ApiServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class PlayerActions {
	static final int NO_FILE = 2003;

	static void register(Map<String, ApiServer.Action> actions) {
		actions.put("getFBFileDetail", PlayerActions::fileDetail);
		actions.put("setImgFavorite", PlayerActions::setFavorite);
		actions.put("getImgAttendeesV2", PlayerActions::attendees);
		actions.put("setImgAttendees", PlayerActions::setAttendees);
	}

	/** The board's file (not deleted) at that path; NO_FILE when there is none. */
	static JSONObject file(String fbid, String path) throws Exception {
		for (JSONObject file : AccountActions.files(AccountActions.board(fbid).getString("FBID")))
			if (file.getString("Path").equals(path))
				return file;
		throw new ApiServer.Fail(NO_FILE);
	}

	/** The members of the file's board who are in it. */
	private static Set<String> attendeesOf(JSONObject file) throws Exception {
		Set<String> in = new HashSet<String>();
		JSONArray all = file.optJSONArray("Attendees");
		JSONObject board = AccountActions.board(file.getString("FBID"));
		for (int i = 0; all != null && i < all.length(); i++)
			if (AccountActions.isMember(board, all.getString(i)))
				in.add(all.getString(i));
		return in;
	}

	private static JSONObject fileDetail(ApiServer.Request r) throws Exception {
		JSONObject file = file(r.p("fbid"), r.p("path"));
		return obj("getFBDetailRsp", obj("Path", file.getString("Path"), "Size", file.optString("Size"),
				"MDate", file.optString("MDate"), "MineTypeGroup", file.optString("MimetypeGroup"),
				"Favorite", file.optString("Favorite", "N"), "Story", file.optString("Story").isEmpty() ? "0" : "1",
				"AttendeesCount", String.valueOf(attendeesOf(file).size()), "CreatedUser", file.optString("MemberID"),
				"Latitude", file.optString("Latitude"), "Longitude", file.optString("Longitude"),
				"ThumbnailPath", file.optString("ThumbnailPath")));
	}

	private static JSONObject setFavorite(ApiServer.Request r) throws Exception {
		if (!r.p("favorite").equals("Y") && !r.p("favorite").equals("N"))
			throw new ApiServer.Fail(9999);
		file(r.p("fbid"), r.p("path")).put("Favorite", r.p("favorite"));
		return new JSONObject();
	}

	/** Every member of the board, in the order they joined, each marked whether they are in the file. */
	private static JSONObject attendees(ApiServer.Request r) throws Exception {
		JSONObject file = file(r.p("fbid"), r.p("path"));
		Set<String> in = attendeesOf(file);
		JSONArray list = new JSONArray(), members = AccountActions.board(r.p("fbid")).getJSONArray("Members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = LiveBoardActions.member(members.getString(i));
			list.put(obj("MemberID", member.getString("MemberID"), "NickName", member.getString("NickName"),
					"IsAttendees", in.contains(member.getString("MemberID")) ? "Y" : "N",
					"IDpic", AccountActions.idPic(member)));
		}
		JSONObject rsp = counted(obj("AttendeesCount", in.size()), "MemberCount", "AttendeesList",
				"Attendees", list);
		return obj("getImgAttendeesRsp", rsp);
	}

	/** attendees: the MemberIDs of those in the file, comma-separated; only the board's members count. */
	private static JSONObject setAttendees(ApiServer.Request r) throws Exception {
		JSONObject file = file(r.p("fbid"), r.p("path"));
		JSONObject board = AccountActions.board(r.p("fbid"));
		JSONArray ids = new JSONArray();
		for (String id : r.p("attendees").split(","))
			if (!id.isEmpty() && AccountActions.isMember(board, id))
				ids.put(id);
		file.put("Attendees", ids);
		return new JSONObject();
	}
}
