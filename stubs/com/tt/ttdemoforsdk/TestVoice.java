package com.tt.ttdemoforsdk;

import android.app.Activity;

/**
 * Stand-in for the voice demo screen of an outside SDK (com.tt.ttdemoforsdk) that is not served
 * by any registry: the app only opens it by class, so it is an empty Activity.
 */
public class TestVoice extends Activity {
}
