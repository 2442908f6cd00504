/*
 * Sends a GET or POST built from RequestParams and parses the reply body through
 * DefaultResponseHandler. request picks the verb, invokeRequest rejects any status other than 200,
 * and failures in the HTTP library become RequestException with code -1. GET sends the params as
 * query arguments and refuses binary values. POST sends a plain form when no value is a Bitmap or
 * File; otherwise it sends a multipart body in which each Bitmap is PNG-encoded and each File is
 * attached under its own name.
 */
package com.dalreno.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.github.kevinsawicki.http.HttpRequest;
import com.github.kevinsawicki.http.HttpRequest.HttpRequestException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.Iterator;

public final class HttpUtils {

    public static ResponseResult request(Context context, String url, RequestParams params,
                                         String method) throws RequestException {
        String respString = invokeRequest(url, params, method);
        return new DefaultResponseHandler().handleResponse(respString);
    }

    private static String invokeRequest(String url, RequestParams params, String method)
            throws RequestException {
        try {
            HttpRequest request;
            // The comparison is exact and case-sensitive, so "get" or "Post" fall through to the
            // unsupported branch.
            if ("GET".equals(method)) {
                request = invokeGetRequest(url, params);
            } else if ("POST".equals(method)) {
                request = invokePostRequest(url, params);
            } else {
                // UnsupportedOperationException is not a RequestException and is not caught below,
                // so it escapes unchecked.
                throw new UnsupportedOperationException("unsupported http method...");
            }
            // code() runs the exchange and reads the status. Any other status, including other 2xx
            // codes such as 201, becomes a RequestException that carries that status.
            int retCode = request.code();
            if (retCode != HttpURLConnection.HTTP_OK)
                throw new RequestException(retCode);
            return request.body();
        } catch (HttpRequestException e) {
            // HttpRequestException wraps I/O failures from the library. Here they all map to code
            // -1, which keeps them apart from real HTTP statuses.
            throw new RequestException(-1, e.getMessage());
        }
    }

    private static HttpRequest invokeGetRequest(String url, RequestParams params)
            throws HttpRequestException {
        // Binary values cannot go into a query string, so a GET with a Bitmap or File is refused
        // with IllegalArgumentException.
        if (params.hasBinaryData())
            throw new IllegalArgumentException();
        // The true flag makes the library URL-encode each parameter into the query.
        return HttpRequest.get(url, params.getAll(), true);
    }

    @SuppressWarnings("rawtypes")
    private static HttpRequest invokePostRequest(String url, RequestParams params)
            throws HttpRequestException {
        HttpRequest request = HttpRequest.post(url);
        // In multipart mode each key becomes its own part, in map insertion order, and an array
        // value adds one part per element under the same key.
        if (params.hasBinaryData()) {
            Iterator iter = params.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next().toString();
                Object value = params.get(key);
                if (value instanceof Bitmap) {
                    part(request, key, (Bitmap) value);
                } else if (value instanceof Bitmap[]) {
                    Bitmap[] bitmaps = (Bitmap[]) value;
                    if (bitmaps != null) {
                        for (Bitmap bmp : bitmaps) {
                            part(request, key, bmp);
                        }
                    }
                } else if (value instanceof File) {
                    part(request, key, (File) value);
                } else if (value instanceof File[]) {
                    File[] files = (File[]) value;
                    if (files != null) {
                        for (File file : files) {
                            part(request, key, file);
                        }
                    }
                } else {
                    // A null value goes out empty, as a form sends it.
                    request.part(key, value == null ? "" : value.toString());
                }

            }
        } else {
            // With no binary values the whole map is sent as a URL-encoded form body.
            request.form(params.getAll());
        }
        return request;
    }

    private static void part(HttpRequest request, String key, Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        // Every bitmap part is named avatar.png and sent with no content type, whatever key it
        // uses. The quality value 100 has no effect, because PNG is lossless.
        request.part(key, "avatar.png", null, new ByteArrayInputStream(outputStream.toByteArray()));
    }


    private static void part(HttpRequest request, String key, File file) {
        // The file's own name is sent as the part's filename.
        request.part(key, file.getName(), file);
    }

}
