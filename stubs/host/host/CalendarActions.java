/*
 * Part of the replacement API server: the board's calendar. Events (in Store's "events" list) may
 * repeat; each occurrence of a repeating event has the id <EventID>_<its start>, and deleting or
 * editing one occurrence leaves it out of the series (the event's own key Skipped). To-dos are this
 * part's own list "todos": FBID, TodoID, Task, DueDate (epoch s, 0 for none), Notify, Checked
 * ("0" open, "1" done), Creator, Attendees [MemberID], AllFamily (Y/N), DeletedTime. Events and
 * to-dos share one id counter, as the app's alarms key both by id. The lists, day counters and
 * alarm lists are computed from them; range "1" shows the whole board, "0" only what the member
 * made, attends or shares with the whole family.
 */
package host;

import static host.ApiServer.counted;
import static host.ApiServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class CalendarActions {
	static final int NO_ITEM = 9999;
	private static final long DAY = 86400;

	static void register(Map<String, ApiServer.Action> actions) {
		actions.put("getCalendarList", r -> obj("getCalendarListRsp",
				counted(new JSONObject(), "totalCount", "CalendarList", "Calendar", calendarList(r))));
		actions.put("CalendarCounter", CalendarActions::counter);
		actions.put("getAlarmClockList", CalendarActions::alarmClockList);
		actions.put("getEvent", CalendarActions::getEvent);
		actions.put("addEvent", CalendarActions::addEvent);
		actions.put("editEvent", CalendarActions::editEvent);
		actions.put("delEvent", CalendarActions::delEvent);
		actions.put("getTodoList", CalendarActions::todoList);
		actions.put("getTodo", CalendarActions::getTodo);
		actions.put("addTodo", CalendarActions::addTodo);
		actions.put("editTodo", CalendarActions::editTodo);
		actions.put("delTodo", CalendarActions::delTodo);
	}

	/** Seconds before the start that each notify code ("10".."80") rings; "00" rings never. */
	static long notifyOffset(String code) {
		switch (code) {
		case "20": return 300;
		case "30": return 900;
		case "40": return 1800;
		case "50": return 3600;
		case "60": return 7200;
		case "70": return DAY;
		case "80": return 2 * DAY;
		default: return 0;
		}
	}

	private static String notificationTime(String notify, long start) {
		return notify.equals("00") || start == 0 ? "0" : String.valueOf(start - notifyOffset(notify));
	}

	/** The board's items of that list (not deleted) that the member sees in that range. */
	private static List<JSONObject> items(String list, ApiServer.Request r) throws Exception {
		AccountActions.board(r.p("fbid"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray all = Store.list(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			if (item.getString("FBID").equals(r.p("fbid")) && !item.has("DeletedTime")
					&& (r.p("range").equals("1") || LiveBoardActions.sees(item, r.p("memberid"))))
				items.add(item);
		}
		return items;
	}

	/**
	 * The starts of the event's occurrences that overlap from..to: the event itself, or for a
	 * repeating one each day, weekday, week, two weeks, month or year after it up to RepeatEnd.
	 */
	static List<Long> occurrences(JSONObject event, long from, long to) throws JSONException {
		List<Long> starts = new ArrayList<Long>();
		long length = event.getLong("End") - event.getLong("Start");
		String repeat = event.getString("Repeat");
		long end = event.optString("RepeatEnd").isEmpty() ? Long.MAX_VALUE : Long.parseLong(event.getString("RepeatEnd"));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(event.getLong("Start") * 1000);
		for (int n = 0; n < 20000; n++) {
			long start = c.getTimeInMillis() / 1000;
			if (start > to || start > end)
				break;
			if (start + length >= from && !contains(event.optJSONArray("Skipped"), String.valueOf(start)))
				starts.add(start);
			if (!step(c, repeat, event.getLong("Start"), n + 1))
				break;
		}
		return starts;
	}

	/** Moves c to the n-th occurrence after first; false when the event does not repeat. */
	private static boolean step(Calendar c, String repeat, long first, int n) {
		switch (repeat) {
		case "10": c.add(Calendar.DAY_OF_MONTH, 1); return true;
		case "20":
			do
				c.add(Calendar.DAY_OF_MONTH, 1);
			while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
			return true;
		case "30": c.add(Calendar.DAY_OF_MONTH, 7); return true;
		case "40": c.add(Calendar.DAY_OF_MONTH, 14); return true;
		case "50": case "60":
			c.setTimeInMillis(first * 1000);
			c.add(repeat.equals("50") ? Calendar.MONTH : Calendar.YEAR, n);
			return true;
		default: return false;
		}
	}

	private static String occurrenceId(JSONObject event, long start) throws JSONException {
		return event.getString("Repeat").equals("00") ? event.getString("EventID") : event.getString("EventID") + "_" + start;
	}

	/** One entry of the calendar: an event occurrence or a to-do, with its start and end. */
	private static final class Entry {
		final JSONObject item;
		final String id;
		final long start, end;

		Entry(JSONObject item, String id, long start, long end) {
			this.item = item;
			this.id = id;
			this.start = start;
			this.end = end;
		}

		boolean isTodo() {
			return item.has("TodoID");
		}
	}

	/** The occurrences and due to-dos of sdate..edate that the member sees, by time. */
	private static List<Entry> entries(ApiServer.Request r, long from, long to) throws Exception {
		List<Entry> entries = new ArrayList<Entry>();
		for (JSONObject event : items("events", r))
			for (long start : occurrences(event, from, to))
				entries.add(new Entry(event, occurrenceId(event, start), start, start + event.getLong("End") - event.getLong("Start")));
		for (JSONObject todo : items("todos", r)) {
			long due = todo.getLong("DueDate");
			if (due != 0 && due >= from && due <= to)
				entries.add(new Entry(todo, todo.getString("TodoID"), due, due));
		}
		entries.sort((a, b) -> Long.compare(a.start, b.start));
		return entries;
	}

	private static JSONArray calendarList(ApiServer.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (Entry e : entries(r, Long.parseLong(r.p("sdate")), Long.parseLong(r.p("edate")))) {
			JSONObject creator = LiveBoardActions.member(e.item.getString("Creator"));
			JSONArray colours = new JSONArray();
			for (JSONObject attendee : attendees(e.item))
				colours.put(obj("AttendeesIDcolor", attendee.getString("IDcolor")));
			list.put(obj("Type", e.isTodo() ? "T" : "E", "IDcolor", creator.getString("IDcolor"), "IDpic", idPic(creator),
					"NickName", creator.getString("NickName"), "ID", e.id, "Title", title(e.item),
					"Location", e.item.optString("Location"), "Checked", e.item.optString("Checked"),
					"ListTime", String.valueOf(e.start), "EndTime", String.valueOf(e.end),
					"ListTimeTSM", String.valueOf(e.start), "EndTimeTSM", String.valueOf(e.end), "IsBirthday", "N",
					"NotificationTime", notificationTime(e.item.getString("Notify"), e.start),
					"IsAllFamily", e.item.getString("AllFamily"), "Attendees", colours));
		}
		return list;
	}

	private static String title(JSONObject item) throws JSONException {
		return item.has("TodoID") ? item.getString("Task") : item.getString("Title");
	}

	private static String idPic(JSONObject account) throws JSONException {
		return account.getString("LoginID").isEmpty() ? "" : AccountActions.idPic(account);
	}

	/** The accounts of the item's attendees. */
	private static List<JSONObject> attendees(JSONObject item) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray ids = item.getJSONArray("Attendees");
		for (int i = 0; i < ids.length(); i++)
			list.add(LiveBoardActions.member(ids.getString(i)));
		return list;
	}

	/** How many entries each day of sdate..edate has, for the days that have any. */
	private static JSONObject counter(ApiServer.Request r) throws Exception {
		long from = Long.parseLong(r.p("sdate")), to = Long.parseLong(r.p("edate"));
		TreeMap<String, Integer> days = new TreeMap<String, Integer>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (Entry e : entries(r, from, to)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Math.max(e.start, from) * 1000);
			while (c.getTimeInMillis() / 1000 <= Math.min(e.end, to)) {
				days.merge(day.format(c.getTime()), 1, Integer::sum);
				c.add(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> d : days.entrySet())
			list.put(obj("Summary", String.valueOf(d.getValue()), "Date", d.getKey()));
		return obj("getCalendarListRsp", counted(new JSONObject(), "ReturnCount", "CalendarList", "Calendar", list));
	}

	/** The entries whose notification falls in sdate..edate, with what the alarm shows. */
	private static JSONObject alarmClockList(ApiServer.Request r) throws Exception {
		long from = Long.parseLong(r.p("sdate")), to = Long.parseLong(r.p("edate"));
		JSONArray list = new JSONArray();
		for (Entry e : entries(r, from, to + 2 * DAY)) {
			String notify = e.item.getString("Notify");
			long time = e.start - notifyOffset(notify);
			if (notify.equals("00") || time < from || time > to)
				continue;
			JSONObject creator = LiveBoardActions.member(e.item.getString("Creator"));
			JSONArray attendees = new JSONArray();
			for (JSONObject a : attendees(e.item))
				attendees.put(obj("Attendees_MemberID", a.getString("MemberID"), "Attendees_LoginID", a.getString("LoginID"),
						"Attendees_IDcolor", a.getString("IDcolor"), "Attendees_NickName", a.getString("NickName"),
						"IsAttendees", "Y", "Attendees_IDpic", idPic(a)));
			list.put(obj("Type", e.isTodo() ? "T" : "E", "IDcolor", creator.getString("IDcolor"), "IDpic", idPic(creator),
					"NickName", creator.getString("NickName"), "ID", e.id, "Title", title(e.item),
					"Location", e.item.optString("Location"), "Checked", e.item.optString("Checked"),
					"ListTime", String.valueOf(e.start), "EndTime", String.valueOf(e.end), "NotificationTime", String.valueOf(time),
					"IsBirthday", "N", "RepeatFrequency", e.item.optString("Repeat", "00"), "RepeatEnd", e.item.optString("RepeatEnd"),
					"NotificationType", notify, "AllDay", e.item.optString("Allday", "N"), "Attendees", attendees));
		}
		return obj("getCalendarListRsp", counted(new JSONObject(), "totalCount", "CalendarList", "Calendar", list));
	}

	/** The board's members, each marked Y if the item has them as attendee. */
	private static JSONObject attendeesList(JSONObject rsp, JSONObject item) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray members = AccountActions.board(item.getString("FBID")).getJSONArray("Members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = LiveBoardActions.member(members.getString(i));
			list.put(obj("MemberID", m.getString("MemberID"), "LoginID", m.getString("LoginID"), "NickName", m.getString("NickName"),
					"IsAttendees", contains(item.getJSONArray("Attendees"), m.getString("MemberID")) ? "Y" : "N", "IDcolor", m.getString("IDcolor"),
					"IDpic", idPic(m)));
		}
		return counted(rsp, "totalCount", "AttendeesList", "Attendees", list);
	}

	/** The item of that list and id on the board; NO_ITEM when there is none. */
	private static JSONObject item(String list, String key, String id, String fbid) throws Exception {
		JSONObject item = Store.find(list, key, id);
		if (item == null || !item.getString("FBID").equals(fbid) || item.has("DeletedTime"))
			throw new ApiServer.Fail(NO_ITEM);
		return item;
	}

	/** The event an occurrence id names, and the occurrence's start (the event's own if none). */
	private static Object[] occurrence(ApiServer.Request r) throws Exception {
		String[] id = r.p("eventid").split("_");
		JSONObject event = item("events", "EventID", id[0], r.p("fbid"));
		return new Object[] { event, id.length > 1 ? Long.parseLong(id[1]) : event.getLong("Start") };
	}

	private static JSONObject getEvent(ApiServer.Request r) throws Exception {
		Object[] o = occurrence(r);
		JSONObject e = (JSONObject) o[0];
		long start = (Long) o[1], end = start + e.getLong("End") - e.getLong("Start");
		JSONObject rsp = obj("Title", e.getString("Title"), "Location", e.getString("Location"), "Start", String.valueOf(start),
				"End", String.valueOf(end), "Repeat", e.getString("Repeat"), "RepeatEnd", e.getString("RepeatEnd"),
				"Notify", e.getString("Notify"), "NotificationTime", notificationTime(e.getString("Notify"), start),
				"CreatedUser", e.getString("Creator"), "Allday", e.getString("Allday"), "AllFamily", e.getString("AllFamily"));
		return obj("getEventRsp", attendeesList(rsp, e));
	}

	/** An event's fields as the app sends them to addEvent and editEvent. */
	private static JSONObject eventFields(JSONObject e, ApiServer.Request r) throws Exception {
		long start, end;
		try {
			start = Long.parseLong(r.p("start"));
			end = Long.parseLong(r.p("end"));
		} catch (NumberFormatException x) {
			throw new ApiServer.Fail(NO_ITEM);
		}
		return e.put("Title", r.p("title")).put("Location", r.p("location")).put("Start", start).put("End", end)
				.put("Repeat", r.p("repeat").isEmpty() ? "00" : r.p("repeat")).put("RepeatEnd", r.p("repeatend"))
				.put("Notify", r.p("notify").isEmpty() ? "00" : r.p("notify")).put("Attendees", ids(r.p("attendees")))
				.put("Allday", r.p("allday")).put("AllFamily", r.p("allfamily"));
	}

	private static JSONArray ids(String list) {
		JSONArray ids = new JSONArray();
		for (String id : list.split(","))
			if (!id.isEmpty())
				ids.put(id);
		return ids;
	}

	private static JSONObject addEvent(ApiServer.Request r) throws Exception {
		AccountActions.board(r.p("fbid"));
		JSONObject e = eventFields(obj("FBID", r.p("fbid"), "EventID", Store.nextId("calendar"), "Creator", r.p("creator")), r);
		Store.list("events").put(e);
		LiveBoardActions.notify(r.p("fbid"), "addEvent", e.getString("EventID"), e.getString("Title"), r.p("creator"),
				Collections.emptyList()).put("StartTime", e.getLong("Start")).put("EndTime", e.getLong("End"));
		return obj("EventID", e.getInt("EventID"));
	}

	/**
	 * edittype 2 changes the whole series (moved by as much as the occurrence was); 1 changes only
	 * the occurrence, which leaves the series as an event of its own.
	 */
	private static JSONObject editEvent(ApiServer.Request r) throws Exception {
		Object[] o = occurrence(r);
		JSONObject e = (JSONObject) o[0];
		long occurrence = (Long) o[1];
		if (r.p("edittype").equals("1") && !e.getString("Repeat").equals("00")) {
			skip(e, occurrence);
			JSONObject single = eventFields(obj("FBID", e.getString("FBID"), "EventID", Store.nextId("calendar"),
					"Creator", e.getString("Creator")), r).put("Repeat", "00").put("RepeatEnd", "");
			Store.list("events").put(single);
			return new JSONObject();
		}
		long first = e.getLong("Start");
		eventFields(e, r);
		long length = e.getLong("End") - e.getLong("Start");
		e.put("Start", first + e.getLong("Start") - occurrence).put("End", first + e.getLong("Start") - occurrence + length);
		return new JSONObject();
	}

	private static void skip(JSONObject event, long occurrence) throws JSONException {
		if (!event.has("Skipped"))
			event.put("Skipped", new JSONArray());
		event.getJSONArray("Skipped").put(occurrence);
	}

	/** deltype 1 deletes the occurrence, 2 it and those after it, 3 the whole series. */
	private static JSONObject delEvent(ApiServer.Request r) throws Exception {
		Object[] o = occurrence(r);
		JSONObject e = (JSONObject) o[0];
		long occurrence = (Long) o[1];
		boolean first = occurrence == e.getLong("Start") || e.getString("Repeat").equals("00");
		if (r.p("deltype").equals("1") && !e.getString("Repeat").equals("00"))
			skip(e, occurrence);
		else if (r.p("deltype").equals("2") && !first)
			e.put("RepeatEnd", String.valueOf(occurrence - 1));
		else
			e.put("DeletedTime", System.currentTimeMillis() / 1000);
		return new JSONObject();
	}

	private static JSONObject todoList(ApiServer.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject t : items("todos", r)) {
			JSONArray colours = new JSONArray();
			for (JSONObject attendee : attendees(t))
				colours.put(obj("AttendeesIDcolor", attendee.getString("IDcolor")));
			list.put(obj("TodoID", t.getString("TodoID"), "Checked", t.getString("Checked"),
					"IDcolor", LiveBoardActions.member(t.getString("Creator")).getString("IDcolor"), "Task", t.getString("Task"),
					"DueDate", String.valueOf(t.getLong("DueDate")),
					"NotificationTime", notificationTime(t.getString("Notify"), t.getLong("DueDate")),
					"IsAllFamily", t.getString("AllFamily"), "Attendees", colours));
		}
		return obj("getTodoListRsp", counted(new JSONObject(), "totalCount", "TodoList", "Todo", list));
	}

	private static JSONObject getTodo(ApiServer.Request r) throws Exception {
		JSONObject t = item("todos", "TodoID", r.p("todoid"), r.p("fbid"));
		JSONObject rsp = obj("Task", t.getString("Task"), "DueDate", String.valueOf(t.getLong("DueDate")),
				"Notify", t.getString("Notify"), "NotificationTime", notificationTime(t.getString("Notify"), t.getLong("DueDate")),
				"Checked", t.getString("Checked"), "AllFamily", t.getString("AllFamily"));
		return obj("getTodoRsp", attendeesList(rsp, t));
	}

	private static long due(String duedate) {
		return duedate.isEmpty() ? 0 : Long.parseLong(duedate);
	}

	private static JSONObject addTodo(ApiServer.Request r) throws Exception {
		AccountActions.board(r.p("fbid"));
		JSONObject t = obj("FBID", r.p("fbid"), "TodoID", Store.nextId("calendar"), "Task", r.p("task"),
				"DueDate", due(r.p("duedate")), "Notify", r.p("notify").isEmpty() ? "00" : r.p("notify"), "Checked", "0",
				"Creator", r.p("creator"), "Attendees", ids(r.p("attendees")), "AllFamily", r.p("allfamily"));
		Store.list("todos").put(t);
		LiveBoardActions.notify(r.p("fbid"), "addTodo", t.getString("TodoID"), t.getString("Task"), r.p("creator"),
				Collections.emptyList()).put("DueDate", t.getLong("DueDate"));
		return obj("TodoID", t.getInt("TodoID"));
	}

	/** Changes what was sent: only checked (0 open, 1 done, 2 deleted) in the check-only form. */
	private static JSONObject editTodo(ApiServer.Request r) throws Exception {
		JSONObject t = item("todos", "TodoID", r.p("todoid"), r.p("fbid"));
		if (r.params.containsKey("task"))
			t.put("Task", r.p("task")).put("DueDate", due(r.p("duedate"))).put("Attendees", ids(r.p("attendees")));
		if (r.params.containsKey("notify"))
			t.put("Notify", r.p("notify").isEmpty() ? "00" : r.p("notify"));
		if (!r.p("allfamily").isEmpty())
			t.put("AllFamily", r.p("allfamily"));
		if (r.p("checked").equals("2"))
			t.put("DeletedTime", System.currentTimeMillis() / 1000);
		else if (!r.p("checked").isEmpty())
			t.put("Checked", r.p("checked"));
		return new JSONObject();
	}

	private static JSONObject delTodo(ApiServer.Request r) throws Exception {
		item("todos", "TodoID", r.p("todoid"), r.p("fbid")).put("DeletedTime", System.currentTimeMillis() / 1000);
		return new JSONObject();
	}

	private static boolean contains(JSONArray list, String value) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++)
			if (list.getString(i).equals(value))
				return true;
		return false;
	}
}
