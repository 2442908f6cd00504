package com.dalreno.provider;

import android.provider.BaseColumns;

public interface BaseColumnsEx extends BaseColumns {

	/**
	 * Authorities and MIME subtypes are made by appending a name to these prefixes, e.g.
	 * "com.dalreno.contacts".
	 */
	static final String AUTHORITY_BASE = "com.dalreno.";
	static final String CONTENT_TYPE_BASE = "vnd.android.cursor.dir/vnd." + AUTHORITY_BASE;
	static final String CONTENT_ITEM_TYPE_BASE = "vnd.android.cursor.item/vnd." + AUTHORITY_BASE;

	static final String _CREATOR = "_creator";
	static final String _TIMESTAMP = "_timestamp";
	
	// query parameters for limit/offset in content uris
	static final String QUERY_PARAM_LIMIT = "limit";
	static final String QUERY_PARAM_OFFSET = "offset";
}
