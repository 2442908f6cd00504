package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

import java.io.File;

/**
 * 碎片
 * 
 */
public class SquareTalkAPI extends AbsHttpAPI {

	/**
	 * 碎片的根节点名
	 */
	private static final String SQUARE_API_NAME = "talksquare";
	/**
	 * 赞
	 */
	private static final String ZAN_API_NAME = "follow";

	/**
	 * 评论
	 */
	private static final String COMMENT_API_NAME = "reply";

	public SquareTalkAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}

	// *****************************************************************************
	// 碎片
	// *****************************************************************************
	/**
	 * 碎片列表
	 * 
	 * @param type
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @return
	 * @throws RequestException
	 */
	public Object showSquareTalkSync(int type, long sinceId, long maxId, int count, int page) throws RequestException {
		String url = getActionPage(SQUARE_API_NAME, "pageView.action");
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		// pageNumber is fixed at 0, so only sinceId, maxId and count change between calls.
		params.put("pageNumber", 0);
		return requestSync(url, params, "GET");
	}

	/**
	 * 发表碎片
	 * 
	 * @param type
	 * @param content
	 * @param imgFiles
	 * @param listener
	 */
	public void releaseTalk(int type, String content, File[] imgFiles, RequestListener listener) {
		String url = getActionPage(SQUARE_API_NAME, "release.action");
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("content", content);
		// imgfiles is added only when files are given, so a text-only post carries no imgfiles
		// entry at all.
		if (imgFiles != null) {
			params.put("imgfiles", imgFiles);
		}
		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 赞 OR 取消赞
	 * 
	 * @param releaseId
	 * @param followType
	 * @param listener
	 */
	public void showZan(long releaseId, int followType, RequestListener listener) {
		// This is the same follow/submit.action as PraiseAPI.toggle but sent with GET. No
		// parameter here says whether to like or unlike; one call serves both.
		String url = getActionPage(ZAN_API_NAME, "submit.action");
		RequestParams params = new RequestParams();
		params.put("releaseId", releaseId);
		params.put("followType", followType);
		requestAsync(url, params, "GET", listener);
	}

	// *****************************************************************************
	// 评论
	// *****************************************************************************
	/**
	 * 根据碎片【id】获取评论列表
	 * 
	 * @param releaseId
	 * @param replyType
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @return
	 * @throws RequestException
	 */
	public Object showCommentSync(long releaseId, int replyType, long sinceId, long maxId, int count, int page) throws RequestException {
		// Comments are listed per releaseId and replyType. The same replyType key is used when
		// posting in releaseComment.
		String url = getActionPage(COMMENT_API_NAME, "viewReplys.action");
		RequestParams params = new RequestParams();
		params.put("releaseId", releaseId);
		params.put("replyType", replyType);
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", 0);
		return requestSync(url, params, "GET");
	}

	/**
	 * 发表评论
	 * 
	 * @param releaseId
	 * @param content
	 * @param replyType
	 * @param listener
	 */
	public void releaseComment(long releaseId, String content, int replyType, RequestListener listener) {
		String url = getActionPage(COMMENT_API_NAME, "addReply.action");
		RequestParams params = new RequestParams();
		params.put("releaseId", releaseId);
		params.put("content", content);
		params.put("replyType", replyType);
		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 删除碎片
	 * 
	 * @param releaseId
	 * @param listener
	 */
	public void deleteTalk(long releaseId, RequestListener listener) {
		String url = getActionPage(SQUARE_API_NAME, "delete.action");
		RequestParams params = new RequestParams();
		// Delete and report send the post as "id", while like and comment calls send it as
		// "releaseId". Keep each key as written.
		params.put("id", releaseId);
		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 举报碎片
	 * 
	 * @param releaseId
	 * @param reportType
	 * @param listener
	 */
	public void reportTalk(long releaseId, int reportType, RequestListener listener) {
		String url = getActionPage(SQUARE_API_NAME, "report.action");
		RequestParams params = new RequestParams();
		params.put("id", releaseId);
		params.put("reportType", reportType);
		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 获取我发表的评论
	 * 
	 * @param replyType
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @return
	 * @throws RequestException
	 */
	public Object showMyReplySync(int replyType, long sinceId, long maxId, int count, int page) throws RequestException {
		String url = getActionPage(COMMENT_API_NAME, "myReplys.action");
		RequestParams params = new RequestParams();
		params.put("replyType", replyType);
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", 0);
		return requestSync(url, params, "GET");
	}

	/**
	 * 查询个人的碎片信息
	 * 
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @return
	 * @throws RequestException
	 */
	public Object showMySquareTalkSync(long sinceId, long maxId, int count, int page) throws RequestException {
		// No owner id or type is sent, unlike showSquareTalkSync. Only the paging values go with
		// the request.
		String url = getActionPage(SQUARE_API_NAME, "italkSquares.action");
		RequestParams params = new RequestParams();
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", 0);
		return requestSync(url, params, "GET");
	}

}
