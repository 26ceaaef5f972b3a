/*
 * Part of the replacement API server: the settings' actions. An account's own details and ID
 * picture, joining a board by its code, inviting by e-mail, virtual members, removing a member,
 * quitting, renaming and freezing a board. Its own list:
 *   invitations   FBID, Invitor (MemberID), Email, Language, CreateTime (epoch s)
 * A board's QR code picture (<thumbnail folder>qrcode.jpg) is made from its code on first use.
 */
package host;

import static host.ApiServer.obj;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class SettingActions {
	static final int EMAIL_ERROR = 1004;
	static final int NOT_ADMIN = 1012;
	static final int NO_SUCH_CODE = 1015;
	static final int ALREADY_MEMBER = 1017;
	static final int BOARD_FULL = 1039;
	static final int MAX_MEMBERS = 20;
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	static void register(Map<String, ApiServer.Action> actions) {
		actions.put("updateAccount", SettingActions::updateAccount);
		actions.put("refreshIDPic", SettingActions::refreshIDPic);
		actions.put("joinFB", SettingActions::joinFB);
		actions.put("inviteFBMember", SettingActions::inviteFBMember);
		actions.put("removeFBMember", SettingActions::removeFBMember);
		actions.put("quitFB", SettingActions::quitFB);
		actions.put("freezeFB", SettingActions::freezeFB);
		actions.put("updateFBName", SettingActions::updateFBName);
		actions.put("addVirtualMember", SettingActions::addVirtualMember);
	}

	/** The board, if the login is its admin. */
	private static JSONObject adminsBoard(String fbid, String loginId) throws Exception {
		JSONObject board = AccountActions.board(fbid);
		if (!board.getString("AdminLoginID").equals(loginId))
			throw new ApiServer.Fail(NOT_ADMIN);
		return board;
	}

	/**
	 * An account's own details (logintype "", with its password; npwd is the password it gets)
	 * or a virtual member's (logintype "virtual"). The e-mail must be an address (a virtual
	 * member's may be empty); the birthday is kept as yyyy-MM-dd.
	 */
	private static JSONObject updateAccount(ApiServer.Request r) throws Exception {
		boolean virtual = r.p("logintype").equals("virtual");
		JSONObject account = virtual ? AccountActions.account(r.p("loginid"))
				: AccountActions.signIn(r.p("loginid"), r.p("loginpwd"));
		if (virtual != account.getString("LoginType").equals("virtual"))
			throw new ApiServer.Fail(AccountActions.NO_ACCOUNT);
		String email = r.p("email").trim();
		if (!EMAIL.matcher(email).matches() && !(virtual && email.isEmpty()))
			throw new ApiServer.Fail(EMAIL_ERROR);
		String birthday = r.p("birthday");
		if (!birthday.isEmpty())
			try {
				SimpleDateFormat given = new SimpleDateFormat("y-M-d");
				given.setLenient(false);
				birthday = new SimpleDateFormat("yyyy-MM-dd").format(given.parse(birthday));
			} catch (ParseException e) {
				throw new ApiServer.Fail(9999);
			}
		account.put("NickName", r.p("nickname")).put("Birthday", birthday).put("Email", email);
		if (!r.p("color").isEmpty())
			account.put("IDcolor", r.p("color"));
		if (!virtual && !r.p("npwd").isEmpty())
			account.put("Password", r.p("npwd"));
		return new JSONObject();
	}

	/** Takes the ID picture uploaded to the account's IDpic key; there must be one. */
	private static JSONObject refreshIDPic(ApiServer.Request r) throws Exception {
		JSONObject account = AccountActions.account(r.p("loginid"));
		File picture = Store.s3File(Store.config().getString("BucketName"), AccountActions.idPic(account));
		if (!picture.isFile())
			throw new ApiServer.Fail(9999);
		account.put("IDpicTime", picture.lastModified() / 1000);
		return new JSONObject();
	}

	/** Joins the board of that code (not frozen), telling its feed. */
	private static JSONObject joinFB(ApiServer.Request r) throws Exception {
		JSONObject account = AccountActions.account(r.p("loginid"));
		JSONObject board = null;
		JSONArray boards = Store.list("boards");
		for (int i = 0; i < boards.length(); i++)
			if (boards.getJSONObject(i).getString("FBCode").equalsIgnoreCase(r.p("fbcode").trim()))
				board = boards.getJSONObject(i);
		if (board == null || board.getString("FreezeStatus").equals("Y"))
			throw new ApiServer.Fail(NO_SUCH_CODE);
		String memberId = account.getString("MemberID");
		if (AccountActions.isMember(board, memberId))
			throw new ApiServer.Fail(ALREADY_MEMBER);
		board.getJSONArray("Members").put(memberId);
		LiveBoardActions.notify(board.getString("FBID"), "joinFB", board.getString("FBID"), board.getString("FBName"), memberId,
				Collections.<JSONObject>emptyList());
		String thumbnails = AccountActions.thumbnailFolder(board);
		return obj("FBID", board.getString("FBID"), "FBName", board.getString("FBName"), "FBPath", thumbnails,
				"FBThumbnailPath", thumbnails + "family.jpg");
	}

	/** Records an invitation to the board, by one of its members, for an e-mail address. */
	private static JSONObject inviteFBMember(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		if (!AccountActions.isMember(board, r.p("invitor")))
			throw new ApiServer.Fail(AccountActions.NOT_IN_BOARD);
		if (!EMAIL.matcher(r.p("mail").trim()).matches())
			throw new ApiServer.Fail(EMAIL_ERROR);
		String language = r.headers.getFirst("Language");
		Store.list("invitations").put(obj("FBID", board.getString("FBID"), "Invitor", r.p("invitor"), "Email", r.p("mail").trim(),
				"Language", language == null ? "" : language, "CreateTime", System.currentTimeMillis() / 1000));
		return new JSONObject();
	}

	/** The admin takes a member, other than the admin, off the board. */
	private static JSONObject removeFBMember(ApiServer.Request r) throws Exception {
		JSONObject board = adminsBoard(r.p("fbid"), r.p("loginid"));
		JSONObject admin = AccountActions.account(r.p("loginid"));
		if (admin.getString("MemberID").equals(r.p("memberid")) || !leave(board, r.p("memberid")))
			throw new ApiServer.Fail(AccountActions.NOT_IN_BOARD);
		return new JSONObject();
	}

	/** Takes the member off the board; false when it was not on it. */
	private static boolean leave(JSONObject board, String memberId) throws JSONException {
		JSONArray members = board.getJSONArray("Members");
		for (int i = 0; i < members.length(); i++)
			if (members.getString(i).equals(memberId)) {
				members.remove(i);
				return true;
			}
		return false;
	}

	/**
	 * The account leaves the board; its admin first hands it to nextid, a member who is not
	 * virtual. BoardCount: the boards the account still belongs to.
	 */
	private static JSONObject quitFB(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		JSONObject account = AccountActions.account(r.p("loginid"));
		String memberId = account.getString("MemberID");
		if (!AccountActions.isMember(board, memberId))
			throw new ApiServer.Fail(AccountActions.NOT_IN_BOARD);
		if (board.getString("AdminLoginID").equals(account.getString("LoginID"))) {
			JSONObject next = Store.find("accounts", "LoginID", r.p("nextid"));
			if (next == null || next == account || next.getString("LoginType").equals("virtual")
					|| !AccountActions.isMember(board, next.getString("MemberID")))
				throw new ApiServer.Fail(NOT_ADMIN);
			board.put("AdminLoginID", next.getString("LoginID"));
		}
		leave(board, memberId);
		return obj("BoardCount", AccountActions.boardsOf(memberId).size());
	}

	/** The admin freezes the board: for all its members it is closed. */
	private static JSONObject freezeFB(ApiServer.Request r) throws Exception {
		adminsBoard(r.p("fbid"), r.p("loginid")).put("FreezeStatus", "Y");
		return new JSONObject();
	}

	private static JSONObject updateFBName(ApiServer.Request r) throws Exception {
		JSONObject board = adminsBoard(r.p("fbid"), r.p("loginid"));
		if (r.p("fbname").trim().isEmpty())
			throw new ApiServer.Fail(9999);
		board.put("FBName", r.p("fbname").trim());
		return new JSONObject();
	}

	/** A member without a login of its own, up to MAX_MEMBERS members a board. */
	private static JSONObject addVirtualMember(ApiServer.Request r) throws Exception {
		JSONObject board = AccountActions.board(r.p("fbid"));
		if (board.getJSONArray("Members").length() >= MAX_MEMBERS)
			throw new ApiServer.Fail(BOARD_FULL);
		String memberId;
		do
			memberId = Store.nextId("member");
		while (Store.find("accounts", "MemberID", memberId) != null);
		JSONObject account = obj("LoginID", "virtual" + memberId + "@" + board.getString("FBID") + ".members", "Password", "",
				"MemberID", memberId, "LoginType", "virtual", "NickName", r.p("nickname"), "Birthday", "", "Email", "",
				"IDcolor", "EE82EE", "TotalSpace", 0);
		Store.list("accounts").put(account);
		board.getJSONArray("Members").put(memberId);
		return obj("MemberID", memberId, "LoginID", account.getString("LoginID"), "IDpic", AccountActions.idPic(account));
	}

	/** Writes the QR code of the board whose picture folder the key is in, if it asks for one. */
	static boolean qrCode(String bucket, String key, File file) throws Exception {
		JSONObject board = null;
		synchronized (Store.class) {
			JSONArray boards = Store.list("boards");
			for (int i = 0; i < boards.length(); i++)
				if (key.equals(AccountActions.thumbnailFolder(boards.getJSONObject(i)) + "qrcode.jpg"))
					board = boards.getJSONObject(i);
		}
		if (board == null)
			return false;
		BitMatrix matrix = new QRCodeWriter().encode(board.getString("FBCode"), BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++)
			for (int y = 0; y < matrix.getHeight(); y++)
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
		file.getParentFile().mkdirs();
		return ImageIO.write(image, "jpg", file);
	}
}
