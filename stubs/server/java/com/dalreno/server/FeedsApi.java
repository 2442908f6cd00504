// Backend replacement: the app's Feeds actions.
package com.dalreno.server;

final class FeedsApi {
	static void register(TeenAppServer s) {
	}
}
