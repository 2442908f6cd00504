/*
 * Base for the app's HTTP endpoint wrappers. Subclasses build a URL with getActionPage, fill a
 * RequestParams, and pass both to requestAsync or requestSync. Both paths add the member fields
 * from the optional AuthToken and end in invokeRequest, which turns a non-zero result code into a
 * RequestException. The async path runs that call in a RequestTask and reports to a
 * RequestListener instead of returning or throwing.
 */
package com.dalreno.net.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalreno.Constants;
import com.dalreno.account.AuthToken;
import com.dalreno.net.HttpUtils;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;
import com.dalreno.net.ResponseResult;

/**
 * 基础网络请求类
 *
 */
public abstract class AbsHttpAPI {

    private static final String TAG = AbsHttpAPI.class.getSimpleName();

    public static final String HTTP_POST = "POST";
    public static final String HTTP_GET = "GET";

    private Context context;
    private AuthToken accessToken;

    /**
     * Every endpoint URL starts here; the host part comes from Constants.WebServerAddr.
     */
    static final String API_ROOT = Constants.WebServerAddr + "/teenAppServer";

    public AbsHttpAPI(Context context) {
        this(context, null);
    }

    public AbsHttpAPI(Context context, AuthToken accessToken) {
        // Keeps the application context rather than the caller's, so a pending RequestTask holds
        // no reference to an Activity.
        this.context = context.getApplicationContext();
        this.accessToken = accessToken;
    }

    protected void requestAsync(String url, RequestParams params, String httpMethod, RequestListener listener) {
        // A null params is replaced by an empty one so the token fields still have somewhere to
        // go.
        if (params == null) {
            params = new RequestParams();
        }

        this.appendTokenParams(params);
        new RequestTask(this.context, url, params, httpMethod, listener).execute();
    }

    protected Object requestSync(String url, RequestParams params, String httpMethod) throws RequestException {
        if (params == null) {
            params = new RequestParams();
        }

        this.appendTokenParams(params);
        return invokeRequest(this.context, url, params, httpMethod);
    }

    /**
     * Writes memberCode and memberId into the caller's own params object; with no AuthToken the
     * request goes out without them, as for login or password recovery.
     */
    private void appendTokenParams(RequestParams params) {
        if (this.accessToken != null) {
            params.put("memberCode", this.accessToken.getMemberCode());
            params.put("memberId", this.accessToken.getMemberId());
        }

    }

    private static String invokeRequest(Context context, String url, RequestParams params, String httpMethod) throws RequestException {
        ResponseResult responseResult = HttpUtils.request(context, url, params, httpMethod);
        // Any result code other than 0 counts as failure, and its code and message are carried in
        // the exception.
        if (responseResult.getResultCode() != 0)
            throw new RequestException(responseResult.getResultCode(), responseResult.getResultMessage());
        else {
            return responseResult.getResult();
        }
    }

    /**
     * Joins API_ROOT, apiName and actionPage with slashes, skipping any part that is null or
     * empty; for example ("news", "pageView.action") gives API_ROOT + "/news/pageView.action", and
     * (null, "x") gives API_ROOT + "/x".
     */
    protected static String getActionPage(String apiName, String actionPage) {
        StringBuilder builder = new StringBuilder(API_ROOT);
        if (!TextUtils.isEmpty(apiName)) {
            builder.append("/").append(apiName);
        }
        if (!TextUtils.isEmpty(actionPage)) {
            builder.append("/").append(actionPage);
        }
        return builder.toString();
    }

    private static class RequestTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String url;
        private RequestParams params;
        private String method;
        private RequestListener listener;

        private RequestTask(Context context, String url, RequestParams params, String method, RequestListener listener) {
            this.context = context;
            this.url = url;
            this.params = params;
            this.method = method;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            try {
                String response = invokeRequest(this.context, this.url, this.params, this.method);
                this.listener.onComplete(response);
            } catch (RequestException e) {
                this.listener.onException(e);
            }

            return null;
        }
    }
}
