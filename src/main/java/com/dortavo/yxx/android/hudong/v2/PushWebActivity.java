/*
 * Opens a web view on a URL passed in the launching intent, either inside a nested "launchBundle"
 * extra or directly in the extras. beStart builds that intent from a context and a URL. The back
 * key closes the activity.
 */
package com.dortavo.yxx.android.hudong.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.dortavo.yxx.android.application.BaseWebActivity;

import eb.android.DialogUtils;

public class PushWebActivity extends BaseWebActivity {

    public static String INTENT_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.showILog("TAG", "PushWebActivity");
        Bundle bundle;
        // The nested bundle is preferred when present; otherwise the top-level extras are read,
        // which is where beStart puts the URL.
        if (getIntent().hasExtra("launchBundle"))
            bundle = getIntent().getBundleExtra("launchBundle");
        else
            bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString(INTENT_URL);
            // With no bundle or no URL the web view is left unloaded.
            if (url != null) {
                getWebView().loadUrl(url);
            }
        }
    }

    public static void beStart(Context con, String url) {
        Intent it = new Intent(con, PushWebActivity.class);
        it.putExtra(INTENT_URL, url);
        con.startActivity(it);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu gets no entries from this class.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag=false;
    	// Back always finishes the activity and consumes the event; every other key goes to the
    	// superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
		 finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
    	return flag;
    }

}
