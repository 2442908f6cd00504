// Backend replacement: the account actions (login/, register/, pagerboy/, friends/, member/).
package com.dalreno.server;

import com.dalreno.server.TeenAppServer.ApiError;
import com.dalreno.server.TeenAppServer.Request;
import com.dalreno.server.TeenAppServer.Upload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Members log in with mobile and password; SMS codes are printed on the console. Seed members come
 * from data/members.json, the paper-boy years and seeded states from data/pagerboy.json.
 */
final class AccountApi {
	static final int INVALID_VERIFICATION_CODE = 101004, ACCOUNT_EXISTED = 102001, INVALID_USER_PASSWORD = 102004, ALREADY_SIGNED_UP = 102006;

	/** A code sent to a mobile for one purpose ("register" or "find"). */
	static class Sms {
		String mobile, code, purpose;
	}

	final TeenAppServer s;
	final SecureRandom random = new SecureRandom();
	/** Codes by token. */
	final Map<String, Sms> codes = new HashMap<>();
	/** The recommender's mobile by memberId. */
	final Map<String, String> recommends = new HashMap<>();
	/** memberId by "type:uid" of a third-party sign-in. */
	final Map<String, String> thirdIds = new HashMap<>();
	/** Paper-boy years by id; per memberId the status by year id, and the forms sent. */
	final Map<String, JsonObject> years = new LinkedHashMap<>();
	final Map<String, Map<String, Integer>> states = new HashMap<>();
	final Map<String, Map<String, String>> applications = new HashMap<>();
	int lastId;

	static void register(TeenAppServer s) {
		AccountApi a = new AccountApi(s);
		s.on("register/getSmsVerifyCode", r -> a.sendCode(r, "register", false));
		s.on("register/getVerifyCode", r -> a.sendCode(r, "find", true));
		s.on("register/submit", a::submit);
		s.on("login/submit", a::login);
		s.on("register/third", a::third);
		s.on("register/findPassword", a::findPassword);
		s.on("register/editPassword", a::editPassword);
		s.on("register/editMember", a::editMember);
		s.on("pagerboy/list", a::years);
		s.on("pagerboy/apply", a::apply);
		s.on("friends/matchAddress", a::matchAddress);
		s.on("member/iRecommend", a::recommended);
	}

	AccountApi(TeenAppServer s) {
		this.s = s;
		for (JsonElement e : s.data("members.json").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Member m = TeenAppServer.GSON.fromJson(o, Member.class);
			m.accessToken.memberCode = m.memberCode;
			m.accessToken.memberId = o.get("memberId").getAsString();
			m.password = o.get("password").getAsString();
			if (o.has("recommend"))
				recommends.put(m.id(), o.get("recommend").getAsString());
			s.members.put(m.id(), m);
			lastId = Math.max(lastId, Integer.parseInt(m.id()));
		}
		JsonObject pb = s.data("pagerboy.json").getAsJsonObject();
		for (JsonElement e : pb.getAsJsonArray("years"))
			years.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
		for (Map.Entry<String, JsonElement> e : pb.getAsJsonObject("states").entrySet()) {
			Map<String, Integer> mine = new HashMap<>();
			for (Map.Entry<String, JsonElement> y : e.getValue().getAsJsonObject().entrySet())
				mine.put(y.getKey(), y.getValue().getAsInt());
			states.put(e.getKey(), mine);
		}
	}

	Member byMobile(String mobile) {
		for (Member m : s.members.values())
			if (mobile.equals(m.mobile))
				return m;
		return null;
	}

	/** A member as the app's User: without its accessToken. */
	static JsonObject user(Member m) {
		JsonObject o = TeenAppServer.GSON.toJsonTree(m).getAsJsonObject();
		o.remove("accessToken");
		return o;
	}

	Member create(String mobile, String password, String nickName) {
		Member m = new Member();
		m.accessToken.memberId = String.valueOf(++lastId);
		m.memberCode = m.accessToken.memberCode = String.format("TA%04d", lastId);
		m.mobile = mobile;
		m.password = password;
		m.nickName = nickName;
		// "" rather than null: the app keeps a previous user's stored value for a null
		m.userName = m.schoolName = m.birthday = "";
		s.members.put(m.id(), m);
		return m;
	}

	/** The uploaded headPortrait's URL, else the old one. */
	String portrait(Request r, String old) {
		List<Upload> l = r.files("headPortrait");
		return l.isEmpty() || l.get(0).data.length == 0 ? old : s.store(l.get(0).fileName, l.get(0).data);
	}

	/** "yyyy-MM-dd" (as the app sends it) as "yyyy-MM-dd HH:mm:ss", else the old value. */
	static String birthday(String birth, String old) {
		return birth != null && birth.matches("\\d{4}-\\d{2}-\\d{2}.*") ? birth.substring(0, 10) + " 00:00:00" : old;
	}

	/** register/getSmsVerifyCode (mobile not registered) and register/getVerifyCode (registered): {token}. */
	Object sendCode(Request r, String purpose, boolean registered) throws ApiError {
		String mobile = r.get("mobile", "");
		if (byMobile(mobile) != null && !registered)
			throw new ApiError(ACCOUNT_EXISTED, "该手机号已注册");
		if (byMobile(mobile) == null && registered)
			throw new ApiError(INVALID_USER_PASSWORD, "该手机号未注册");
		Sms v = new Sms();
		v.mobile = mobile;
		v.purpose = purpose;
		v.code = String.format("%06d", random.nextInt(1000000));
		String token = UUID.randomUUID().toString();
		codes.put(token, v);
		System.out.println("SMS to " + mobile + ": " + v.code);
		Map<String, String> result = new LinkedHashMap<>();
		result.put("token", token);
		return result;
	}

	/** Refuses unless token, mobile and verifyCode match a code sent for purpose; uses it up. */
	void useCode(Request r, String purpose) throws ApiError {
		Sms v = codes.get(r.get("token", ""));
		if (v == null || !v.purpose.equals(purpose) || !v.mobile.equals(r.get("mobile")) || !v.code.equals(r.get("verifyCode", "").trim()))
			throw new ApiError(INVALID_VERIFICATION_CODE, "验证码错误");
		codes.remove(r.get("token"));
	}

	/** register/submit: creates the member and answers it as UserEx (which logs the app in). */
	Object submit(Request r) throws ApiError {
		String mobile = r.get("mobile", "");
		if (byMobile(mobile) != null)
			throw new ApiError(ACCOUNT_EXISTED, "该手机号已注册");
		useCode(r, "register");
		Member m = create(mobile, r.get("password", ""), r.get("nickName", ""));
		m.headPortrait = portrait(r, "");
		m.birthday = birthday(r.get("birth"), "");
		if (!r.get("recommend", "").isEmpty())
			recommends.put(m.id(), r.get("recommend"));
		return m;
	}

	/** login/submit: mobile + password → UserEx. */
	Object login(Request r) throws ApiError {
		Member m = byMobile(r.get("mobile", ""));
		if (m == null || !r.get("password", "").equals(m.password))
			throw new ApiError(INVALID_USER_PASSWORD, "手机号或密码错误");
		return m;
	}

	/**
	 * register/third: the member bound to (type, uid), made on first use with a generated password.
	 * Its mobile is its memberCode, the account name the app stores, so login/submit takes it too.
	 * Answers UserEx plus "password".
	 */
	Object third(Request r) {
		String key = r.getInt("type", 0) + ":" + r.get("uid", "");
		Member m = s.members.get(thirdIds.get(key));
		if (m == null) {
			m = create(null, String.format("%08d", random.nextInt(100000000)), r.get("nickname", r.get("nickName", "")));
			m.mobile = m.memberCode;
			m.headPortrait = portrait(r, "");
			thirdIds.put(key, m.id());
		}
		JsonObject o = TeenAppServer.GSON.toJsonTree(m).getAsJsonObject();
		o.addProperty("password", m.password);
		return o;
	}

	/** register/findPassword: mobile, newPassword, verifyCode, token → UserEx. */
	Object findPassword(Request r) throws ApiError {
		useCode(r, "find");
		Member m = byMobile(r.get("mobile"));
		m.password = r.get("newPassword", "");
		return m;
	}

	/** register/editPassword: oldPassword must match. */
	Object editPassword(Request r) throws ApiError {
		Member m = s.requireMember(r);
		if (!r.get("oldPassword", "").equals(m.password))
			throw new ApiError(INVALID_USER_PASSWORD, "原密码错误");
		m.password = r.get("newPassword", "");
		return user(m);
	}

	/** register/editMember: stores the fields sent; an empty or absent one keeps the stored value. */
	Object editMember(Request r) throws ApiError {
		Member m = s.requireMember(r);
		m.nickName = r.get("nickName", m.nickName);
		m.userName = r.get("userName", m.userName);
		m.schoolName = r.get("schoolName", m.schoolName);
		m.birthday = birthday(r.get("birth"), m.birthday);
		m.headPortrait = portrait(r, m.headPortrait);
		return user(m);
	}

	/** pagerboy/list: [{id, year, status}], status 0 certified, 1 under review, 2 rejected, 3 not applied. */
	Object years(Request r) throws ApiError {
		Map<String, Integer> mine = states.getOrDefault(s.requireMember(r).id(), new HashMap<String, Integer>());
		JsonArray list = new JsonArray();
		for (JsonObject y : years.values()) {
			JsonObject o = y.deepCopy();
			o.addProperty("status", mine.getOrDefault(y.get("id").getAsString(), 3));
			list.add(o);
		}
		return list;
	}

	/** pagerboy/apply: stores the form; the year becomes 1 (under review). Answers the form. */
	Object apply(Request r) throws ApiError {
		Member m = s.requireMember(r);
		String id = r.get("paperBoyHistoryId", "");
		if (!years.containsKey(id))
			throw new ApiError(TeenAppServer.PAGE_NOT_FOUND, "没有这一年的认证");
		Map<String, Integer> mine = states.computeIfAbsent(m.id(), k -> new HashMap<String, Integer>());
		if (mine.getOrDefault(id, 3) < 2)
			throw new ApiError(ALREADY_SIGNED_UP, "已申请过这一年的认证");
		Map<String, String> form = new LinkedHashMap<>();
		for (String k : new String[] {"paperBoyHistoryId", "name", "school", "community", "guardian", "guardianMobile"})
			form.put(k, r.get(k, ""));
		applications.put(m.id() + ":" + id, form);
		mine.put(id, 1);
		return form;
	}

	/** friends/matchAddress: the registered members among the comma-joined addressList, as User. */
	Object matchAddress(Request r) {
		Set<String> numbers = new HashSet<>(Arrays.asList(r.get("addressList", "").split(",")));
		JsonArray list = new JsonArray();
		for (Member m : s.members.values())
			if (numbers.contains(m.mobile))
				list.add(user(m));
		return list;
	}

	/** member/iRecommend: [{nickName, mobile, headPortrait}] of the members who named this mobile. */
	Object recommended(Request r) {
		JsonArray list = new JsonArray();
		for (Member m : s.members.values()) {
			if (!r.get("mobile", "").equals(recommends.get(m.id())))
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("nickName", m.nickName);
			o.addProperty("mobile", m.mobile);
			o.addProperty("headPortrait", m.headPortrait);
			list.add(o);
		}
		return list;
	}
}
