package com.dortavo.yxx.android.main;

/**
 * Opens a paid knowledge-point lesson (提升) once the server granted the view or the trial: the
 * app's web page screen with the extras url, title, token, userId and isNoTitle.
 */
public class HtmlTfbActivity extends HtmlMainActivity {
}
