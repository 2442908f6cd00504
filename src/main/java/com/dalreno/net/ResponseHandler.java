package com.dalreno.net;

/**
 * The interface to handle response result string from server web api, the
 * result string generally be a JSON string.
 * 
 * @param <T>
 *            the type of returned object.
 */
public interface ResponseHandler<T> {

    /**
     * Handle response result string from server web api, the result string
     * generally be a JSON string.
     * 
     * @param resp
     *            the response result string from server web api, the result
     *            string generally be a JSON string.
     * @return the returned object.
     * @throws RequestException
     */
    T handleResponse(String resp) throws RequestException;
}
