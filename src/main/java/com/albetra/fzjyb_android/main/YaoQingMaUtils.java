/*
 * Fetches the logged-in user's info and, if the reply's rtn is 0 while MainActivity.noChecked is
 * still true, opens SettingYaoQingMa.
 */
package com.albetra.fzjyb_android.main;

import android.content.Context;
import android.content.Intent;

import com.albetra.fzjyb_android.R;
import com.dortavo.jeecms.service.ZcyqService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class YaoQingMaUtils {
	public static final void checkYaoQingMa(final Context context){
		new ProgressExecutor<String>(null, R.drawable.progress_bar_loading) {

			@Override
			public String execute() throws Exception {
				ZcyqService service = ClientFactory.createService(ZcyqService.class);
				return service.getInfo(LoginUser.getUserid());
			}

			@Override
			public void doException(Exception e) {
				e.printStackTrace();
			}

			@Override
			public void doResult(String t) {
				try {
					// noChecked is cleared after any parsed reply, whatever rtn is, so the screen
					// opens at most once until something sets it true again; a JSON error skips
					// the clearing, and a request failure only prints the stack trace.
					int rtn = new JSONObject(t).getInt("rtn");
					if(rtn==0&&MainActivity.noChecked){
						Intent intent = new Intent(context,SettingYaoQingMa.class);
						context.startActivity(intent);
					}
					MainActivity.noChecked = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}.start();
	}
}
