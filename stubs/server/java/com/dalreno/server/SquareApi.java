// Backend replacement: the app's Square actions.
package com.dalreno.server;

import com.dalreno.server.TeenAppServer.ApiError;
import com.dalreno.server.TeenAppServer.Upload;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * talksquare/ and reply/ actions. Talks (boards 0 and 1) and their replies are kept in memory,
 * seeded from data/talks.json (posted by the members of data/members.json); likes are FeedsApi's
 * (followType 1). Poster names and avatars are read from the member each time.
 */
final class SquareApi {
	/** A talk or a reply, by its poster. */
	static class Post {
		long id;
		String memberId, createDate, content;
	}

	static final class Talk extends Post {
		int type;
		List<Map<String, Object>> pics = new ArrayList<>();
	}

	static final class Reply extends Post {
		long releaseId;
		int replyType;
	}

	/** Newest first. */
	private static final List<Talk> talks = new ArrayList<>();
	private static final List<Reply> replies = new ArrayList<>();
	private static final List<Map<String, Object>> reports = new ArrayList<>();
	private static long talkSeq, replySeq;

	static Talk talk(long id) {
		for (Talk t : talks)
			if (t.id == id)
				return t;
		return null;
	}

	static void register(TeenAppServer s) {
		seed(s);
		s.on("talksquare/pageView", r -> {
			int type = r.getInt("type", 0);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Talk t : talks)
				if (t.type == type)
					l.add(view(s, t, s.member(r)));
			return TeenAppServer.page(l, r, v -> (Long) v.get("id"));
		});
		s.on("talksquare/release", r -> {
			Member m = s.requireMember(r);
			Talk t = new Talk();
			t.id = ++talkSeq;
			t.type = r.getInt("type", 0);
			post(t, m, r.get("content", ""));
			List<Upload> files = r.files("imgfiles");
			for (int i = 0; i < files.size(); i++)
				t.pics.add(s.storePicture(files.get(i), "talk", t.id, i + 1));
			talks.add(0, t);
			Map<String, Object> v = new LinkedHashMap<>();
			v.put("id", t.id);
			v.put("content", t.content);
			v.put("picLinkList", t.pics);
			return v;
		});
		s.on("talksquare/delete", r -> {
			Member m = s.requireMember(r);
			Talk t = talk(r.getLong("id", 0));
			if (t == null || !t.memberId.equals(m.id()))
				throw new ApiError(TeenAppServer.PAGE_NOT_FOUND, "说说不存在或不是您发表的");
			talks.remove(t);
			replies.removeIf(x -> x.replyType == 1 && x.releaseId == t.id);
			return TeenAppServer.NO_RESULT;
		});
		s.on("talksquare/report", r -> {
			Member m = s.requireMember(r);
			Talk t = talk(r.getLong("id", 0));
			if (t == null)
				throw new ApiError(TeenAppServer.PAGE_NOT_FOUND, "说说不存在");
			Map<String, Object> rep = new LinkedHashMap<>();
			rep.put("id", t.id);
			rep.put("reportType", r.getInt("reportType", 0));
			rep.put("memberId", m.id());
			rep.put("createDate", TeenAppServer.now());
			reports.add(rep);
			return TeenAppServer.NO_RESULT;
		});
		// talks the member posted or replied to
		s.on("talksquare/italkSquares", r -> {
			Member m = s.requireMember(r);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Talk t : talks)
				if (t.memberId.equals(m.id()) || replies.stream().anyMatch(x -> x.replyType == 1 && x.releaseId == t.id && x.memberId.equals(m.id())))
					l.add(view(s, t, m));
			return TeenAppServer.page(l, r, v -> (Long) v.get("id"));
		});

		s.on("reply/viewReplys", r -> {
			long id = r.getLong("releaseId", 0);
			int type = r.getInt("replyType", 1);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Reply x : replies)
				if (x.releaseId == id && x.replyType == type) {
					Member p = s.members.get(x.memberId);
					Map<String, Object> v = new LinkedHashMap<>();
					v.put("id", x.id);
					v.put("headPortrait", p.headPortrait);
					v.put("nickName", p.nickName);
					v.put("createDate", x.createDate);
					v.put("content", x.content);
					l.add(v);
				}
			return TeenAppServer.page(l, r, v -> (Long) v.get("id"));
		});
		// answers the commented talk with its new replyNum
		s.on("reply/addReply", r -> {
			Member m = s.requireMember(r);
			Talk t = talk(r.getLong("releaseId", 0));
			if (t == null)
				throw new ApiError(TeenAppServer.PAGE_NOT_FOUND, "说说不存在");
			Reply x = new Reply();
			x.id = ++replySeq;
			x.releaseId = t.id;
			x.replyType = r.getInt("replyType", 1);
			post(x, m, r.get("content", ""));
			replies.add(0, x);
			return view(s, t, m);
		});
		s.on("reply/myReplys", r -> {
			Member m = s.requireMember(r);
			int type = r.getInt("replyType", 1);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Reply x : replies)
				if (x.memberId.equals(m.id()) && x.replyType == type && talk(x.releaseId) != null) {
					Map<String, Object> v = new LinkedHashMap<>();
					v.put("id", x.id);
					v.put("createDate", x.createDate);
					v.put("content", x.content);
					v.put("talksquare", talk(x.releaseId).content);
					l.add(v);
				}
			return TeenAppServer.page(l, r, v -> (Long) v.get("id"));
		});
	}

	private static void post(Post p, Member m, String content) {
		p.memberId = m.id();
		p.createDate = TeenAppServer.now();
		p.content = content;
	}

	/** A talk as the app's SquareTalkInfo for the asking member (null when anonymous). */
	private static Map<String, Object> view(TeenAppServer s, Talk t, Member asker) {
		Member p = s.members.get(t.memberId);
		int n = 0;
		for (Reply x : replies)
			if (x.replyType == 1 && x.releaseId == t.id)
				n++;
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("id", t.id);
		v.put("memberId", t.memberId);
		v.put("nickName", p.nickName);
		v.put("headPortrait", p.headPortrait);
		v.put("createDate", t.createDate);
		v.put("content", t.content);
		v.put("followNum", FeedsApi.likeCount(1, t.id));
		v.put("followStatus", FeedsApi.likeStatus(asker, 1, t.id));
		v.put("replyNum", n);
		v.put("picLinkList", t.pics);
		return v;
	}

	/** Loads data/talks.json (oldest first); a poster is named by the member's mobile. */
	private static void seed(TeenAppServer s) {
		for (JsonElement e : s.data("talks.json").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Talk t = new Talk();
			t.id = ++talkSeq;
			t.type = o.get("type").getAsInt();
			seedPost(s, o, t);
			if (o.has("pics"))
				for (JsonElement pic : o.getAsJsonArray("pics")) {
					String name = pic.getAsString();
					try {
						byte[] data = Files.readAllBytes(new File(s.dataDir, "static/" + name).toPath());
						t.pics.add(s.storePicture(new Upload(name, data), "talk", t.id, t.pics.size() + 1));
					} catch (IOException ex) {
						throw new IllegalStateException(ex);
					}
				}
			talks.add(0, t);
			if (o.has("replies"))
				for (JsonElement re : o.getAsJsonArray("replies")) {
					Reply x = new Reply();
					x.id = ++replySeq;
					x.releaseId = t.id;
					x.replyType = 1;
					seedPost(s, re.getAsJsonObject(), x);
					replies.add(0, x);
				}
		}
	}

	private static void seedPost(TeenAppServer s, JsonObject o, Post p) {
		String mobile = o.get("mobile").getAsString();
		for (Member m : s.members.values())
			if (mobile.equals(m.mobile))
				p.memberId = m.id();
		if (p.memberId == null)
			throw new IllegalStateException("talks.json: no member with mobile " + mobile);
		p.createDate = o.get("createDate").getAsString();
		p.content = o.get("content").getAsString();
	}
}
