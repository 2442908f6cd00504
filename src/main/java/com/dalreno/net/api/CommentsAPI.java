/*
 * Reads and writes comments on a released item under the reply resource: show pages through
 * existing replies, create adds a top-level comment and reply answers another member's comment.
 * replyType and releaseId identify the commented item in all three calls, and each request is an
 * asynchronous POST.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * Comments 评论API
 *
 */
public class CommentsAPI extends AbsHttpAPI {

    private static final String API_NAME = "reply";

    public CommentsAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }

    public void show(int replyType, long releaseId, long sinceId, long maxId, int count, int page, RequestListener listener) {
        String url = getActionPage(API_NAME, "viewReplys.action");
        RequestParams params = new RequestParams();
        params.put("replyType", replyType);
        params.put("releaseId", releaseId);
        params.put("sinceId", sinceId);
        params.put("maxId", maxId);
        // The count argument travels as pageSize.
        params.put("pageSize", count);
        params.put("pageNumber", 0);
        requestAsync(url, params, HTTP_POST, listener);
    }

    public void create(int replyType, long releaseId, String content, RequestListener listener) {
        String url = getActionPage(API_NAME, "addReply.action");
        RequestParams params = new RequestParams();
        params.put("replyType", replyType);
        params.put("releaseId", releaseId);
        params.put("content", content);
        requestAsync(url, params, HTTP_POST, listener);
    }

    /**
     * id is sent as replyId, and toReplyMemberCode names the member being answered, alongside the
     * same replyType and releaseId that create sends.
     */
    public void reply(int replyType, long releaseId, long id, String content, String toReplyMemberCode, RequestListener listener) {
        String url = getActionPage(API_NAME, "toReply.action");
        RequestParams params = new RequestParams();
        params.put("replyType", replyType);
        params.put("releaseId", releaseId);
        params.put("replyId", id);
        params.put("content", content);
        params.put("toReplyMemberCode", toReplyMemberCode);
        requestAsync(url, params, HTTP_POST, listener);
    }


}
