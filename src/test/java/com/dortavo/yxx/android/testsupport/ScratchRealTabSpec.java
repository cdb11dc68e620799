package com.dortavo.yxx.android.testsupport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** SCRATCH (to be deleted): lets TabHost.TabSpec run its real code. */
@Implements(TabHost.TabSpec.class)
public class ScratchRealTabSpec {
}
