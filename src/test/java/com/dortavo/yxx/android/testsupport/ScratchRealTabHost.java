package com.dortavo.yxx.android.testsupport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** SCRATCH (to be deleted): lets TabHost run its real code (Robolectric's own shadow keeps tabs out of the TabWidget). */
@Implements(TabHost.class)
public class ScratchRealTabHost extends ShadowViewGroup {
}
