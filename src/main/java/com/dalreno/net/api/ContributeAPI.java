/*
 * Wraps the sendteen submission endpoints: creating a submission with optional images, listing
 * submissions, reading one and deleting one. Create, timeline and show each come in an
 * asynchronous form that reports to a RequestListener and a Sync form that blocks the calling
 * thread, returns the result string and throws RequestException on a non-zero result code. The
 * paired forms build identical params, so a change to one should be mirrored in the other.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

import java.io.File;

/**
 * Status Contribute 投稿API
 *
 */
public class ContributeAPI extends AbsHttpAPI {

    private static final String API_NAME = "sendteen";

    public ContributeAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }

    /**
     * 投稿
     * @param content
     * @param picPaths
     * @param listener
     */
    public void create(String content, File[] picPaths, RequestListener listener) {
        String url = getActionPage(API_NAME, "release.action");
        RequestParams params = new RequestParams();
        // The title is always sent as an empty string; only the content is taken from the caller.
        params.put("title", "");
        params.put("content", content);
        // Images go under the single key imgfiles as a File array, and are left out entirely when
        // picPaths is null.
        if(picPaths != null)
            params.put("imgfiles", picPaths);
        requestAsync(url, params, HTTP_POST, listener);
    }
    /**
     * 投稿(同步)
     * @param content
     * @param picPaths
     * @return
     * @throws RequestException
     */
    public Object createSync(String content, File[] picPaths) throws RequestException{
        String url = getActionPage(API_NAME, "release.action");
        RequestParams params = new RequestParams();
        params.put("title", "");
        params.put("content", content);
        if(picPaths != null)
            params.put("imgfiles", picPaths);
        return requestSync(url, params, HTTP_POST);
    }


    /**
     * 投稿列表
     */
    public void timeline(long sinceId, long maxId, int count, int page, RequestListener listener) {
        // count travels as pageSize, while sinceId and maxId are passed through unchanged.
        String url = getActionPage(API_NAME, "papeView.action");
        RequestParams params = new RequestParams();
        params.put("sinceId", sinceId);
        params.put("maxId", maxId);
        params.put("pageSize", count);
        params.put("pageNumber", 0);
        requestAsync(url, params, HTTP_POST, listener);
    }

    /**
     * 投稿列表(同步)
     * @param sinceId
     * @param maxId
     * @param count
     * @param page
     * @return
     * @throws RequestException
     */
    public Object timelineSync(long sinceId, long maxId, int count, int page) throws RequestException {
        String url = getActionPage(API_NAME, "papeView.action");
        RequestParams params = new RequestParams();
        params.put("sinceId", sinceId);
        params.put("maxId", maxId);
        params.put("pageSize", count);
        params.put("pageNumber", 0);
        return requestSync(url, params, HTTP_POST);
    }


    /**
     * 获取投稿中的某条消息。
     */
    public void show(long id, RequestListener listener) {
        String url = getActionPage(API_NAME, "view.action");
        RequestParams params = new RequestParams();
        params.put("id", id);
        requestAsync(url, params, HTTP_POST, listener);
    }
    /**
     * 获取投稿中的某条消息。(同步)
     */
    public Object showSync(long id) throws RequestException {
        String url = getActionPage(API_NAME, "view.action");
        RequestParams params = new RequestParams();
        params.put("id", id);
        return requestSync(url, params, HTTP_POST);
    }

    /**
     * 删除投稿
     * @param listener
     *
     */
    public void delete(long id, RequestListener listener) {
        // Deletes by the same id that show reads, as an asynchronous POST.
        String url = getActionPage(API_NAME, "delete.action");
        RequestParams params = new RequestParams();
        params.put("id", id);
        requestAsync(url, params, HTTP_POST, listener);
    }
}
