/*
 * Carries either a parsed page in data or the RequestException that stopped the load; isOK only
 * tests whether exception is null.
 */
package com.dalreno.loader;

import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;

public class NetworkRequestLoaderResult<D> implements LoaderResult {
	
	public WrapperList<D> data;
	
	public RequestException exception;

	@Override
	public boolean isOK() {
		return exception == null;
	}
}
