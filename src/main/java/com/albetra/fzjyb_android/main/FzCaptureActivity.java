/*
 * Declares an empty class with no fields or methods.
 */
package com.albetra.fzjyb_android.main;

public class FzCaptureActivity {
}
