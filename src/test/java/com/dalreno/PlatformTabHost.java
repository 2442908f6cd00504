package com.dalreno;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test setup (robolectric.properties): Robolectric's own TabHost shadow keeps the tabs itself, so
 * the indicators never reach the tab bar. This one implements nothing: the platform's TabHost runs.
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {

	/** The same for TabHost.TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
