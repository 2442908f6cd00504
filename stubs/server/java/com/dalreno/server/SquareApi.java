// Backend replacement: the app's Square actions.
package com.dalreno.server;

final class SquareApi {
	static void register(TeenAppServer s) {
	}
}
