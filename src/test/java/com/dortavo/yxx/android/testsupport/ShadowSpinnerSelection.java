package com.dortavo.yxx.android.testsupport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix: Robolectric's spinner shadow calls onItemSelected at once with a null view on setSelection(int); Android
 * selects on the next layout and passes the selected row view (the wrong-answer detail reads that view).
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {

	@RealObject
	private AbsSpinner real;

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(SpinnerReflector.class, real).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface SpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
