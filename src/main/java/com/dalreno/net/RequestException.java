/*
 * Signals a failed network request. It carries an error code and an optional description, both
 * handed to TeenException.
 */
package com.dalreno.net;

import com.dalreno.TeenException;

public class RequestException extends TeenException {

    /**
     * Leaves the description null when only a code is known, such as an HTTP status.
     */
    public RequestException(int errorCode) {
        this(errorCode, null);
    }

    public RequestException(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }
}
