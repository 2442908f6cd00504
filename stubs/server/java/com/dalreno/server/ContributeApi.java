// Backend replacement: the app's Contribute actions.
package com.dalreno.server;

final class ContributeApi {
	static void register(TeenAppServer s) {
	}
}
