/*
 * Wraps the news and activity endpoints: news lists and header images under news, activity lists,
 * sign-up, thoughts and details under activity, and message content and counts under
 * activityMessage. Each method builds its own RequestParams and goes through requestAsync, apart
 * from showNewsSync and showEventsSync, which block and return the result string or throw
 * RequestException. Paged lists share one shape: sinceId and maxId as given, count sent as
 * pageSize, and a fixed pageNumber.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

import java.io.File;

/**
 * 新闻和活动类
 * 
 *
 */
public class FeedsAPI extends AbsHttpAPI {

	/**
	 * Three resource names share one class; each method picks the one its URL goes under.
	 */
	private static final String NEWS_API_NAME = "news";
	private static final String ACTIVITY_API_NAME = "activity";
	private static final String ACTIVITY_MESSAGE_API_NAME = "activityMessage";

	public FeedsAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}

	/**
	 * 新闻首页图片信息
	 * 
	 * @param listener
	 */
	public void showNewsImages(int type, RequestListener listener) {
		String url = getActionPage(NEWS_API_NAME, "newTop.action");
		RequestParams params = new RequestParams();
		// type is forwarded as given; this class places no limits on its value.
		params.put("type", type);
		requestAsync(url, params, HTTP_GET, listener);
	}

	/**
	 * 新闻
	 * 
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @param listener
	 */
	public void showNews(long sinceId, long maxId, int count, int page,
			RequestListener listener) {
		// Same URL and fields as showNewsSync; the two differ only in delivery, listener versus
		// return value.
		String url = getActionPage(NEWS_API_NAME, "pageView.action");
		RequestParams params = new RequestParams();
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", 0);
		requestAsync(url, params, HTTP_POST, listener);
	}

	/**
	 * 新闻同步
	 * 
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @return
	 * @throws RequestException
	 */
	public Object showNewsSync(long sinceId, long maxId, int count, int page)
			throws RequestException {
		String url = getActionPage(NEWS_API_NAME, "pageView.action");
		RequestParams params = new RequestParams();
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", 0);
		return requestSync(url, params, HTTP_POST);
	}

	/**
	 * 活动首页
	 * 
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @param listener
	 */
	public void showEvents(long sinceId, long maxId, int count, int page,
			RequestListener listener) {
		// Unlike showEventsSync, no type field is sent here.
		String url = getActionPage(ACTIVITY_API_NAME, "pageView.action");
		RequestParams params = new RequestParams();
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", 0);
		requestAsync(url, params, HTTP_POST, listener);
	}
	
	/**
	 * type takes ActivityContract.TYPE_FRIENDS (0) or TYPE_VIEW (1).
	 */
	public Object showEventsSync(int type, long sinceId, long maxId, int count, int page) throws RequestException{
		// Blocks the calling thread until the response arrives; a non-zero result code surfaces as
		// RequestException.
		String url = getActionPage(ACTIVITY_API_NAME, "pageView.action");
		RequestParams params = new RequestParams();
		params.put("type", type);  //type = 0: 朋友  ，type = 1: 浏览更多 ;
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", 0);
		return requestSync(url, params, HTTP_POST);
	}

    /**
     * 我参与的活动
     *
     * @param sinceId
     * @param maxId
     * @param count
     * @param page
     * @param listener
     */
    public void showMyEvents(long sinceId, long maxId, int count, int page,
                             RequestListener listener) {
        // Lists the activities the logged-in member took part in, so it relies on the AuthToken
        // fields being appended.
        String url = getActionPage(ACTIVITY_API_NAME, "myActivity.action");
        RequestParams params = new RequestParams();
        params.put("sinceId", sinceId);
        params.put("maxId", maxId);
        params.put("pageSize", count);
        params.put("pageNumber", 0);
        requestAsync(url, params, HTTP_POST, listener);
    }

    /**
	 * 活动报名
	 * @param id
	 * @param listener
	 */
	public void joinEvent(long id, RequestListener listener) {
        // joinEvent and joinSignUp both post to join.action; this one sends only activityId, while
        // joinSignUp adds the applicant and guardian details.
        String url = getActionPage(ACTIVITY_API_NAME, "join.action");
        RequestParams params = new RequestParams();
        params.put("activityId", id);
        requestAsync(url, params, HTTP_POST, listener);
    }
	
	/**
	 * 心得
	 * @param id
	 * @param count
	 * @param page
	 * @param listener
	 */
	public void showExperiences(long id, long sinceId, long maxId, int count, int page, RequestListener listener) {
        // Pages through the thoughts posted for one activity; unlike the other paged lists in this
        // class it uses GET, and the id argument is sent as activityId.
        String url = getActionPage(ACTIVITY_API_NAME, "myThoughts.action");
        RequestParams params = new RequestParams();
        params.put("activityId", id);
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
        params.put("pageSize", count);
        params.put("pageNumber", 0);
        requestAsync(url, params, HTTP_GET, listener);
    }
    
    /**
	 * 活动发布、活动心得
	 * @param activityId
	 * @param content
	 * @param picPaths
	 * @param listener
	 */
    public void releaseEvent(long activityId, String content, File[] picPaths, RequestListener listener){
        // Posts a new thought for an activity; pictures go under imgfiles and are omitted when
        // picPaths is null.
        String url = getActionPage(ACTIVITY_API_NAME, "thought.action");
        RequestParams params = new RequestParams();
        params.put("activityId", activityId);
        params.put("content", content);
		if (picPaths != null)
			params.put("imgfiles", picPaths);
        requestAsync(url, params, HTTP_POST, listener);
    }

    /**
	 * 活动心得修改
	 * @param thoughtId
	 * @param content
	 * @param picPaths
	 * @param listener
	 */
	public void modifyEvent(long thoughtId, String content, File[] picPaths,
			RequestListener listener) {
		// Edits an existing thought, so it is keyed by thoughtId rather than activityId; a null
		// picPaths sends no imgfiles field.
		String url = getActionPage(ACTIVITY_API_NAME, "editThought.action");
		RequestParams params = new RequestParams();
		params.put("thoughtId", thoughtId);
		params.put("content", content);
		if (picPaths != null)
			params.put("imgfiles", picPaths);
		requestAsync(url, params, HTTP_POST, listener);
	}

    /**
	 * 提交活动报名
	 * @param activityId
	 * @param name
	 * @param school
	 * @param community
	 * @param guardian
	 * @param guardianMobile
	 * @param listener
	 */
    public void joinSignUp(long activityId, String name, String school, String community, String guardian, String guardianMobile, RequestListener listener){
        // Carries the same applicant fields as AuthenticationAPI's apply call, here tied to one
        // activity by activityId.
        String url = getActionPage(ACTIVITY_API_NAME, "join.action");
        RequestParams params = new RequestParams();
        params.put("activityId", activityId);
        params.put("name", name);
        params.put("school", school);
        params.put("community", community);
        params.put("guardian", guardian);
        params.put("guardianMobile", guardianMobile);
        requestAsync(url, params, HTTP_POST, listener);
    }

    /**
	 * 显示活动消息内容
	 * @param activityId
	 * @param listener
	 */
    public void showMessageContent(long activityId ,RequestListener listener){
        // GET under the activityMessage resource, scoped to one activity by activityId.
        String url = getActionPage(ACTIVITY_MESSAGE_API_NAME, "listView.action");
        RequestParams params = new RequestParams();
        params.put("activityId", activityId);
        requestAsync(url, params, HTTP_GET, listener);
    }

	/**
	 * 我参与的活动的消息数
	 * @param listener
	 */
    public void showMyEventMessageNum(RequestListener listener){
        String url = getActionPage(ACTIVITY_MESSAGE_API_NAME, "messageCount.action");
        // Empty params, so the only fields sent are the member fields appended from the token.
        RequestParams params = new RequestParams();
        requestAsync(url, params, HTTP_GET, listener);
    }

    public void showEventInfo(long activityId, RequestListener listener){
        // Single-activity lookup; the result string goes to the listener without being parsed by
        // this class.
        String url = getActionPage(ACTIVITY_API_NAME, "detail.action");
        RequestParams params = new RequestParams();
        params.put("activityId", activityId);
        requestAsync(url, params, HTTP_GET, listener);
    }
}
