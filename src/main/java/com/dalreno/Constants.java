/*
 * Holds app-wide constants: action and extra prefixes built from the vendor id, server addresses,
 * paging values and numeric error codes. The two address fields are computed once, when the class
 * is initialized, from a system property with a fixed default.
 */
package com.dalreno;

public final class Constants {
	public static final String VENDOR_ID = "com.dalreno";

	public static final String ACTION_BASE = VENDOR_ID + ".action";

	public static final String EXTRA_BASE = VENDOR_ID + ".extra";

	/**
	 * WebServerPort is declared further down, but it is a compile-time constant, so 7990 is
	 * already inlined here. With a non-constant initializer, this call would read 0 and build an
	 * address ending in ":0".
	 */
	public static final String WebServerAddr = getWebServerAddr();

	public static final String XMPPServerAddr = getXMPPServerAddr();

	public static final int PAGE_COUNT = 20;

	public static final int PAGE_START = 1;

	public static final class ErrorCode {
		// Common error code
		public static final int NO_ERROR 						 = 0;

		public static final int PAGE_NOT_FOUND					 = 1028;

		// Local error code
		public static final int NO_RESPONSE_DATA 				 = 513;

		public static final int EMPTY_RESP 						 = 4096;
		
		// Registered User Service Error Code
		public static final int EMPTY_VERIFICATION_CODE 		 = 101001;

		public static final int EMPTY_USERNAME 					 = 101002;

		public static final int INVALID_VERIFICATION_CODE 		 = 101004;

		public static final int EXPIRED_VERIFICATION_CODE 		 = 101005;

		public static final int UNSUPPORTED_FILE_TYPE 			 = 101014;

		// Account Manager Error Code
		public static final int ACCOUNT_EXISTED 				 = 102001;

		public static final int ACCOUNT_EXISTED_2 				 = 102002;

		public static final int INVALID_USER_PASSWORD 			 = 102004;

		public static final int ALREADY_SIGNED_UP 				 = 102006;

	}

	private static final String getWebServerAddr() {
		return "http://" + getDomain() + ":" + WebServerPort;
	}

	private static final String getXMPPServerAddr() {
		return getDomain();
	}

	public static final int WebServerPort = 7990;

	public static final int XMPPServerPort = 5222;

	private static final String getDomain() {
		// The teen.domain system property points the app at another server.
		return System.getProperty("teen.domain", "203.0.113.10");
	}
}
