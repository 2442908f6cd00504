// Backend replacement: the app's Account actions.
package com.dalreno.server;

final class AccountApi {
	static void register(TeenAppServer s) {
	}
}
