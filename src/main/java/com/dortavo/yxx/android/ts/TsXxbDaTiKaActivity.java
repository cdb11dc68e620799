/*
 * Shows the answer sheet before a self-test is handed in and performs the hand-in. The screen
 * receives the question maps ("list") and the answers keyed by question index ("mapDas") as intent
 * extras, and draws a grid of question numbers coloured by whether each has an answer. Tapping a
 * number returns that index to the caller. Submitting grades the choice questions and uploads
 * every answer plus a batch of wrong-question records, then opens the report screen. The start
 * time comes from the activity registered as "TsXxbCePingActivity" in TsUtils.cxxxContexts, so
 * that entry must exist before submit.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.IOUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class TsXxbDaTiKaActivity extends Activity {
	private Button btnBack;
	private TextView tvUpload;
	private TextView tvTitle;
	private TextView tvTishi;
	private GridView gv;

	// Read from the static TsUtils.tsXxb in onCreate; if it carries a lxjcjh, that value replaces
	// the one from the intent when submitting.
	private Ts_xxb ts_xxb;

	// Answers keyed by the question's index in list; a missing key means the question was not
	// answered.
	private Map<Integer, TsXxbCpDaBean> mapDas;
	// Each map is read for "sth", "kgtda", "fs", "tx" and "df", and grading writes "df" and "pgfs"
	// back, so the report screen receives the graded values.
	private List<Map<String, Object>> list;
	private String lxjcjId;
	protected String lxjcjh;
	private String xhTime;
	private String kmh;

	private boolean fromHtml;
	private boolean isTask;
	private short module;
	private String pk;
	private boolean isAllSetNow = false; // 防止二次统一提交Date()
	// The end time is set on the first submit only, so a retry after a failed upload still reports
	// the moment of the first tap.
	private Date now;
	// Reset for each multiple-choice question; it ends true only when every chosen letter occurs
	// in the correct answer.
	private boolean is_contains = false;

	protected static final String TEST = "test";
	protected static final String DAANMAP = "daanMap";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_datika_activity);
		Intent intent = this.getIntent();
		list = (List<Map<String, Object>>) intent.getSerializableExtra("list");
		mapDas = (Map<Integer, TsXxbCpDaBean>) intent
				.getSerializableExtra("mapDas");
		lxjcjId = this.getIntent().getExtras().getString("lxjcjId");
		lxjcjh = this.getIntent().getExtras().getString("lxjcjh");
		xhTime = this.getIntent().getExtras().getString("xhTime");
		kmh = this.getIntent().getExtras().getString("kmh");
		fromHtml = getIntent().getBooleanExtra("fromHtml", false);
		isTask = getIntent().getBooleanExtra("isTask", false);
		module = getIntent().getShortExtra("module", (short) 0);
		pk = this.getIntent().getExtras().getString("pk");
		// Read here but not copied, so later changes to TsUtils.tsXxb before onCreate are what
		// this screen sees.
		ts_xxb = TsUtils.tsXxb;
		// initView must run first because initViewData and initListener use the view fields it
		// fills.
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		btnBack = (Button) this.findViewById(R.id.ib_top_back);
		tvUpload = (TextView) this.findViewById(R.id.tv_ts_ddk_upload);
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		tvTishi = (TextView) this.findViewById(R.id.tv_dtk_tishi);
		gv = (GridView) this.findViewById(R.id.gv_ts_datika);
	}

	private void initViewData() {
		tvTitle.setText("交卷");
		tvTishi.setText("确认交卷吗？");
		gv.setAdapter(new MyGridAdapter());
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsXxbDaTiKaActivity.this.finish();
			}
		});
		tvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// execute does the grading and upload; its return value goes to doResult, where 1
				// skips the report screen.
				new ProgressExecutor<Integer>(TsXxbDaTiKaActivity.this,
						R.drawable.progress_bar_loading) {
					// Shadows the activity field, so code inside this executor, including
					// doResult, uses the resolved record number.
					String lxjcjh;

					@Override
					public Integer execute() throws Exception {
						// If no activity is registered under this key, ceping is null and reading
						// startTime throws.
						TsXxbCePingActivity ceping = (TsXxbCePingActivity) TsUtils.cxxxContexts
								.get("TsXxbCePingActivity");
						Date startTime = ceping.startTime;
						if (!TsXxbDaTiKaActivity.this.isAllSetNow) {
							TsXxbDaTiKaActivity.this.isAllSetNow = true;
							TsXxbDaTiKaActivity.this.now = new Date();
						}
						new Ts_Ctj();
						// 保存到服务器端
						List<Ts_Ctj> ctjList = new ArrayList<Ts_Ctj>();
						// Prefers the number from ts_xxb and also copies it to the activity field,
						// which saveNoAnswer reads; otherwise the intent value is used.
						if (TsXxbDaTiKaActivity.this.ts_xxb != null
								&& TsXxbDaTiKaActivity.this.ts_xxb.getXxbXs() != null
								&& TsXxbDaTiKaActivity.this.ts_xxb.getXxbXs()
										.getLxjcjh() != null) {
							lxjcjh = TsXxbDaTiKaActivity.this.ts_xxb
									.getXxbXs().getLxjcjh();
							TsXxbDaTiKaActivity.this.lxjcjh = lxjcjh;
						} else {
							lxjcjh = TsXxbDaTiKaActivity.this.lxjcjh;
						}

						// Clears the stored details for this record before the per-question saves
						// below write them again.
						ClientFactory.createService(LxServiceDispatcher.class)
								.clearLxjMx(lxjcjh, module, pk);
						boolean fileErrorFlag = false;
						if (fileErrorFlag) {
							return 1;
						} else {
							// The loop index is also the key into mapDas, so list order and mapDas
							// keys must match.
							for (int i = 0; i < list.size(); i++) {
								Map<String, Object> st = list.get(i);
								String sth = (String) st.get("sth");
								if (mapDas.containsKey(i)) {
									TsXxbCpDaBean value = mapDas.get(i);
									String upperDa = value.getDxtDa() == null ? null
											: value.getDxtDa().toUpperCase();
									short pgfs = 0;
									st.put("pgfs", pgfs);
									double df = 0;
									// Single choice scores all or nothing: the correct answer must
									// equal the upper-cased answer exactly, e.g. "B" against "b"
									// gives full "fs"; a mismatch adds a wrong-question record and
									// keeps 0.
									if (value.getTx() == 10
											|| value.getTx() == 13) { // 单选
										String kgtda = (String) st.get("kgtda");
										if (kgtda != null
												&& kgtda.equals(upperDa)) { // 答案正确得满分
											df = (Double) st.get("fs");
										} else { // 答案错误给0分
											Ts_Ctj ctj = new Ts_Ctj();
											ctj.setKmh(kmh);
											ctj.setSth(sth);
											ctj.setSjtm(sth);
											ctj.setCwjb((short) 4);
											ctj.setZwzt((short) 0);
											ctj.setMemo("");
											ctj.setCwlx("");
											ctj.setLyh(lxjcjh);
											ctjList.add(ctj);
										}
										st.put("df", df);
										// The answer is saved in its original case here, while the
										// multiple-choice branch saves the upper-cased form.
										ClientFactory
												.createService(
														LxServiceDispatcher.class)
												.saveLxjMx(lxjcjh, sth,
														value.getDxtDa(), df,
														(short) 0, module, pk);
									} else if (value.getTx() == 11) { // 多选
										String kgtda = (String) st.get("kgtda");
										if (kgtda != null
												&& kgtda.equals(upperDa)) { // 答案正确得满分
											df = (Double) st.get("fs");
										} else { // 部分选对得一半分，否则给0分
											TsXxbDaTiKaActivity.this.is_contains = false;
											char[] stringArr = upperDa
													.toCharArray();
											for (int y = 0; kgtda != null && y < stringArr.length; y++) {
												if (kgtda.indexOf(stringArr[y]) == -1) {
													TsXxbDaTiKaActivity.this.is_contains = false;
													break;
												} else {
													TsXxbDaTiKaActivity.this.is_contains = true;
												}
											}
											if (TsXxbDaTiKaActivity.this.is_contains) {
												df = (Double) st.get("fs") / 2;
											} else {
												Ts_Ctj ctj = new Ts_Ctj();
												ctj.setKmh(kmh);
												ctj.setSth(sth);
												ctj.setSjtm(sth);
												ctj.setCwjb((short) 4);
												ctj.setZwzt((short) 0);
												ctj.setMemo("");
												ctj.setCwlx("");
												ctj.setLyh(lxjcjh);
												ctjList.add(ctj);
											}
										}
										st.put("df", df);
										ClientFactory
												.createService(
														LxServiceDispatcher.class)
												.saveLxjMx(lxjcjh, sth,
														upperDa, df,
														(short) 0, module, pk);
									} else if (value.getTx() == 56) {
										// For type 56 the score comes from the question map's
										// existing "df", and a row is saved only when the comment
										// text is non-empty; no wrong record is added either way.
										df = (Double) st.get("df");
										String py = value.getYytJx();
										if (py != null && !py.isEmpty()) {
											ClientFactory
													.createService(
															LxServiceDispatcher.class)
													.saveLxjMx(lxjcjh, sth, "",
															df, (short) 1,
															(short) 0, null,
															null, py, module,
															pk);
										}
									} else if (value.getTx() == 1) { // 主观题
										// Text, voice and picture are tried in that order and only
										// the first non-empty one is saved. A text answer also
										// uploads the picture path and file. Each save uses score
										// 0 with pgfs 3, and the map's "df" is set to 0.0.
										if (value.getZdtDaStr() != null
												&& !value.getZdtDaStr()
														.isEmpty()) { // 文本答案
											ClientFactory
													.createService(
															LxServiceDispatcher.class)
													.saveLxjMx(
															lxjcjh,
															sth,
															value.getZdtDaStr(),
															df, (short) 3,
															(short) 1,
															value.getZgtDaPicPath(),
															IOUtils.loadFromFile(value
																	.getZgtDaPicPath()),
															module, pk);
											st.put("df", 0.0);
										} else if (value.getZdtDaVoicePath() != null
												&& !value.getZdtDaVoicePath()
														.isEmpty()) {// 语音答案
											ClientFactory
													.createService(
															LxServiceDispatcher.class)
													.saveLxjMx(
															lxjcjh,
															sth,
															null,
															df,
															(short) 3,
															(short) 2,
															value.getZdtDaVoicePath(),
															IOUtils.loadFromFile(value
																	.getZdtDaVoicePath()),
															module, pk);
											st.put("df", 0.0);
										} else if (value.getZgtDaPicPath() != null
												&& !value.getZgtDaPicPath()
														.isEmpty()) {// 图片答案
											ClientFactory
													.createService(
															LxServiceDispatcher.class)
													.saveLxjMx(
															lxjcjh,
															sth,
															null,
															df,
															(short) 3,
															(short) 1,
															value.getZgtDaPicPath(),
															IOUtils.loadFromFile(value
																	.getZgtDaPicPath()),
															module, pk);
											st.put("df", 0.0);
										} else {
											// A subjective question with no text, voice or picture
											// is handled the same as an unanswered one.
											saveNoAnswer(sth, ctjList, st);
										}
									}
								} else {
									// Answered questions of a type other than 10, 11, 13, 56 or 1
									// match no branch above and are not saved.
									saveNoAnswer(sth, ctjList, st);
								}
							}
							Log.e("push", "客观题错数量：" + ctjList.size());
							// The batch call is made only when at least one wrong record exists.
							if (ctjList.size() > 0) {
								ClientFactory.createService(
										XsCtjService.class).batchSaveLxCt(
										ctjList);
							}
							Timestamp start = new Timestamp(startTime.getTime());
							Timestamp end = new Timestamp(
									TsXxbDaTiKaActivity.this.now.getTime());

							if (start != null && end != null
									&& end.getTime() >= start.getTime()) {
								// Example: 3,725,000 ms is 1 h 2 min 5 s and gives "1:02:05",
								// while 65,000 ms gives "01:05"; hours appear only when above zero
								// and are not padded.
								long diff = end.getTime() - start.getTime();
								long diffHours = diff / (1000 * 60 * 60);
								long diffMinutes = (diff / (1000 * 60)) % 60;
								long diffSeconds = (diff / 1000) % 60;
								TsXxbDaTiKaActivity.this.xhTime = (diffHours > 0 ? diffHours
										+ ":"
										: "")
										+ (diffMinutes < 10 ? "0"
												: "")
										+ diffMinutes
										+ ":"
										+ (diffSeconds < 10 ? "0" : "")
										+ diffSeconds;
							} else {
								// An end time earlier than the start falls back to "00:00".
								TsXxbDaTiKaActivity.this.xhTime = "00:00";

							}

							// Uses the same start and end instants that produced xhTime, so the
							// server and the report agree on the duration.
							ClientFactory
									.createService(LxServiceDispatcher.class)
									.submitLxjCj(
											lxjcjh,
											new Timestamp(startTime.getTime()),
											new Timestamp(
													TsXxbDaTiKaActivity.this.now
															.getTime()),
											TsXxbDaTiKaActivity.this.module, TsXxbDaTiKaActivity.this.pk);
							return 0;
						}
					}

					@Override
					public void doException(Exception ex) {
						// isAllSetNow stays true after a failure, so the next attempt reuses the
						// stored end time.
						ex.printStackTrace();
						DialogUtils.showShortToast(TsXxbDaTiKaActivity.this,
								"提交出错，请重新提交或联系管理员");
					}

					@Override
					public void doResult(Integer t) {
						if (t != 1) {
							// Registers this screen so that later screens can look it up in the
							// shared map.
							TsUtils.cxxxContexts.put("TsXxbDaTiKaActivity",
									TsXxbDaTiKaActivity.this);
							Intent intent = new Intent(TsXxbDaTiKaActivity.this,
									TsXxbDaTiBaoGaoActivity.class);
							// Passes mapDas and list, now holding the "df" and "pgfs" values
							// written during grading.
							intent.putExtra("mapDas",
									(Serializable) TsXxbDaTiKaActivity.this.mapDas);
							intent.putExtra("list",
									(Serializable) TsXxbDaTiKaActivity.this.list);
							intent.putExtra("lxjcjId", lxjcjId);
							// This is the executor's own field, so the report receives the record
							// number actually submitted.
							intent.putExtra("lxjcjh", lxjcjh);
							intent.putExtra("xhTime", xhTime);
							intent.putExtra("kmh", kmh);
							intent.putExtra("fromHtml", fromHtml);
							intent.putExtra("isTask", isTask);
							intent.putExtra("module", module);
							intent.putExtra("pk", pk);
							intent.putExtra("datika", true);
							startActivity(intent);
							// 通知上传自测结果
							if (!fromHtml) {
								Intent in = new Intent();
								in.setAction("com.txx.tsxxb.uoloadsj");
								sendBroadcast(in);
							}
						}
					}

				}.start();
			}
		});
		// 点击答题卡上的题号 跳转对应哪一题
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Result code 101 returns the tapped grid position, which equals the question
				// index in list.
				Intent intent = new Intent();
				intent.putExtra("position", position);
				// 返回所选题号
				setResult(101, intent);
				finish();
			}
		});
	}

	// One cell per question, showing the 1-based number: gray means answered and red means
	// unanswered or an unknown type.
	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is never reused.
			LinearLayout ll = (LinearLayout) View.inflate(
					TsXxbDaTiKaActivity.this, R.layout.datika_grid_item, null);
			TextView tv = (TextView) ll.findViewById(R.id.tv);
			// Without any answers, every cell is drawn red.
			if (mapDas == null) {
				tv.setTextColor(Color.parseColor("#eb7778"));
				tv.setBackgroundResource(R.drawable.ts_dtk_red);
				tv.setText("" + (position + 1));
			} else {
				TsXxbCpDaBean ba = mapDas.get(position);
				Map<String, Object> map = list.get(position);
				if (ba != null) {
					// Rendering also sets the answer's sfPg flag: true only for type 0 and false
					// for all other types.
					if (ba.getTx() == 0) {
						mapDas.get(position).setSfPg(true);
					} else {
						mapDas.get(position).setSfPg(false);
					}
					if (ba.getTx() == 10 || ba.getTx() == 11
							|| ba.getTx() == 13) { // 选择题
						if (ba.getDxtDa() == null || ba.getDxtDa().isEmpty()) {
							tv.setTextColor(Color.parseColor("#eb7778"));
							tv.setBackgroundResource(R.drawable.ts_dtk_red);
						} else {
							tv.setTextColor(getResources().getColor(
									R.color.gray));
							tv.setBackgroundResource(R.drawable.ts_dtk_gray);
						}
					} else if (ba.getTx() == 56) {
						// Type 56 is drawn gray from the question's "fs" being above zero, not
						// from the answer object's content.
						if ((Double) map.get("fs") > 0) {
							tv.setTextColor(getResources().getColor(
									R.color.gray));
							tv.setBackgroundResource(R.drawable.ts_dtk_gray);
						} else {
							tv.setTextColor(Color.parseColor("#eb7778"));
							tv.setBackgroundResource(R.drawable.ts_dtk_red);
						}
					} else if (ba.getTx() == 1) { // 主观题
						// Any one non-empty form of text, voice or picture counts as answered.
						if ((ba.getZdtDaStr() != null && !ba.getZdtDaStr()
								.isEmpty()) // 文字
								|| (ba.getZdtDaVoicePath() != null && !ba
										.getZdtDaVoicePath().isEmpty()) // 语音
								|| (ba.getZgtDaPicPath() != null && !ba
										.getZgtDaPicPath().isEmpty())) { // 图片
							tv.setTextColor(getResources().getColor(
									R.color.gray));
							tv.setBackgroundResource(R.drawable.ts_dtk_gray);
						} else {
							tv.setTextColor(Color.parseColor("#eb7778"));
							tv.setBackgroundResource(R.drawable.ts_dtk_red);
						}
					} else {
						tv.setTextColor(Color.parseColor("#eb7778"));
						tv.setBackgroundResource(R.drawable.ts_dtk_red);
					}

				} else {
					tv.setTextColor(Color.parseColor("#eb7778"));
					tv.setBackgroundResource(R.drawable.ts_dtk_red);
				}

				tv.setText("" + (position + 1));
			}
			return ll;
		}
	}

	// Records an unanswered question: adds the same wrong-question record used for wrong choices,
	// writes score 0.0 into the map and saves an empty answer. Here pgfs is 0 for objective types,
	// 1 for the rest, and 2 for the rest when opened from HTML. A missing "tx" is passed to
	// Tk_St.isKgt as the string "null".
	private void saveNoAnswer(String sth, List<Ts_Ctj> ctjList,
			Map<String, Object> st) throws Exception {
		Ts_Ctj ctj = new Ts_Ctj();
		ctj.setKmh(kmh);
		ctj.setSth(sth);
		ctj.setSjtm(sth);
		ctj.setCwjb((short) 4);
		ctj.setZwzt((short) 0);
		ctj.setMemo("");
		ctj.setCwlx("");
		// Uses the activity field, which execute has already set to the resolved record number
		// before any call here.
		ctj.setLyh(lxjcjh);
		ctjList.add(ctj);
		short pgfs = 0;
		Short type = (Short) st.get("tx");
		if (!Tk_St.isKgt(type + "")) {
			pgfs = 1;
			if (this.fromHtml) {
				pgfs = 2;
			}
		}
		st.put("pgfs", pgfs);
		st.put("df", 0.0);
		ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh,
				sth, "", 0.0, pgfs, module, pk);
	}

	// finish runs before the default back handling, which also closes the screen, and no result is
	// set.
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
}
