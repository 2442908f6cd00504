// Backend replacement: the app's Explore actions.
package com.dalreno.server;

final class ExploreApi {
	static void register(TeenAppServer s) {
	}
}
