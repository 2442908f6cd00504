/*
 * Carries a row limit and an optional offset through a content URI as query parameters.
 * appendLimitParameters writes them for a client, and parseLimitString, called from
 * AbstractProvider.query, turns them back into the LIMIT string that SQLiteQueryBuilder takes.
 */
package com.dalreno.provider;

import android.net.Uri;
import android.text.TextUtils;

public class ContentUriUtils {
	/**
	 * params[0] is the limit and params[1] the offset; further values are ignored, and an empty
	 * params returns the URI unchanged.
	 */
	public static Uri appendLimitParameters(Uri containerUri, String ... params) {
		Uri newUri = containerUri;
		if (params.length > 0) {
			Uri.Builder ub = containerUri.buildUpon();
			ub.appendQueryParameter(BaseColumnsEx.QUERY_PARAM_LIMIT, params[0]);
			if (params.length > 1) {
				ub.appendQueryParameter(BaseColumnsEx.QUERY_PARAM_OFFSET, params[1]);
			}
			
			newUri = ub.build();
		}
		
		return newUri;
	}
	
	public static String parseLimitString(Uri uri) {
		String limit = null;
		String limitValue = uri.getQueryParameter(BaseColumnsEx.QUERY_PARAM_LIMIT);
		String offsetValue = uri.getQueryParameter(BaseColumnsEx.QUERY_PARAM_OFFSET);
	    // An offset given without a limit is dropped.
	    if (!TextUtils.isEmpty(limitValue)) {
	    	if (TextUtils.isEmpty(offsetValue)) {
	    		limit = limitValue;
	    	} else {
	    		// Uses SQLite's "offset,limit" form; for example, limit=20 and offset=40 give
	    		// "40,20", which selects rows 41 to 60.
	    		limit = offsetValue + ',' + limitValue;
	    	}
	    } else {
	    	limit = null;
	    }
	    
		return limit;
	}
}
