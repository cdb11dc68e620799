/*
 * Shows an answer report for a set of questions: question count, elapsed time, date, an average
 * score percentage and a grid of per-question results. onCreate either takes the question rows and
 * index-keyed answer beans from the intent, or, without a "list" extra, fetches the rows with
 * LxServiceDispatcher.getLxj and rebuilds the beans in getTmList. initView must run first because
 * initData and initListener use the views it looks up. Tapping a cell opens a detail screen chosen
 * by question type, and a grading result returned from it is sent to the service by
 * onActivityResult, which then recomputes the report.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ts.v2.TsTabActivity_3;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseSparseArrays", "NewApi"})
public class TsXxbDaTiBaoGaoActivity extends Activity {

	// Taken from the "xxb" extra or from TsUtils.tsXxb; getTmList reads its sjId, Kmh and Lxjcjh
	// unless fromHtml is set, so it must be non-null on that path.
	private Ts_xxb ts_xxb;
	private TextView tvDate;
	private TextView tvZhengQueLv;
	private String xhTime;
	private String lxjcjId;
	private GridView lvList;
	// Question rows as key/value maps; a row's index in this list is the key used in mapDas, by
	// the adapter and by the item-click handler.
	private List<Map<String, Object>> lxDatas;
	// Answer beans keyed by row index. In getTmList only rows with a recorded answer get an entry,
	// so get(i) can return null and each reader here checks for it.
	private Map<Integer, TsXxbCpDaBean> mapDas;
	private Map<Integer, Double> mapDf;
	// True only when the intent carries "datika", and getTmList forces it to false; it decides
	// whether item clicks read the answer from the row map or from the bean.
	private boolean fromDatika;
	private boolean fromHtml;
	private boolean isTask;
	private short module;
	private String pk;
	// Static, so the value is shared by every instance of this activity; it is set from the
	// intent, replaced by the getLxj response and sent back on exit and in grading calls.
	public static String lxjcjh;
	private String kmh;
	// Running sums filled by initData, which never clears them; onActivityResult zeroes both
	// before calling initData again so rows are not counted twice.
	private double rightNum = 0;
	private double allNum = 0;
	private TsXxbDaTiBaoGaoAdapter myAdapter;
	private TextView tvXxbName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_dtbg_activity);
		TextView tvHead = (TextView) findViewById(R.id.tv_top_title);
		tvHead.setText("答题报告");
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);

		Intent intent = getIntent();
		// A "list" extra means the rows and answer beans were handed in by the caller; otherwise
		// they are fetched by getTmList.
		if (intent.hasExtra("list")) {

			lxDatas = (List<Map<String, Object>>) getIntent()
					.getSerializableExtra("list");
			mapDas = (Map<Integer, TsXxbCpDaBean>) getIntent()
					.getSerializableExtra("mapDas");
			lxjcjId = getIntent().getExtras().getString("lxjcjId");
			lxjcjh = getIntent().getExtras().getString("lxjcjh");
			xhTime = getIntent().getExtras().getString("xhTime");
			kmh = getIntent().getExtras().getString("kmh");
			fromDatika = getIntent().getBooleanExtra("datika", false);
			fromHtml = getIntent().getBooleanExtra("fromHtml", false);
			isTask = getIntent().getBooleanExtra("isTask", false);
			// Defaults to 2 when the extra is absent; the value goes to the service calls and to
			// each detail screen.
			module = getIntent().getShortExtra("module", (short) 2);
			pk = getIntent().getExtras().getString("pk");

			if (fromHtml) {
				findViewById(R.id.btn_ts_dtbg_cxxx).setVisibility(View.GONE);
				findViewById(R.id.btn_ts_dtbg_jxxx).setVisibility(View.GONE);
			}
			// initView has to come first: initData writes to tvDate, tvZhengQueLv and lvList,
			// which initView looks up.
			initView();
			initData();
			initListener();
			ts_xxb = TsUtils.tsXxb;
			if (ts_xxb != null && ts_xxb.getName() != null) {
				tvXxbName.setText(ts_xxb.getName());
			}
		} else {
			// On this path initData and initListener are not called here but from doResult once
			// the rows arrive.
			ts_xxb = (Ts_xxb) intent.getSerializableExtra("xxb");
			fromHtml = intent.getBooleanExtra("fromHtml", false);
			isTask = intent.getBooleanExtra("isTask", false);
			lxjcjh = intent.getStringExtra("lxjcjh");
			kmh = intent.getStringExtra("kmh");
			// The "sjId" extra fills lxjcjId; when fromHtml is false getTmList replaces it with
			// ts_xxb.getSjId().
			lxjcjId = intent.getStringExtra("sjId");
			module = getIntent().getShortExtra("module", (short) 2);
			pk = getIntent().getExtras().getString("pk");
			initView();
			getTmList();
			if (ts_xxb != null && ts_xxb.getName() != null) {
				tvXxbName.setText(ts_xxb != null ? ts_xxb.getName() : "");
			}
		}
	}

	private void getTmList() {
		if (fromHtml) {
			findViewById(R.id.btn_ts_dtbg_cxxx).setVisibility(View.GONE);
			findViewById(R.id.btn_ts_dtbg_jxxx).setVisibility(View.GONE);
		}

		// execute calls getLxj and keeps timeSpan in a field so doResult can show it; doResult
		// turns the returned stList rows into answer beans.
		ProgressExecutor<List<Map<String, Object>>> peZxlxData = new ProgressExecutor<List<Map<String, Object>>>(
				TsXxbDaTiBaoGaoActivity.this, R.drawable.progress_bar_loading) {
			private String timeSpan;

			@Override
			public List<Map<String, Object>> execute() throws Exception {
				if (LoginUser.isStudent()) {
					LoginUser.user.getUserid();
				} else if (LoginUser.isParent()) {
					AppMethod
							.getStudent(TsXxbDaTiBaoGaoActivity.this).getId();
				}
				// Outside the HTML entry the identifiers come from ts_xxb instead of the intent;
				// the response's own lxjcjh then replaces the field.
				if (!fromHtml) {
					lxjcjId = ts_xxb.getSjId();
					lxjcjh = ts_xxb.getXxbXs().getLxjcjh();
				}
				Map<String, Object> sjAll = ClientFactory
						.createService(LxServiceDispatcher.class)
						.getLxj(lxjcjId, lxjcjh, module, pk);
				lxjcjh = (String) sjAll.get("lxjcjh");
				timeSpan = (String) sjAll.get("timeSpan");
				return (List<Map<String, Object>>) sjAll
						.get("stList");
			}

			// Shows the exception message in a dialog before the default handling; this handler
			// does not install the button listeners.
			public void doException(Exception ex) {
				DialogUtils.showMessageDialog(TsXxbDaTiBaoGaoActivity.this,
						ex.getMessage());
				super.doException(ex);
			}

			public void doResult(List<Map<String, Object>> rsZxlx0) {
				// An empty or missing list still installs the listeners so the back and navigation
				// buttons work.
				if (rsZxlx0 == null || rsZxlx0.size() == 0) {
					DialogUtils
							.showShortToast(TsXxbDaTiBaoGaoActivity.this,
									"该学习包没有评测题目");
					initListener();
				} else {
					if (rsZxlx0 != null && !rsZxlx0.isEmpty()) {
						lxDatas = rsZxlx0;
						mapDas = new HashMap<Integer, TsXxbCpDaBean>();
						mapDf = new HashMap<Integer, Double>();
						// Each row i becomes one bean stored at mapDas key i; rows without any
						// answer get no bean.
						for (int i = 0; i < lxDatas.size(); i++) {
							Double df = 0.0;
							Map<String, Object> mapDa = lxDatas.get(i);
							TsXxbCpDaBean daBean = new TsXxbCpDaBean();
							// Any Error or Exception for a row, such as a null sfzmt or pgfs being
							// unboxed or a value of another type, is printed and only that row is
							// skipped; a bean not yet put stays out of mapDas.
							try {
								// Objective branch: the chosen answer zdda is stored as dxtDa with
								// tx 0 and marked graded; mapDf gets the row's df, or 0.0 when
								// nothing was chosen.
								if (Tk_St.isKgt((Short) mapDa.get("tx") + "")) {
									String zdda = null;
									if (mapDa.get("zdda") == null) {
										zdda = null;
									} else {
										zdda = (String) mapDa.get("zdda");
									}
									if (zdda != null) {
										df = (Double) mapDa.get("df");
										Short sfzmt = (Short) mapDa.get("sfzmt");
										if (sfzmt.shortValue() == 0) {
											daBean.setSfzmt(false);
										} else {
											daBean.setSfzmt(true);
										}
										daBean.setTx(0);
										daBean.setDxtDa(zdda);
										daBean.setZgtDaPicPath("");
										daBean.setZdtDaStr("");
										daBean.setZdtDaVoicePath("");
										daBean.setSfPg(true);
										mapDas.put(i, daBean);
									}
									mapDf.put(i, df);
								} else {
									String zdda = null;
									if (mapDa.get("zdda") == null) {
										zdda = null;
									} else {
										zdda = (String) mapDa.get("zdda");
									}
									String wjlj = null;
									if (mapDa.get("wjlj") == null) {
										wjlj = null;
									} else {
										wjlj = (String) mapDa.get("wjlj");
									}
									String wjUrl = null;
									if (mapDa.get("wjUrl") == null) {
										wjUrl = null;
									} else {
										wjUrl = (String) mapDa.get("wjUrl");
									}
									if (zdda != null) {
										Short sfzmt = (Short) mapDa.get("sfzmt");
										if (sfzmt.shortValue() == 0) {
											daBean.setSfzmt(false);
										} else {
											daBean.setSfzmt(true);
										}
										daBean.setTx(1);
										daBean.setDxtDa("");
										daBean.setZgtDaPicPath("");
										daBean.setZdtDaStr(zdda);
										daBean.setZdtDaVoicePath("");
										int pgfs = (Short) mapDa.get("pgfs");
										if (pgfs == 0) {
											daBean.setSfPg(false);
											mapDf.put(i, 0.0);
										} else {
											daBean.setSfPg(true);
											df = (Double) mapDa.get("df");
											if (df == 0) {
												daBean.setZgtPgjg(1);
											} else {
												daBean.setZgtPgjg(2);
											}
											mapDf.put(i, df);
										}
										mapDas.put(i, daBean);
									} else if (wjlj != null
											&& wjlj.endsWith("amr")) {
										// voice answer
										Short sfzmt = (Short) mapDa.get("sfzmt");
										if (sfzmt.shortValue() == 0) {
											daBean.setSfzmt(false);
										} else {
											daBean.setSfzmt(true);
										}
										daBean.setTx(1);
										daBean.setDxtDa("");
										daBean.setZgtDaPicPath("");
										daBean.setZdtDaStr("");
										// The voice URL is the app base URL plus wjUrl, passed to
										// Utils.genSsoUrl with the current user's token.
										daBean.setZdtDaVoicePath(Utils
												.genSsoUrl(
														ParamProviderFactory
																.getParamProvider()
																.getAppURL()
																+ wjUrl,
														ClientLoginUser.user
																.getUser()
																.getToken()));
										int pgfs = (Short) mapDa.get("pgfs");
										if (pgfs == 0) {
											daBean.setSfPg(false);
											mapDf.put(i, 0.0);
										} else {
											daBean.setSfPg(true);
											df = (Double) mapDa.get("df");
											if (df == 0) {
												daBean.setZgtPgjg(1);
											} else {
												daBean.setZgtPgjg(2);
											}
											mapDf.put(i, df);
										}
										mapDas.put(i, daBean);
									} else if (wjlj != null
											&& !wjlj.endsWith("amr")) {
										// picture answer
										Short sfzmt = (Short) mapDa.get("sfzmt");
										if (sfzmt.shortValue() == 0) {
											daBean.setSfzmt(false);
										} else {
											daBean.setSfzmt(true);
										}
										daBean.setTx(1);
										daBean.setDxtDa("");
										// Built the same way as the voice URL, from the app base
										// URL, wjUrl and the user token.
										String picPath = Utils.genSsoUrl(
												ParamProviderFactory
														.getParamProvider()
														.getAppURL()
														+ wjUrl,
												ClientLoginUser.user.getUser()
														.getToken());
										daBean.setZgtDaPicPath(picPath);
										daBean.setZdtDaStr("");
										daBean.setZdtDaVoicePath("");
										int pgfs = (Short) mapDa.get("pgfs");
										if (pgfs == 0) {
											daBean.setSfPg(false);
											mapDf.put(i, 0.0);
										} else {
											daBean.setSfPg(true);
											df = (Double) mapDa.get("df");
											if (df == 0) {
												daBean.setZgtPgjg(1);
											} else {
												daBean.setZgtPgjg(2);
											}
											mapDf.put(i, df);
										}
										mapDas.put(i, daBean);
									}
								}
							} catch (Error e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// kmh is only taken from ts_xxb here, after the rows are processed; it is
						// passed on to the detail screens.
						if (!fromHtml) {
							lxjcjId = ts_xxb.getSjId();
							kmh = ts_xxb.getKmh();
						}
						xhTime = timeSpan;
						// Rows from the server carry their own answers, so item clicks must read
						// zdda and gfd from the row maps rather than the beans.
						fromDatika = false;
						initData();
						initListener();
						// initView ran before timeSpan was known, so the time and question count
						// are written again here.
						TextView tvTimeSpan = (TextView) findViewById(R.id.tv_ts_dtbg_time);
						tvTimeSpan.setText(xhTime);
						if (lxDatas != null) {
							TextView tvTiNum = (TextView) findViewById(R.id.tv_ts_dtbg_tms);
							tvTiNum.setText(lxDatas.size() + "");
						}
					} else {
						initListener();
						DialogUtils
								.showShortToast(
										TsXxbDaTiBaoGaoActivity.this,
										"该学习包没有评测题目");
					}
				}
			}
		};
		peZxlxData.start();

	}

	private void initView() {
		// Shows "0" while lxDatas is still null on the fetch path; getTmList writes the real count
		// later.
		String tmsl = lxDatas != null ? "" + lxDatas.size() : "0";
		((TextView) findViewById(R.id.tv_ts_dtbg_tms)).setText(tmsl);
		((TextView) findViewById(R.id.tv_ts_dtbg_time)).setText(xhTime);
		tvDate = (TextView) findViewById(R.id.tv_ts_dtbg_date);
		tvZhengQueLv = (TextView) findViewById(R.id.tv_ts_dtbg_zql);
		tvXxbName = (TextView) findViewById(R.id.ts_xxb_dtbg_xxb_name);
		lvList = (GridView) findViewById(R.id.gv_dtbg);

	}

	// Precondition: lxDatas and mapDas are set and initView has run.
	private void initData() {
		tvDate.setText(AppMethod.getDateString());
		// Each counted row adds a percentage to rightNum and 1 to allNum. Example: an objective
		// row with fs 5 answered correctly adds 100, a wrong one adds 0, a graded subjective row
		// with df 3 and fs 6 adds 50; rightNum 150 over allNum 3 shows 50.
		for (int i = 0; i < lxDatas.size(); i++) {
			// String concatenation turns a missing kgtda into "null", so it cannot match a chosen
			// answer stored as text of a real option.
			String kgtda = "" + lxDatas.get(i).get("kgtda");
			TsXxbCpDaBean tsBean = mapDas.get(i);
			String type = lxDatas.get(i).get("tx") + "";
			Short pgfs = (Short) lxDatas.get(i).get("pgfs");
			Double df = (Double) lxDatas.get(i).get("df");
			Double fs = (Double) lxDatas.get(i).get("fs");
			try {
				// isYyt is tested before isKgt. df * 100 / 100 equals df, so for this type df is
				// added as it stands.
				if (Tk_St.isYyt(type)) {
					rightNum += df * 100 / 100;
					allNum += 1;
				} else if (Tk_St.isKgt(type)) {
					// Only a non-empty chosen answer equal to kgtda earns the score; the row
					// counts toward allNum either way.
					if ((tsBean != null && tsBean.getDxtDa() != null
							&& !tsBean.getDxtDa().isEmpty() && kgtda
								.equals(tsBean.getDxtDa()))) {
						rightNum += df * 100 / fs;
					}
					allNum += 1;
				} else {
					// pgfs 0 or 3 leaves the row out of both sums, so ungraded answers do not
					// lower the average. A null pgfs, df or fs throws and the catch skips the row.
					if (pgfs != 0 && pgfs != 3) {
						allNum += 1;
						if (df > 0) {
							rightNum += df * 100 / fs;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Guards the division when no row was counted.
		if (allNum > 0) {
			tvZhengQueLv.setText(AndroidUtils.decimalDouble(rightNum / allNum)
					+ "");
		} else {
			tvZhengQueLv.setText("0");
		}
		// A new adapter is created on every call, including the recompute in onActivityResult.
		myAdapter = new TsXxbDaTiBaoGaoAdapter(lxDatas, mapDas,
				TsXxbDaTiBaoGaoActivity.this);
		lvList.setAdapter(myAdapter);
	}

	private void initListener() {
		// Same three-way navigation as onBackPressed.
		findViewById(R.id.ib_top_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fromHtml) {
							Intent data = new Intent();
							data.putExtra("lxjcjh", lxjcjh);
							setResult(111, data);
							TsUtils.finishCxxx(data);
							finish();
						} else if (fromDatika) {
							TsUtils.finishJxxx(null);
							Intent intent = new Intent(
									TsXxbDaTiBaoGaoActivity.this,
									TsTabActivity_3.class);
							startActivity(intent);
							finish();
						} else {
							TsUtils.finishCxxx(null);
							TsUtils.gotoTsDetail(TsXxbDaTiBaoGaoActivity.this,
									TsUtils.tsXxb, null);
						}

					}
				});
		// From the HTML entry this calls TsUtils.finishCxxx and closes; otherwise it calls
		// TsUtils.finishJxxx and opens TsTabActivity_3.
		findViewById(R.id.btn_ts_dtbg_jxxx).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("datibaogao", "jxxx");
						if (!fromHtml) {
							TsUtils.finishJxxx(null);
							Intent intent = new Intent(
									TsXxbDaTiBaoGaoActivity.this,
									TsTabActivity_3.class);
							startActivity(intent);
							finish();
						} else {
							TsUtils.finishCxxx(null);
							finish();
						}
					}
				});
		// Outside the HTML entry this calls TsUtils.gotoTsDetail for TsUtils.tsXxb with true as
		// the last argument, without finishing here.
		findViewById(R.id.btn_ts_dtbg_cxxx).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("datibaogao", "jxxx");
						if (!fromHtml) {
							TsUtils.gotoTsDetail(
									TsXxbDaTiBaoGaoActivity.this, TsUtils.tsXxb,
									true);
							TsUtils.finishCxxx(null);
						} else {
							TsUtils.finishCxxx(null);
							finish();
						}
					}
				});
		if (lvList != null) {
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// position indexes lxDatas and mapDas alike, which is why both must keep the
					// same row order.
					Map<String, Object> map = lxDatas.get(position);
					String kgtda = "" + map.get("kgtda");
					String type = map.get("tx") + "";
					TsXxbCpDaBean tsBean = mapDas.get(position);

					try {
						if (Tk_St.isYyt(type)) {
							Intent intent = new Intent(
									TsXxbDaTiBaoGaoActivity.this,
									YytCtglActivity.class);
							intent.putExtra("dtcs", map.get("dtcs") + "");
							intent.putExtra("zql", map.get("zql") + "");
							intent.putExtra("zjzccs", map.get("zjzccs") + "");
							// state is true only when the chosen answer is non-empty and equals
							// kgtda, the same test initData uses for scoring.
							if ((tsBean != null && tsBean.getDxtDa() != null
									&& !tsBean.getDxtDa().isEmpty() && kgtda
										.equals(tsBean.getDxtDa()))) {
								intent.putExtra("state", true);
							} else {
								intent.putExtra("state", false);
							}
							intent.putExtra("fromHtml", fromHtml);
							intent.putExtra("isTask", isTask);
							intent.putExtra("module", module);
							intent.putExtra("pk", pk);
							intent.putExtra("kmh", kmh);
							intent.putExtra("lxMap", (Serializable) map);
							if (tsBean != null) {
								tsBean.getDxtDa();
							}
							// Rows loaded from the server carry the answer in gfd; with beans
							// handed in by the caller the answer comes from getYytJx, with a fixed
							// text when there is no bean.
							if (!fromDatika) {
								intent.putExtra("myDa", map.get("gfd") + "");
							} else {
								intent.putExtra("myDa",
										tsBean != null ? tsBean.getYytJx()
												: "未做答");
							}
							startActivity(intent);
						} else if (Tk_St.isKgt(type)) {
							Intent intent = new Intent(
									TsXxbDaTiBaoGaoActivity.this,
									XztCtglActivity.class);
							intent.putExtra("dtcs", "" + map.get("dtcs"));
							intent.putExtra("zql", "" + map.get("zql"));
							intent.putExtra("zjzccs", "" + map.get("zjzccs"));
							if ((tsBean != null && tsBean.getDxtDa() != null
									&& !tsBean.getDxtDa().isEmpty() && kgtda
										.equals(tsBean.getDxtDa()))) {
								intent.putExtra("state", true);
							} else {
								intent.putExtra("state", false);
							}
							intent.putExtra("fromHtml", fromHtml);
							intent.putExtra("isTask", isTask);
							intent.putExtra("module", module);
							intent.putExtra("pk", pk);
							intent.putExtra("kmh", kmh);
							intent.putExtra("lxMap", (Serializable) map);
							String dxtDa = "";
							if (tsBean != null) {
								dxtDa = tsBean.getDxtDa();
							}
							// Same source rule as above, using zdda from the row or dxtDa from the
							// bean; dxtDa stays "" when the bean is missing.
							if (!fromDatika) {
								intent.putExtra("myDa", "" + map.get("zdda"));
							} else {
								intent.putExtra("myDa", dxtDa);
							}
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									TsXxbDaTiBaoGaoActivity.this,
									ZgtCtglActivity.class);
							intent.putExtra("sth", "" + map.get("sth"));
							intent.putExtra("dtcs", "" + map.get("dtcs"));
							intent.putExtra("zql", "" + map.get("zql"));
							intent.putExtra("zjzccs", "" + map.get("zjzccs"));
							intent.putExtra("fromHtml", fromHtml);
							intent.putExtra("isTask", isTask);
							intent.putExtra("module", module);
							intent.putExtra("pk", pk);
							intent.putExtra("lxjcjId", lxjcjId);
							intent.putExtra("position", position);
							intent.putExtra("kmh", kmh);
							// Unboxed before the branch, so a row missing pgfs, df or fs throws
							// and shows the failure toast instead of opening the screen.
							short pgfs = (Short) map.get("pgfs");
							double df = (Double) map.get("df");
							double fs = (Double) map.get("fs");
							intent.putExtra("fromDatika", fromDatika);
							// state: 0 = not answered, -1 = not graded, 1 = right, 2 = wrong
							if (!fromDatika) {
								// Concatenation makes missing values the text "null", which is why
								// the next test compares against "null". Example: no wjUrl and no
								// zdda gives state 0; answered with pgfs 1, df 4 and fs 4 gives
								// state 1, and df 2 gives state 2.
								String wjUrl = "" + map.get("wjUrl");
								String zdda = "" + map.get("zdda");
								if (wjUrl.isEmpty() && zdda.isEmpty()) {
									intent.putExtra("state", 0);
								} else if (wjUrl.endsWith("null")
										&& zdda.equals("null")) {
									intent.putExtra("state", 0);
								} else if (pgfs == 0 || pgfs == 3) {
									intent.putExtra("state", -1);
								} else {
									if (df != fs) {
										intent.putExtra("state", 2);
									} else {
										intent.putExtra("state", 1);
									}
								}
								intent.putExtra("wjUrl", "" + map.get("wjUrl"));
								intent.putExtra("zdda", "" + map.get("zdda"));

							} else {
								Integer zgtPgjg = null;
								String picPath = null;
								String voicePath = null;
								String zdtDaStr = null;
								if (tsBean != null) {
									zdtDaStr = tsBean.getZdtDaStr();
									zgtPgjg = tsBean.getZgtPgjg();
									voicePath = tsBean.getZdtDaVoicePath();
									if (tsBean.getZgtDaPicPath() != null
											&& !"".equals(tsBean
													.getZgtDaPicPath())) {
										picPath = tsBean.getZgtDaPicPath();
									}
								}
								// zgtPgjg 1 (graded, zero score) maps to state 2 and zgtPgjg 2
								// maps to state 1; an ungraded bean or no bean gives state 0.
								if (zgtPgjg == null) {
									intent.putExtra("state", 0);
								} else if (zgtPgjg == 1) {
									intent.putExtra("state", 2);
								} else if (zgtPgjg == 2) {
									intent.putExtra("state", 1);
								}

								// A voice path is preferred over a picture path; with neither, the
								// literal "null" matches what the server path sends for a missing
								// file.
								if (voicePath != null && !voicePath.isEmpty()) {
									intent.putExtra("wjUrl", voicePath);
								} else if (picPath != null && !picPath.isEmpty()) {
									intent.putExtra("wjUrl", picPath);
								} else {
									intent.putExtra("wjUrl", "null");
								}
								intent.putExtra("zdda", zdtDaStr);
							}
							// Request code 1 is what onActivityResult checks to pick up a grading
							// result.
							startActivityForResult(intent, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtils.showShortToast(
								TsXxbDaTiBaoGaoActivity.this, "无法打开题目详情");
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Grading results are only handled outside the HTML entry.
		if (!fromHtml) {
			if (requestCode == 1 && data != null) {
				final int jieguo = data.getIntExtra("jieguo", -1);
				// jieguo 0 and the missing-extra default -1 mean no grading; 1 gives full marks
				// fs, any other value gives 0.
				if (jieguo != 0 && jieguo != -1) {
					final int position = data.getIntExtra("position", -1);
					if (position != -1) {
						final Map<String, Object> lxMap = lxDatas.get(position);
						// The row is marked graded before the service call; both failure paths set
						// it back.
						lxMap.put("pgfs", (short) 1);
						if (jieguo == 1) {
							lxMap.put("df", lxMap.get("fs"));
						} else {
							lxMap.put("df", 0.0);
						}
						final String sth = (String) lxMap.get("sth");
						final double df = jieguo == 1 ? (Double) lxMap
								.get("fs") : 0;

						new ProgressExecutor<List<Map<String, Object>>>(
								TsXxbDaTiBaoGaoActivity.this,
								R.drawable.progress_bar_loading) {
							private int callBack;

							@Override
							public List<Map<String, Object>> execute()
									throws Exception {
								// Sends the score for question sth in lxjcjh; a return of 0 is
								// treated as failure in doResult.
								callBack = ClientFactory
										.createService(
												LxServiceDispatcher.class)
										.pgLxjMx(lxjcjh, sth, df, (short) 1,
												module, pk);
								return null;
							}

							@Override
							public void doException(Exception e) {
								DialogUtils.showMessageDialog(
										TsXxbDaTiBaoGaoActivity.this,
										e.getMessage());
								// Reverts the row to pgfs 0 with score 0.0 and refreshes the grid.
								lxMap.put("pgfs", (short) 0);
								lxMap.put("df", 0.0);
								myAdapter.notifyDataSetChanged();
								super.doException(e);
							}

							@Override
							public void doResult(
									List<Map<String, Object>> result) {

								if (callBack == 0) {

									DialogUtils.showShortToast(
											TsXxbDaTiBaoGaoActivity.this, "批改失败");
									lxMap.put("pgfs", (short) 0);
									lxMap.put("df", 0.0);
									myAdapter.notifyDataSetChanged();
								} else {
									// Counters are zeroed because initData adds onto them; the
									// bean's zgtPgjg is set to match the new score before
									// recomputing.
									rightNum = 0;
									allNum = 0;
									TsXxbCpDaBean tsBean = mapDas
											.get(position);
									if (tsBean != null) {
										if (df > 0) {
											mapDas.get(position)
													.setZgtPgjg(2);
										} else {
											mapDas.get(position)
													.setZgtPgjg(1);
										}
									}
									initData();
								}

							}
						}.start();

					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// From the HTML entry the current lxjcjh is returned with result code 111; otherwise the
		// action depends on fromDatika, and the last branch does not call finish() here.
		if (fromHtml) {
			Intent data = new Intent();
			data.putExtra("lxjcjh", lxjcjh);
			setResult(111, data);
			TsUtils.finishCxxx(data);
			finish();
		} else if (fromDatika) {
			TsUtils.finishJxxx(null);
			Intent intent = new Intent(TsXxbDaTiBaoGaoActivity.this,
					TsTabActivity_3.class);
			startActivity(intent);
			finish();
		} else {
			TsUtils.finishCxxx(null);
			TsUtils.gotoTsDetail(TsXxbDaTiBaoGaoActivity.this, TsUtils.tsXxb,
					null);
		}
	}
}
