// Backend replacement: the app's Explore actions.
package com.dalreno.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * constellation/view, dailyEnglish/{view, dateView} and the magazine's news/page*View actions,
 * from data/constellations.json, english.json and magazines.json.
 */
final class ExploreApi {
	/**
	 * Binds the constellation, daily English and magazine actions to handlers that read their JSON
	 * through s.data on each request and reshape it into the app's fields. Magazine article lists
	 * filter the articles array with a predicate, page the matches by id through
	 * TeenAppServer.page, then map only that page. Nothing is kept between requests.
	 */
	static void register(TeenAppServer s) {
		s.on("constellation/view", r -> {
			JsonObject d = s.data("constellations.json").getAsJsonObject();
			String name = r.get("name", "");
			JsonObject sign = d.getAsJsonObject("signs").getAsJsonObject(name);
			// Gson's getAsJsonObject returns null for a name missing under signs, including the
			// default empty name, and that becomes PAGE_NOT_FOUND.
			if (sign == null)
				throw new TeenAppServer.ApiError(TeenAppServer.PAGE_NOT_FOUND, "没有这个星座");
			// The app shows title.substring(7, 12) and substring(12): the year, then month and day.
			Map<String, Object> c = new LinkedHashMap<>();
			// The name plus the four characters of 今日运势 reach index 7 only for a three-character
			// sign name, which those offsets rely on.
			c.put("title", name + "今日运势" + new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date()));
			// Each label's text is prefixed to the sign's field of the same key; a label key the
			// sign lacks makes sign.get return null and the request fail.
			for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("labels").entrySet())
				c.put(e.getKey(), e.getValue().getAsString() + sign.get(e.getKey()).getAsString());
			return c;
		});
		// An empty prefix matches every computed date, so view answers all sentences; dateView
		// keeps those whose date starts with displayDate, so a year-and-month prefix selects that
		// month.
		s.on("dailyEnglish/view", r -> english(s, ""));
		s.on("dailyEnglish/dateView", r -> english(s, r.get("displayDate", "")));

		s.on("news/pageCategoryView", r -> TeenAppServer.page(list(magazines(s), "categories"), r, c -> c.get("id").getAsLong()));
		s.on("news/pageTagsView", r -> TeenAppServer.page(list(magazines(s), "tags"), r, t -> t.get("id").getAsLong()));
		// A request without categoryId compares against 0, so only articles filed under category 0
		// match.
		s.on("news/pageMagazineView", r -> articles(s, r, a -> a.get("categoryId").getAsLong() == r.getLong("categoryId", 0)));
		// JsonPrimitive equality compares integral numbers by value, so a tag id 5 in the file
		// matches the long 5 from the request.
		s.on("news/pageTagNewsView", r -> articles(s, r, a -> a.getAsJsonArray("tagIds").contains(new com.google.gson.JsonPrimitive(r.getLong("tagId", 0)))));
		s.on("news/pageAuthorNewsView", r -> articles(s, r, a -> a.get("authorId").getAsLong() == r.getLong("authorId", 0)));
		s.on("news/pageAuthorView", r -> {
			JsonObject m = magazines(s);
			List<Map<String, Object>> authors = new ArrayList<>();
			for (JsonObject a : list(m, "authors")) {
				// article: how many articles the author has; smallText: the newest one's title
				int count = 0;
				String latest = "";
				// Articles come in file order, so count++ == 0 holds only on the author's first
				// match, whose title becomes latest; an author with no articles keeps 0 and an
				// empty smallText.
				for (JsonObject n : list(m, "articles"))
					if (n.get("authorId").equals(a.get("id")) && count++ == 0)
						latest = n.get("title").getAsString();
				Map<String, Object> j = new LinkedHashMap<>();
				j.put("id", a.get("id").getAsLong());
				j.put("name", a.get("name").getAsString());
				j.put("article", count);
				j.put("school", a.get("school").getAsString());
				j.put("image", a.get("image").getAsString());
				j.put("smallText", latest);
				authors.add(j);
			}
			return TeenAppServer.page(authors, r, j -> (Long) j.get("id"));
		});
	}

	/** The sentences whose date (today minus daysAgo, yyyy-MM-dd) starts with prefix, newest first. */
	static List<Map<String, Object>> english(TeenAppServer s, String prefix) {
		// Dates are computed from today at request time, so daysAgo 0 is today and 1 is yesterday;
		// the list keeps file order.
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonElement e : s.data("english.json").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			String date = LocalDate.now().minusDays(o.get("daysAgo").getAsLong()).toString();
			if (!date.startsWith(prefix))
				continue;
			Map<String, Object> j = new LinkedHashMap<>();
			j.put("chinese", o.get("chinese").getAsString());
			j.put("english", o.get("english").getAsString());
			j.put("displayDate", date);
			j.put("editorSay", o.get("editorSay").getAsString());
			j.put("voice", o.get("voice").getAsString());
			list.add(j);
		}
		return list;
	}

	static JsonObject magazines(TeenAppServer s) {
		return s.data("magazines.json").getAsJsonObject();
	}

	/** One array of magazines.json as objects, in file order (articles newest first). */
	static List<JsonObject> list(JsonObject m, String key) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : m.getAsJsonArray(key))
			l.add(e.getAsJsonObject());
		return l;
	}

	/** A page of the articles that match, each as {title, categoryName, newUrl}. */
	static Map<String, Object> articles(TeenAppServer s, TeenAppServer.Request r, Predicate<JsonObject> match) {
		JsonObject m = magazines(s);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject a : list(m, "articles"))
			if (match.test(a))
				found.add(a);
		// Paging runs on the raw articles first, so only the requested page is looked up and
		// reshaped below.
		Map<String, Object> page = TeenAppServer.page(found, r, a -> a.get("id").getAsLong());
		List<Map<String, Object>> content = new ArrayList<>();
		for (Object o : (List<?>) page.get("content")) {
			JsonObject a = (JsonObject) o;
			String category = "";
			// With no matching category id the name stays empty; with duplicate ids the last match
			// wins.
			for (JsonObject c : list(m, "categories"))
				if (c.get("id").equals(a.get("categoryId")))
					category = c.get("name").getAsString();
			String title = a.get("title").getAsString();
			Map<String, Object> j = new LinkedHashMap<>();
			j.put("title", title);
			j.put("categoryName", category);
			// The title is URL-encoded as UTF-8, spaces becoming plus signs, so the page receives
			// id and title as query parameters.
			j.put("newUrl", s.base + "static/magazine.html?id=" + a.get("id").getAsLong() + "&title=" + URLEncoder.encode(title, StandardCharsets.UTF_8));
			content.add(j);
		}
		page.put("content", content);
		return page;
	}
}
