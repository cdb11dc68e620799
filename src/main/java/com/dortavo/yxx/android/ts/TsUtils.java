/*
 * Opens the right detail screen for a study package and keeps static registries of activities so
 * that they can be closed together. gotoTsDetail loads the package detail in the background,
 * signing the user up first when the package is free and not yet bought. It then picks the target
 * activity from the detail's type, price and student record and stores the detail in tsXxb.
 * finishJxxx and finishCxxx set result code 111 with the given data on every registered activity
 * and finish it.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.content.Intent;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ts.v2.TsXxbDetailActivityV2;
import com.dortavo.yxx.android.ts.v2.TsXxbDetailPayOffActivityV2;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_xs;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.HashMap;
import java.util.Map;

public class TsUtils {
	/**
	 * Holds the last detail loaded by gotoTsDetail, set just before the detail screen starts.
	 */
	public static Ts_xxb tsXxb;
	public static Map<String, Activity> jxxxContexts = new HashMap<String, Activity>();
	public static Map<String, Activity> cxxxContexts = new HashMap<String, Activity>();

	/**
	 * A null cxxx just finishes the caller. A true cxxx finishes the caller after the detail
	 * screen starts and resets sjzt to 0 on a loaded student record.
	 */
	public static void gotoTsDetail(final Activity context,
			final Ts_xxb ts_xxb, final Boolean cxxx) {
		// 成册学习，
		if (cxxx == null) {
			context.finish();
			return;
		}
		new ProgressExecutor<Void>(context, R.drawable.progress_bar_loading) {
			private Ts_xxb ts_xxb_detail;
			private int bySuccess = -1;

			@Override
			public Void execute() throws Exception {
				String ksh;
				if (LoginUser.isStudent())
					ksh = LoginUser.getStudent().getId();
				else
					ksh = LoginUser.getUserid();
				// A plain lookup runs when the student record's gmzt is nonzero or the price is
				// nonzero; otherwise the package is free and unbought, so singUpFree runs first.
				if ((ts_xxb.getXxbXs() != null && ts_xxb.getXxbXs().getGmzt().shortValue() != 0)
						|| ts_xxb.getPrice().doubleValue() != 0) {
					ts_xxb_detail = ClientFactory
							.createService(XsXxbService.class).queryXxbById(
									ksh, ts_xxb.getId());
					// Resetting sjzt here keeps the report screen from being chosen below, so a
					// record with sjzt 1 opens the report only when cxxx is false.
					if (cxxx && ts_xxb_detail.getXxbXs() != null)
						ts_xxb_detail.getXxbXs().setSjzt((short) 0);
				} else {
					bySuccess = ClientFactory
							.createService(XsXxbService.class).singUpFree(ksh,
									ts_xxb.getId());
					if (bySuccess == 1) {
						ts_xxb_detail = ClientFactory
								.createService(XsXxbService.class)
								.queryXxbById(ksh, ts_xxb.getId());
					}
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				{
					// bySuccess stays -1 on the lookup branch, so only a sign-up result of 0 shows
					// the failure toast.
					if (bySuccess == 0) {
						DialogUtils
								.showShortToast(context, "学习包状态更新失败");
					} else {
						// TsXxbDetailActivityV2 is the default target. The checks below replace it
						// in order: sjzt 1 opens the report, then type 3 or types 1 and 2 with a
						// student record, then a zero price with the same type split.
						Intent intent = new Intent(context,
								TsXxbDetailActivityV2.class);
						Ts_xxb_xs xs = ts_xxb_detail.getXxbXs();
						if (xs != null && xs.getSjzt().shortValue() == 1) {
							intent = new Intent(context,
									TsXxbDaTiBaoGaoActivity.class);
						} else if (ts_xxb_detail.getType()
								.shortValue() == 3 && xs != null) {
							intent = new Intent(context,
									TsFxbDetailActivity.class);
						}

						else if ((ts_xxb_detail.getType()
								.shortValue() == 1 || ts_xxb_detail
								.getType().shortValue() == 2)
								&& xs != null) {
							intent = new Intent(context,
									TsXxbDetailPayOffActivityV2.class);
						} else if (ts_xxb_detail.getPrice()
								.doubleValue() == 0) {
							if (ts_xxb_detail.getType()
									.shortValue() == 3) {
								intent = new Intent(context,
										TsFxbDetailActivity.class);
							} else if (ts_xxb_detail.getType()
									.shortValue() == 1
									|| ts_xxb_detail.getType()
											.shortValue() == 2) {
								intent = new Intent(context,
										TsXxbDetailPayOffActivityV2.class);
							}

						}
						tsXxb = ts_xxb_detail;
						// Both the original argument and the loaded detail are passed, with module
						// 2 and the detail id as "pk".
						intent.putExtra("xxb", ts_xxb);
						intent.putExtra("ts_xxb_detail", ts_xxb_detail);
						intent.putExtra("module", Long.valueOf(2).shortValue());
						intent.putExtra("pk", ts_xxb_detail.getId());
						context.startActivity(intent);
						if (cxxx)
							context.finish();
					}
				}					
			}
			}.start();
	}

	/**
	 * Closes the jxxx activities first and then the cxxx ones through finishCxxx, all with result
	 * code 111 and the same data.
	 */
	public static void finishJxxx( Intent data) {
		for(Activity activity:jxxxContexts.values()){
			activity.setResult(111, data);
			activity.finish();
		}
		finishCxxx(data);		
	}
	public static void finishCxxx( Intent data) {
		for(Activity activity:cxxxContexts.values()){
			activity.setResult(111, data);
			activity.finish();
		}
	}

}
