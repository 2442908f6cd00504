/*
 * Reads, posts and deletes timeline entries in one of three scopes: friends, class or school. Each
 * public method turns its int category into a Category through getTargetCategory.
 * getTargetActionUrl then joins that category's apiName with the action name, so one method body
 * serves all three scopes. The text-only and single-bitmap update overloads funnel into the array
 * overloads.
 */
package com.dalreno.net.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

import java.io.File;

public class StatusesAPI extends AbsHttpAPI {

	public StatusesAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}

	/**
	 * 按时间先后顺序排序
	 * 
	 * @param targetId
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @param listener
	 */
	public void timelines(int _category, String targetId, long sinceId, long maxId, int count, int page, RequestListener listener) {

		// An unknown category throws IllegalArgumentException here, before any URL or request is
		// built.
		Category category = getTargetCategory(_category);

		String url = getTargetActionUrl(category, "pageView.action");
		RequestParams params = new RequestParams();
		// The key that carries targetId depends on the scope. For example, CATEGORY_CLASS sends it
		// as "classId" and CATEGORY_FRIENDS as "memberCode".
		params.put(category.paramName, targetId);
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", page);

		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 默认page=1
	 */
	public void timelines(int _category, String targetId, long sinceId, long maxId, int count, RequestListener listener) {
		// Delegates with page fixed at 1.
		timelines(_category, targetId, sinceId, maxId, count, 1, listener);
	}

	/**
	 * 发表缉思
	 * 
	 * @param content
	 *            内容
	 */
	public void update(int _category, String content, Bitmap bmp, RequestListener listener) {
		// Wraps the bitmap in a one-element array that is never null, so "imgfiles" is always
		// added, even when bmp itself is null.
		update(_category, content, new Bitmap[] { bmp }, listener);
	}

	public void update(int _category, String content, Bitmap[] bmps, RequestListener listener) {
		String url = getTargetActionUrl(getTargetCategory(_category), "release.action");
		RequestParams params = new RequestParams();
		params.put("content", content);
		if (bmps != null) {
			params.put("imgfiles", bmps);
		}

		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 发表缉思
	 * 
	 * @param content
	 *            内容
	 */
	public void update(int _category, String content, RequestListener listener) {
		// The cast picks the File[] overload; a bare null would be ambiguous between the Bitmap[]
		// and File[] overloads and not compile. With null files only the content is sent.
		update(_category, content, (File[]) null, listener);
	}

	/**
	 * 批量上传
	 * 
	 * @param imgFiles
	 */
	public void update(int _category, String content, File[] imgFiles, RequestListener listener) {
		String url = getTargetActionUrl(getTargetCategory(_category), "release.action");
		RequestParams params = new RequestParams();
		params.put("content", content);
		if (imgFiles != null) {
			params.put("imgfiles", imgFiles);
		}

		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 删除緝思
	 * 
	 * @param id
	 * @param listener
	 */
	public void destroy(int _category, int id, RequestListener listener) {
		String url = getTargetActionUrl(getTargetCategory(_category), "delete.action");
		RequestParams params = new RequestParams();
		// The id is sent as "releaseId" to the scope's delete action.
		params.put("releaseId", id);
		requestAsync(url, params, "POST", listener);
	}

	public static final int CATEGORY_FRIENDS = 0;

	public static final int CATEGORY_CLASS = 1;

	public static final int CATEGORY_SCHOOL = 2;

	/**
	 * Each constant pairs the parameter name for the target id with the path segment used in URLs.
	 */
	enum Category {
		FRIENDS("memberCode", "friendsRelease"), CLASS("classId", "classRelease"), SCHOOL("schoolId", "schoolRelease");

		public String paramName;
		public String apiName;

		Category(String paramName, String apiName) {
			this.paramName = paramName;
			this.apiName = apiName;
		}
	}

	/**
	 * Maps the public CATEGORY_* ints 0, 1 and 2 to Category values; any other int is rejected.
	 */
	private static Category getTargetCategory(int category) {
		Category c;
		switch (category) {
		case CATEGORY_FRIENDS:
			c = Category.FRIENDS;
			break;
		case CATEGORY_CLASS:
			c = Category.CLASS;
			break;
		case CATEGORY_SCHOOL:
			c = Category.SCHOOL;
			break;
		default:
			throw new IllegalArgumentException("category is invalid...");
		}
		return c;
	}

	private static String getTargetActionUrl(Category c, String targetAction) {
		// Builds the address from API_ROOT rather than getActionPage. For example, SCHOOL with
		// "delete.action" gives API_ROOT + "/schoolRelease/delete.action".
		StringBuilder url = new StringBuilder(API_ROOT);
		url.append("/").append(c.apiName);
		url.append("/").append(targetAction);
		return url.toString();
	}
}
