package com.branevel.suiguo;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Lets TabHost run its own code, as on a device: Robolectric's built-in shadow keeps the tab
 * indicators out of the TabWidget, where MainActivity puts its touch listeners and basket badge.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
