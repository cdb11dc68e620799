/*
 * Runs the two server calls for the upload-summary screen through ProgressExecutor, using the
 * student's ksh from AppMethod, and reports back through DataSourceCallBack. The subject query may
 * make two calls in a row and reports which zt value produced the list.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtbZiPaiUploadSuccessActivityRepository {

	public void getkmList(final Activity activity, final String kmh,
			final DataSourceCallBack<Map<String, Object>> dataSourceCallBack) {
		new ProgressExecutor<Void>(activity, false,
				R.drawable.progress_bar_loading) {
			// Filled by execute and read by doResult, so these are fields of the anonymous
			// executor rather than locals.
			private List<Ts_Ctj> ctjDatas;
			// Starts at 0 and stays 0 when the first query returns rows.
			short zt = 0;

			@Override
			public Void execute() throws Exception {
				String ksh = AppMethod.getKsh(activity);
				ctjDatas = ClientFactory
						.createService(XsCtjService.class)
						.queryCtjList(ksh, kmh, null, (short) 3, null, null,
								zt, null, null, null);
				// 判断次分页查询是否为空,如果为空,就继续查询,没有错题的科目
				if (ctjDatas == null || (!(ctjDatas.size() > 0))) {
					// A null or empty first result retries once with zt 1; the map then carries zt
					// 1 and the second list, which may itself be null or empty.
					zt = 1;
					ctjDatas = ClientFactory
							.createService(XsCtjService.class)
							.queryCtjList(ksh, kmh, null, (short) 3, null,
									null, zt, null, null, null);
				}
				return null;
			}

			@Override
			public void doException(Exception ex) {
				ex.printStackTrace();
				// Failures are logged and passed on to onFail.
				dataSourceCallBack.onFail(ex);
			}

			@Override
			public void doResult(Void t) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ctjDatas", ctjDatas);
				// zt goes into the map boxed as a Short.
				map.put("zt", zt);
				dataSourceCallBack.onSuccess(map);
			}
		}.start();

	}

	public void queryZpStatistics(final Activity activity,
			final DataSourceCallBack<Map<String, Object>> dataSourceCallBack) {
		new ProgressExecutor<Map<String, Object>>(activity, false,
				R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				return ClientFactory.createService(
						XsCtjService.class).queryZpStatistics(
						AppMethod.getKsh(activity));
			}

			@Override
			public void doException(Exception ex) {
				ex.printStackTrace();
				dataSourceCallBack.onFail(ex);
			}

			@Override
			public void doResult(Map<String, Object> statistics) {
				// The server map is passed on unchanged; the presenter reads its "total", "jtxz"
				// and "kms" keys.
				dataSourceCallBack.onSuccess(statistics);
			}
		}.start();
	}
}
