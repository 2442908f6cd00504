// Backend replacement: the app's Contribute actions.
package com.dalreno.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * sendteen/{release, papeView, view, delete}: a member's contributions, kept in memory. A new one
 * is sent (status 0); read back, it has the state and reply that data/contributions.json gives for
 * its order of sending (the member's 1st, 2nd, ... contribution, cycling through the file).
 */
final class ContributeApi {
	static final class Contribution {
		long id;
		String memberId;
		int order;
		String content;
		String releaseTime;
		List<Map<String, Object>> picLinkList = new ArrayList<>();
	}

	static void register(TeenAppServer s) {
		List<Contribution> all = new ArrayList<>(); // newest first
		Map<String, Integer> sent = new HashMap<>(); // contributions sent per member
		long[] seq = {0};
		s.on("sendteen/release", r -> {
			Member m = s.requireMember(r);
			Contribution c = new Contribution();
			c.id = ++seq[0];
			c.memberId = m.id();
			c.order = sent.merge(m.id(), 1, Integer::sum);
			c.content = r.get("content", "");
			c.releaseTime = TeenAppServer.now();
			for (TeenAppServer.Upload u : r.files("imgfiles"))
				c.picLinkList.add(s.storePicture(u, "contribution", c.id, c.picLinkList.size() + 1));
			all.add(0, c);
			return json(c, 0, "");
		});
		s.on("sendteen/papeView", r -> {
			Member m = s.requireMember(r);
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Contribution c : all)
				if (c.memberId.equals(m.id()))
					mine.add(read(s, c));
			return TeenAppServer.page(mine, r, j -> (Long) j.get("id"));
		});
		s.on("sendteen/view", r -> read(s, find(all, s.requireMember(r), r)));
		s.on("sendteen/delete", r -> {
			all.remove(find(all, s.requireMember(r), r));
			return TeenAppServer.NO_RESULT;
		});
	}

	static Contribution find(List<Contribution> all, Member m, TeenAppServer.Request r) throws TeenAppServer.ApiError {
		long id = r.getLong("id", 0);
		for (Contribution c : all)
			if (c.id == id && c.memberId.equals(m.id()))
				return c;
		throw new TeenAppServer.ApiError(TeenAppServer.PAGE_NOT_FOUND, "投稿不存在");
	}

	/** The contribution in the state the editors have brought it to. */
	static Map<String, Object> read(TeenAppServer s, Contribution c) {
		JsonArray states = s.data("contributions.json").getAsJsonArray();
		JsonObject st = states.get((c.order - 1) % states.size()).getAsJsonObject();
		return json(c, st.get("status").getAsInt(), st.get("reply").getAsString());
	}

	/** As the app's ContributeStatus. */
	static Map<String, Object> json(Contribution c, int status, String reply) {
		Map<String, Object> j = new LinkedHashMap<>();
		j.put("id", c.id);
		j.put("content", c.content);
		j.put("picLinkList", c.picLinkList);
		j.put("releaseTime", c.releaseTime);
		j.put("status", status);
		j.put("reply", reply);
		j.put("isReply", String.valueOf(!reply.isEmpty()));
		return j;
	}
}
