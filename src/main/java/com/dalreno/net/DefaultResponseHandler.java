/*
 * Parses a server reply, given as a JSON object string, into a ResponseResult. It copies
 * resultCode, resultMessage and result when they are present; a missing key leaves that field at
 * its default.
 */
package com.dalreno.net;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultResponseHandler implements ResponseHandler<ResponseResult> {

    private static final String ERROR_CODE = "resultCode";
    private static final String ERROR_MESSAGE = "resultMessage";
    private static final String RESULT_DATA = "result";

    @Override
    public ResponseResult handleResponse(String resp) throws RequestException {
        try {
            ResponseResult result = new ResponseResult();
            JSONObject json = new JSONObject(resp);
            if (json.has(ERROR_CODE))
                result.setResultCode(json.getInt(ERROR_CODE));
            if (json.has(ERROR_MESSAGE))
                result.setResultMessage(json.getString(ERROR_MESSAGE));
            // getString turns a nested object or array into its JSON text, so result can hold raw
            // JSON for a later parse.
            if (json.has(RESULT_DATA))
                result.setResult(json.getString(RESULT_DATA));
            return result;
        } catch (JSONException e) {
            throw new RequestException(0, e.getMessage());
        }
    }
}
