// Backend replacement: version/ actions.
package com.dalreno.server;

/** version/view: the latest version, from data/version.json. */
final class VersionApi {
	static void register(TeenAppServer s) {
		s.on("version/view", r -> s.data("version.json"));
	}
}
