// Backend replacement: the app's Feeds actions.
package com.dalreno.server;

import com.dalreno.server.TeenAppServer.ApiError;
import com.dalreno.server.TeenAppServer.Request;
import com.dalreno.server.TeenAppServer.Upload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * news/, activity/, activityMessage/ and follow/ actions. News, headlines, events and event
 * reminders come from data/news.json, newtop.json, events.json and event_messages.json; sign-ups,
 * read marks, thoughts and likes are kept in memory. The likes store also serves SquareApi's talks.
 */
final class FeedsApi {
	/**
	 * Serves news, headlines, events, reminders, thoughts and likes: register reads the four data
	 * files once, sorts news, headlines and events by id, largest first, and binds handlers that
	 * deep-copy each item before adding per-member fields. Sign-ups, read marks, thoughts and
	 * likes sit in static collections, shared by every server in the process until it ends.
	 * follow/submit toggles the likes map that likeCount and likeStatus read, and under type 1 it
	 * covers SquareApi talks. Anonymous requests get a null member and see counts without their
	 * own flags.
	 */
	static final int ALREADY_SIGNED_UP = 102006;
	/** An ended event takes no sign-ups (the app has no code for this). */
	static final int EVENT_ENDED = 102007;

	/** Likes: "followType:releaseId" -> ids of the members who like it (1 talk, 2 news, 3 event). */
	private static final Map<String, Set<String>> likes = new HashMap<>();
	/**
	 * Counts every follow/submit call; it only numbers that one answer.
	 */
	private static long likeSeq;
	/** Sign-ups: event id -> member id -> the form sent. */
	private static final Map<Long, Map<String, SignUp>> signUps = new HashMap<>();
	/** Read reminders: "memberId:eventId:index". */
	private static final Set<String> read = new HashSet<>();
	/** Thoughts on events, newest first. */
	private static final List<Thought> thoughts = new ArrayList<>();
	/**
	 * Thought ids start at 1 and also key the stored pictures.
	 */
	private static long thoughtSeq;

	/** The app's EventSignUpInfo. */
	static final class SignUp {
		String name, school, community, guardian, guardianMobile;
	}

	/** A member's thought on an event, answered as the app's Status. */
	static final class Thought {
		long id;
		String content;
		List<Map<String, Object>> picLinkList = new ArrayList<>();
		String releaseTime;
		/**
		 * Gson skips transient fields, so the event and author ids stay out of the answered
		 * Status.
		 */
		transient long activityId;
		transient String memberId;
	}

	/**
	 * Zero when nobody ever liked the item; a set emptied by unliking stays in the map and also
	 * gives zero.
	 */
	static int likeCount(int type, long id) {
		Set<String> l = likes.get(type + ":" + id);
		return l == null ? 0 : l.size();
	}

	static int likeStatus(Member m, int type, long id) {
		Set<String> l = likes.get(type + ":" + id);
		return m != null && l != null && l.contains(m.id()) ? 1 : 0;
	}

	static void register(TeenAppServer s) {
		List<JsonObject> news = newestFirst(s.data("news.json").getAsJsonArray());
		List<JsonObject> tops = newestFirst(s.data("newtop.json").getAsJsonArray());
		List<JsonObject> events = newestFirst(s.data("events.json").getAsJsonArray());
		JsonObject messages = s.data("event_messages.json").getAsJsonObject();

		s.on("news/pageView", r -> {
			// s.member gives null without a logged-in member; deepCopy keeps per-member fields out
			// of the shared news list.
			Member m = s.member(r);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject n : news)
				l.add(liked(n.deepCopy(), m, 2));
			return TeenAppServer.page(l, r, FeedsApi::id);
		});
		s.on("news/newTop", r -> {
			// type is the screen-width tier 1..3; each tier has its own picture
			int type = r.getInt("type", 1);
			// A tier outside 1..3, such as 0 or 5, falls back to 1; type 2 puts 2 in place of
			// {type} in topPic.
			String tier = String.valueOf(type < 1 || type > 3 ? 1 : type);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject n : tops) {
				JsonObject o = liked(n.deepCopy(), s.member(r), 2);
				o.addProperty("topPic", o.get("topPic").getAsString().replace("{type}", tier));
				l.add(o);
			}
			return l;
		});

		// events ("type" is accepted and does not filter)
		s.on("activity/pageView", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject e : events)
				l.add(event(s, e, s.member(r), messages));
			return TeenAppServer.page(l, r, FeedsApi::id);
		});
		s.on("activity/detail", r -> event(s, event(events, r.getLong("activityId", 0)), s.member(r), messages));
		s.on("activity/join", r -> {
			Member m = s.requireMember(r);
			JsonObject e = event(events, r.getLong("activityId", 0));
			// The end check comes first, so a member re-joining an ended event gets EVENT_ENDED,
			// not ALREADY_SIGNED_UP.
			if (ended(e))
				throw new ApiError(EVENT_ENDED, "活动已结束，不能报名");
			// Keyed by member id, so each member signs up at most once; its size is the joinCount
			// events report.
			Map<String, SignUp> su = signUps.computeIfAbsent(id(e), k -> new LinkedHashMap<>());
			if (su.containsKey(m.id()))
				throw new ApiError(ALREADY_SIGNED_UP, "您已报名该活动，请勿重复报名");
			SignUp u = new SignUp();
			u.name = r.get("name", "");
			u.school = r.get("school", "");
			u.community = r.get("community", "");
			u.guardian = r.get("guardian", "");
			u.guardianMobile = r.get("guardianMobile", "");
			su.put(m.id(), u);
			return u;
		});
		s.on("activity/myActivity", r -> {
			Member m = s.requireMember(r);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject e : events)
				if (joined(m, id(e)))
					l.add(event(s, e, m, messages));
			return TeenAppServer.page(l, r, FeedsApi::id);
		});

		// reminders of an event: listing marks them read for the asking member
		s.on("activityMessage/listView", r -> {
			Member m = s.member(r);
			long id = id(event(events, r.getLong("activityId", 0)));
			JsonArray msgs = messages(messages, id);
			List<JsonObject> l = new ArrayList<>();
			for (int i = 0; i < msgs.size(); i++) {
				JsonObject o = msgs.get(i).getAsJsonObject().deepCopy();
				String key = m == null ? null : m.id() + ":" + id + ":" + i;
				// Set.add returns false when the key already exists, so a member's first listing
				// shows 0 and marks the reminder, later listings show 1; anonymous requests always
				// see 0 and mark nothing.
				o.addProperty("readed", key != null && !read.add(key) ? 1 : 0);
				l.add(o);
			}
			return l;
		});
		s.on("activityMessage/messageCount", r -> {
			// Only joined events add their unread reminders; others add nothing.
			Member m = s.requireMember(r);
			int n = 0;
			for (JsonObject e : events)
				if (joined(m, id(e)))
					n += unread(m, id(e), messages);
			return n;
		});

		// the member's thoughts on an event, answered as Status objects
		s.on("activity/myThoughts", r -> {
			Member m = s.requireMember(r);
			long id = r.getLong("activityId", 0);
			List<Thought> l = new ArrayList<>();
			for (Thought t : thoughts)
				if (t.activityId == id && t.memberId.equals(m.id()))
					l.add(t);
			return TeenAppServer.page(l, r, t -> t.id);
		});
		s.on("activity/thought", r -> {
			Member m = s.requireMember(r);
			Thought t = new Thought();
			t.id = ++thoughtSeq;
			t.activityId = id(event(events, r.getLong("activityId", 0)));
			t.memberId = m.id();
			t.content = r.get("content", "");
			t.releaseTime = TeenAppServer.now();
			pictures(s, r, t);
			thoughts.add(0, t);
			return t;
		});
		s.on("activity/editThought", r -> {
			Member m = s.requireMember(r);
			long id = r.getLong("thoughtId", 0);
			// Only the asking member's own thought matches; a missing or foreign thoughtId falls
			// through to PAGE_NOT_FOUND.
			for (Thought t : thoughts)
				if (t.id == id && t.memberId.equals(m.id())) {
					// Content is always replaced, so an absent content becomes empty; pictures
					// change only when new imgfiles arrive, then all are replaced and numbered
					// again from 1.
					t.content = r.get("content", "");
					if (!r.files("imgfiles").isEmpty()) {
						t.picLinkList.clear();
						pictures(s, r, t);
					}
					return t;
				}
			throw new ApiError(TeenAppServer.PAGE_NOT_FOUND, "心得不存在");
		});

		// like or unlike a talk (1), a news item (2) or an event (3)
		s.on("follow/submit", r -> {
			Member m = s.requireMember(r);
			long id = r.getLong("releaseId", 0);
			int type = r.getInt("followType", 0);
			// Type 1 looks in SquareApi talks, 2 in news and headlines, 3 in events; any other
			// type is false and refused.
			boolean exists = type == 1 ? SquareApi.talk(id) != null
					: type == 2 ? find(news, id) != null || find(tops, id) != null
					: type == 3 && find(events, id) != null;
			if (!exists)
				throw new ApiError(TeenAppServer.PAGE_NOT_FOUND, "内容不存在");
			Set<String> l = likes.computeIfAbsent(type + ":" + id, k -> new LinkedHashSet<>());
			// remove succeeds when the member already liked it, which unlikes; otherwise the
			// member is added, so repeated calls toggle.
			if (!l.remove(m.id()))
				l.add(m.id());
			Map<String, Object> z = new LinkedHashMap<>();
			z.put("id", ++likeSeq);
			z.put("followStatus", l.contains(m.id()) ? 1 : 0);
			z.put("followNum", l.size());
			z.put("releaseId", id);
			z.put("followType", type);
			// the app reads memberId as an int
			z.put("memberId", m.id().matches("\\d{1,9}") ? Integer.valueOf(m.id()) : null);
			return z;
		});
	}

	private static List<JsonObject> newestFirst(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a)
			l.add(e.getAsJsonObject());
		// Larger ids first; List.sort is stable, so equal ids keep file order.
		l.sort((x, y) -> Long.compare(id(y), id(x)));
		return l;
	}

	private static long id(JsonObject o) {
		return o.get("id").getAsLong();
	}

	private static JsonObject find(List<JsonObject> l, long id) {
		for (JsonObject o : l)
			if (id(o) == id)
				return o;
		return null;
	}

	private static JsonObject event(List<JsonObject> events, long id) throws ApiError {
		JsonObject e = find(events, id);
		if (e == null)
			throw new ApiError(TeenAppServer.PAGE_NOT_FOUND, "活动不存在");
		return e;
	}

	private static JsonObject liked(JsonObject o, Member m, int type) {
		o.addProperty("follows", likeCount(type, id(o)));
		o.addProperty("followStatus", likeStatus(m, type, id(o)));
		return o;
	}

	private static boolean ended(JsonObject e) {
		// Compares endTimeStr as text with the first 16 characters of now, so both need one
		// fixed-width layout for text order to match time order; an end in the current minute
		// compares equal and is not yet ended.
		return e.get("endTimeStr").getAsString().compareTo(TeenAppServer.now().substring(0, 16)) < 0;
	}

	private static boolean joined(Member m, long id) {
		Map<String, SignUp> su = signUps.get(id);
		return m != null && su != null && su.containsKey(m.id());
	}

	private static JsonArray messages(JsonObject messages, long id) {
		JsonElement a = messages.get(String.valueOf(id));
		// An event with no entry in event_messages.json gets a fresh empty array: no reminders,
		// nothing unread.
		return a == null ? new JsonArray() : a.getAsJsonArray();
	}

	private static int unread(Member m, long id, JsonObject messages) {
		int n = 0;
		for (int i = 0; i < messages(messages, id).size(); i++)
			if (!read.contains(m.id() + ":" + id + ":" + i))
				n++;
		return n;
	}

	/** An event as the app's EventInfo for the asking member (null when anonymous). */
	private static JsonObject event(TeenAppServer s, JsonObject e, Member m, JsonObject messages) {
		long id = id(e);
		JsonObject o = liked(e.deepCopy(), m, 3);
		Map<String, SignUp> su = signUps.get(id);
		// activityStatus 1 means ended, 0 open; joinCount counts every member's sign-up.
		o.addProperty("activityStatus", ended(e) ? 1 : 0);
		o.addProperty("joinStatus", joined(m, id) ? 1 : 0);
		o.addProperty("joinCount", su == null ? 0 : su.size());
		// Only a joined member gets the sign-in QR link, unread and total reminder counts and
		// their thought count under thougtStatus.
		if (joined(m, id)) {
			o.addProperty("signQrcode", s.base + "static/qrcode.png?activityId=" + id + "&memberId=" + m.id());
			o.addProperty("messages", unread(m, id, messages));
			o.addProperty("sumMessage", messages(messages, id).size());
			int n = 0;
			for (Thought t : thoughts)
				if (t.activityId == id && t.memberId.equals(m.id()))
					n++;
			o.addProperty("thougtStatus", n);
		}
		return o;
	}

	private static void pictures(TeenAppServer s, Request r, Thought t) {
		List<Upload> files = r.files("imgfiles");
		// Pictures are numbered from 1 in upload order, with the thought id.
		for (int i = 0; i < files.size(); i++)
			t.picLinkList.add(s.storePicture(files.get(i), "thought", t.id, i + 1));
	}
}
