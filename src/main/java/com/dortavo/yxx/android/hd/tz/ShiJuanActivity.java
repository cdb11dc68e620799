/*
 * Shows a test paper one question at a time, lets a student answer and save each question, and
 * submits the whole paper to the server. onCreate reads the paper id and title from the launching
 * intent and checks the local database for an earlier submission. It then either loads the saved
 * rows locally or fetches the question list from Ts_ZxlxService into sjData. onShuaxin draws the
 * question at index, swapping the answer widgets by question type and loading the question HTML
 * into the WebView; swipes, the refresh button and a successful save move index or redraw. Bczd
 * saves one question at a time, and submitting calls submitZxlx and then querySjjx, which copies
 * answers and explanations into the local tables.
 */
package com.dortavo.yxx.android.hd.tz;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.db.DBHelperTiShengDetail;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.myGestureListener;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.client.service.TsxlCj_MxService;
import com.dortavo.znts.tsxl.shared.model.Ts_Lxj_Cj_Mx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShiJuanActivity extends BaseActivity {

	private String xsh;
	private String sjId;// 试卷代码
	private String sjBt;
	/**
	 * Id of the attempt record: sent with the first server query, replaced by the id the server
	 * returns (or by the one read from the local rows of a submitted paper), and then used for
	 * every save and for submission.
	 */
	private String zy_lxjcjh;
	/**
	 * Passed unchanged to querySjsts1; nothing in this class sets it to anything but 0.
	 */
	private Short sjlb = 0;
	private String sth = null;// 试题号
	/**
	 * Answer for the current question as text: a letter A to D for single choice, 对 or 错 for
	 * true/false, a run of letters such as "AC" for multiple choice, or free text. The radio
	 * listeners write it as the user picks, and Bczd reads it when saving.
	 */
	private String zdda;
	private String txh;// 试题类型
	private String url;

	private EditText editTextJieda;
	private CheckBox checkbox1;
	private CheckBox checkbox2;
	private CheckBox checkbox3;
	private CheckBox checkbox4;
	private CheckBox checkbox5;
	private CheckBox checkbox6;
	private CheckBox checkbox7;
	private CheckBox checkbox8;
	private CheckBox checkbox9;
	private RadioButton m_RadioA, m_RadioB, m_RadioC, m_RadioD, m_RadioR, m_RadioW;
	private RadioGroup m_RadioGroup, m_RadioGroupPd;
	private TextView tvFs;// 分数

	private Button btnBack;
	private Button btnRefresh;
	private Button btnSave;
	private Button btnOk;
	private Button btnTms;
	private LinearLayout layoutMain;
	private WebView webView;

	private Dialog dlg;
	private DBHelperTiSheng helperTs;
	private DBHelperTiShengDetail helperTsDetail;

	private boolean isJiaojuan;// 是否为已提交过的试卷
	/**
	 * Read from the launch bundle; when the paper was already submitted and this is set, a student
	 * sees the stored correct answer (kgda) instead of their own.
	 */
	private boolean isZqda;
	/**
	 * Question-type flags set in onShuaxin from Tk_St; Bczd reads kgt and duanxuan to decide where
	 * the answer comes from. If the Tk_St calls throw, the flags keep the previous question's
	 * values.
	 */
	private boolean kgt;
	private boolean duanxuan;
	private boolean single;
	private boolean panduan;

	private Zj_Sj sj;
	/**
	 * One map per question, in display order; rows fetched from the server use the keys STH, FS,
	 * TX and ZDDA, and ZDDA is overwritten after each successful save.
	 */
	private List<Map<String, Object>> sjData;
	private GestureDetector mGestureDetector;
	/**
	 * Position of the shown question in sjData; only nextCt, lastCt and a successful save change
	 * it, and each keeps it between 0 and size - 1.
	 */
	private int index = 0;

	private final String MIMETYPE = "text/html";
	private final String ENCODING = "utf-8";
	/**
	 * Column names passed to TsxlCj_MxService.save together with the answer record; Bczd sets it
	 * just before each save.
	 */
	private String[] cols = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires FEATURE_CUSTOM_TITLE to be requested before setContentView, and the
		// title layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.shijuan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_sj_top);
		initData();
		initView();
		// Must run after initData, which sets helperTs and sjId, and before initViewData, which
		// uses this flag to choose the local or the server path.
		isJiaojuan = helperTs.isLxjcid(LoginUser.getUserid(), sjId);
		initViewData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a confirm dialog still showing from the submit button so it is not left
		// attached to a destroyed activity.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	private void initData() {
		helperTs = new DBHelperTiSheng(this);
		helperTsDetail = new DBHelperTiShengDetail(this);
		mGestureDetector = new GestureDetector(this, new mGestureListener());
		Bundle bundle;
		// Callers may pass the arguments either nested under launchBundle or directly as extras.
		if (getIntent().hasExtra("launchBundle")) {
			bundle = getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = getIntent().getExtras();
		}
		if (bundle != null) {
			sjId = bundle.getString("sjid");
			sjBt = bundle.getString("sjbt");
			isZqda = bundle.getBoolean("zqda");
			// xsh says whose paper is loaded: the logged-in student, or for a parent the student
			// picked in the app; other roles send null.
			if (LoginUser.isStudent()) {
				xsh = LoginUser.getUserid();
			} else if (LoginUser.isParent()) {
				xsh = AppMethod.getStudent(this).getId();
			} else {
				xsh = null;
			}
			zy_lxjcjh = bundle.getString("zy_lxjcjh");
			sjData = new ArrayList<Map<String, Object>>();
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvFs = (TextView) findViewById(R.id.tv_fs);
		LayoutInflater inflater = getLayoutInflater();
		// The subjective-answer layout is a placeholder until the first question's type is known;
		// onShuaxin replaces it.
		View content = inflater.inflate(R.layout.xsjz_yd_show_in_zgt, null);
		LinearLayout zgt = (LinearLayout) content.findViewById(R.id.zgt);
		layoutMain = (LinearLayout) findViewById(R.id.jieda);
		layoutMain.removeAllViews();
		layoutMain.addView(zgt);
		webView = (WebView) findViewById(R.id.webview_dt);
		btnRefresh = (Button) findViewById(R.id.btn_sj_sx);
		btnTms = (Button) findViewById(R.id.btn_sj_tms);
		btnSave = (Button) findViewById(R.id.button_sj_save);
		btnOk = (Button) findViewById(R.id.btn_sj_jiaojuan);
		// Only students can save or submit; other roles just browse questions, and onShuaxin also
		// blanks their answers.
		if (!LoginUser.isStudent()) {
			btnOk.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
		}
	}

	private void initViewData() {
		if (isJiaojuan) {
			// A submitted paper is read back from the local detail table that querySjjx wrote; the
			// attempt id comes from its first row, so at least one row must exist.
			sjData = helperTsDetail.queryTs(LoginUser.getUserid(), sjId);
			Object lxjcjid = sjData.get(0).get("lxjcjid");
			zy_lxjcjh = (lxjcjid == null) ? "" : lxjcjid.toString();
			onShuaxin();
		} else {
			sj = new Zj_Sj();
			sj.setSjid(sjId);
			sj.setMc(sjBt);
			ProgressExecutor<PagingRowSet> peZxlxData = new ProgressExecutor<PagingRowSet>(this,
					R.drawable.progress_bar_loading) {
				@Override
				public PagingRowSet execute() throws Exception {
					LxlxViewModel model = ClientFactory.createService(Ts_ZxlxService.class).querySjsts1(sj, sjlb, xsh, zy_lxjcjh);
					// The server returns the attempt id used for later saves and for the
					// submission; it replaces whatever came from the bundle.
					zy_lxjcjh = model.getCjid();
					return model.getPrs();
				}

				@Override
				public void doResult(PagingRowSet prs) {
					BaseRowSet rs = prs.getData();
					// The screen is drawn only when the server returns at least one question; an
					// empty result leaves the view blank and index pointing at nothing.
					if (rs.next()) {
						do {
							Map<String, Object> row = new HashMap<String, Object>();
							row.put("STH", rs.getString("STH"));
							row.put("FS", rs.getString("FS"));
							row.put("TX", rs.getString("TX"));
							row.put("ZDDA", rs.getString("ZDDA"));
							sjData.add(row);
						} while (rs.next());
						onShuaxin();
					}
				}

				@Override
				public void doException(Exception ex) {
					super.doException(ex);
					Log.i("TAG", "ex=" + ex);
				}
			};
			peZxlxData.start();
		}
	}

	private void initListener() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Bczd(ShiJuanActivity.this, R.drawable.progress_bar_loading).start();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShuaxin();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission is blocked until every question has a non-empty ZDDA; a missing ZDDA
				// makes toString throw NullPointerException, which is caught and treated like an
				// empty answer. ZDDA is filled only by a successful save, so picking an option
				// without saving still counts as unanswered.
				for (int x = 0; x < sjData.size(); x++) {
					try {
						String ch = sjData.get(x).get("ZDDA").toString();
						if (ch == null || ch.equals("")) {
							Toast.makeText(ShiJuanActivity.this, "还有题目没做~", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						Toast.makeText(ShiJuanActivity.this, "还有题目没做~", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				DialogAction okAction = new DialogAction() {
					@Override
					public boolean action() {
						ProgressExecutor<String> peZxlxJJ = new ProgressExecutor<String>(ShiJuanActivity.this,
								R.drawable.progress_bar_loading) {
							@Override
							public String execute() throws Exception {
								return ClientFactory.createService(Ts_ZxlxService.class).submitZxlx(zy_lxjcjh);
							}

							@Override
							public void doResult(String xsjiaojuan) {
								// Starts the download of answers and explanations into the local
								// tables, then shows the text the server returned for the
								// submission.
								querySjjx(zy_lxjcjh);
								DialogUtils.showLongToast(ShiJuanActivity.this, xsjiaojuan);
							}
						};
						peZxlxJJ.start();
						return true;
					}
				};
				// The same okAction runs either way; only the prompt differs for a paper that was
				// already submitted.
				if (isJiaojuan) {
					dlg = DialogUtils.showConfirmDialog(ShiJuanActivity.this, "提示", "该卷已经提交过，是否再次提交？", okAction);
				} else {
					dlg = DialogUtils.showConfirmDialog(ShiJuanActivity.this, "提示", "确认交卷吗？", okAction);
				}
			}
		});
	}

	/**
	 * Draws the question at index, picking the answer widgets by type and restoring the saved answer. index must
	 * be a valid index into sjData.
	 */
	private void onShuaxin() {
		tvFs.setText(sjData.get(index).get("FS") + "分");
		// The counter is one-based: index 0 of 10 questions shows "1/10".
		btnTms.setText(index + 1 + "/" + sjData.size());
		// Concatenating with "" turns a missing value into the text "null", which the later checks
		// compare against.
		sth = sjData.get(index).get("STH") + "";// 试题号
		txh = sjData.get(index).get("TX") + "";// 试题类型
		if (LoginUser.isStudent()) {
			if (isJiaojuan && isZqda) {
				zdda = sjData.get(index).get("kgda") + "";
			} else {
				zdda = sjData.get(index).get("ZDDA") + "";
			}
		} else {
			zdda = "";
		}
		try {
			kgt = Tk_St.isKgt(txh);
			single = Tk_St.isKgtSingle(txh);
			panduan = Tk_St.isKgtYesNo(txh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (kgt) {
			if (single) {// 单选
				duanxuan = false;
				LayoutInflater inflater = getLayoutInflater();
				View content = inflater.inflate(R.layout.xsjz_yd_show_in_single, null);
				LinearLayout singleLayout = (LinearLayout) content.findViewById(R.id.single);
				layoutMain.removeAllViews();
				layoutMain.addView(singleLayout);
				// Views are looked up through the activity because the inflated layout has just
				// been added under layoutMain; the previous question's widgets are gone, so these
				// fields must be reassigned on every redraw.
				m_RadioGroup = (RadioGroup) findViewById(R.id.RadioGroupXzt);
				m_RadioA = (RadioButton) findViewById(R.id.RadioButtonA);
				m_RadioB = (RadioButton) findViewById(R.id.RadioButtonB);
				m_RadioC = (RadioButton) findViewById(R.id.RadioButtonC);
				m_RadioD = (RadioButton) findViewById(R.id.RadioButtonD);

				if (zdda.equalsIgnoreCase("A")) {
					m_RadioA.setChecked(true);
				} else if (zdda.equalsIgnoreCase("B")) {
					m_RadioB.setChecked(true);
				} else if (zdda.equalsIgnoreCase("C")) {
					m_RadioC.setChecked(true);
				} else if (zdda.equalsIgnoreCase("D")) {
					m_RadioD.setChecked(true);
				}

				// Only a changed selection updates zdda; if the user keeps the restored choice,
				// zdda still holds the restored letter, and Bczd saves that.
				m_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == m_RadioA.getId()) {
							zdda = "A";
						} else if (checkedId == m_RadioB.getId()) {
							zdda = "B";
						} else if (checkedId == m_RadioC.getId()) {
							zdda = "C";
						} else if (checkedId == m_RadioD.getId()) {
							zdda = "D";
						}
					}
				});

			} else if (panduan) { // 判断
				duanxuan = false;
				LayoutInflater inflater = getLayoutInflater();
				View content = inflater.inflate(R.layout.xsjz_yd_show_in_panduan, null);
				LinearLayout panduanLayout = (LinearLayout) content.findViewById(R.id.panduan);
				layoutMain.removeAllViews();
				layoutMain.addView(panduanLayout);

				m_RadioGroupPd = (RadioGroup) findViewById(R.id.RadioGroupPdt);
				m_RadioR = (RadioButton) findViewById(R.id.RadioButtonRight);
				m_RadioW = (RadioButton) findViewById(R.id.RadioButtonWrong);

				System.out.println("getZdda():" + zdda);
				// The true/false answer is stored as the characters 对 and 错, the same text the
				// listener below writes.
				if (zdda.equals("对")) {
					m_RadioR.setChecked(true);
				} else if (zdda.equals("错")) {
					m_RadioW.setChecked(true);
				}

				m_RadioGroupPd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkId) {
						if (checkId == m_RadioR.getId()) {
							zdda = "对";
						} else if (checkId == m_RadioW.getId()) {
							zdda = "错";
						}
					}
				});

			} else {// 多选
				duanxuan = true;
				int dxNum = 7;
				LayoutInflater inflater = getLayoutInflater();
				View content = inflater.inflate(R.layout.xsjz_yd_show_in_duoxuan, null);
				LinearLayout duanxuanLayout = (LinearLayout) content.findViewById(R.id.duoxuan);
				layoutMain.removeAllViews();
				layoutMain.addView(duanxuanLayout);

				checkbox1 = (CheckBox) findViewById(R.id.checkbox1a);
				checkbox2 = (CheckBox) findViewById(R.id.checkbox2b);
				checkbox3 = (CheckBox) findViewById(R.id.checkbox3c);
				checkbox4 = (CheckBox) findViewById(R.id.checkbox4d);
				checkbox5 = (CheckBox) findViewById(R.id.checkbox5e);
				checkbox6 = (CheckBox) findViewById(R.id.checkbox6f);
				checkbox7 = (CheckBox) findViewById(R.id.checkbox7g);
				checkbox8 = (CheckBox) findViewById(R.id.checkbox8h);
				checkbox9 = (CheckBox) findViewById(R.id.checkbox9i);

				switch (dxNum) {
				case 4:
					checkbox5.setVisibility(View.GONE);
					checkbox6.setVisibility(View.GONE);
					checkbox7.setVisibility(View.GONE);
					checkbox8.setVisibility(View.GONE);
					checkbox9.setVisibility(View.GONE);
					break;
				case 5:
					checkbox6.setVisibility(View.GONE);
					checkbox7.setVisibility(View.GONE);
					checkbox8.setVisibility(View.GONE);
					checkbox9.setVisibility(View.GONE);
					break;
				case 6:
					checkbox7.setVisibility(View.GONE);
					checkbox8.setVisibility(View.GONE);
					checkbox9.setVisibility(View.GONE);
					break;
				case 7:
					checkbox8.setVisibility(View.GONE);
					checkbox9.setVisibility(View.GONE);
					break;
				case 8:
					checkbox9.setVisibility(View.GONE);
					break;
				default:
					break;
				}

				// Each letter found in the saved answer ticks its box, so "ACE" checks boxes 1, 3
				// and 5. The checkboxes have no listener; Bczd reads them directly when saving.
				if (zdda.indexOf('A') > -1)
					checkbox1.setChecked(true);
				if (zdda.indexOf('B') > -1)
					checkbox2.setChecked(true);
				if (zdda.indexOf('C') > -1)
					checkbox3.setChecked(true);
				if (zdda.indexOf('D') > -1)
					checkbox4.setChecked(true);
				if (zdda.indexOf('E') > -1)
					checkbox5.setChecked(true);
				if (zdda.indexOf('F') > -1)
					checkbox6.setChecked(true);
				if (zdda.indexOf('G') > -1)
					checkbox7.setChecked(true);
			}
		}
		else {// 主观题
			LayoutInflater inflater = getLayoutInflater();
			View content = inflater.inflate(R.layout.xsjz_yd_show_in_zgt, null);
			LinearLayout zgtLayout = (LinearLayout) content.findViewById(R.id.zgt);
			layoutMain.removeAllViews();
			layoutMain.addView(zgtLayout);

			editTextJieda = (EditText) findViewById(R.id.et_jieda);
			// A missing answer arrives as the text "null" from the concatenation above, so it is
			// treated like an empty one and the box is cleared.
			if (!zdda.equals("") && !zdda.equalsIgnoreCase("null")) {
				editTextJieda.setText("" + zdda);
			} else {
				editTextJieda.setText("");
			}
			// zdda is read back from the box so it matches what is shown; Bczd reads the box again
			// at save time.
			zdda = editTextJieda.getText() + "";
		}

		// The question body is fetched by sth on every redraw, including refresh, with its images
		// converted by PictureUtils, and is shown with a 题目: prefix.
		ProgressExecutor<String> peZxlxtm = new ProgressExecutor<String>(this, R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				url = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
				url = PictureUtils.convertHtmlImage(url);
				return url;
			}

			@Override
			public void doResult(String result) {
				webView.loadDataWithBaseURL("", "题目:" + url, MIMETYPE, ENCODING, "");
			}
		};
		peZxlxtm.start();
	}

	private void nextCt() {
		// Stops at the last question instead of wrapping around; lastCt below does the same at the
		// first.
		if (index < sjData.size() - 1) {
			index++;
			onShuaxin();
		} else {
			DialogUtils.showShortToast(this, "没有下一题了");
		}
	}

	private void lastCt() {
		if (index > 0) {
			index--;
			onShuaxin();
		} else {
			DialogUtils.showShortToast(this, "没有上一题了");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first and is still dispatched normally, so
		// swipes over any child view, the WebView included, reach next or last.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void querySjjx(final String lxjcjid) {
		ProgressExecutor<PagingRowSet> querySjjx = new ProgressExecutor<PagingRowSet>(this,
				R.drawable.progress_bar_loading) {
			@Override
			public PagingRowSet execute() throws Exception {
				return ClientFactory.createService(Ts_ZxlxService.class).querySjStAndJx(lxjcjid);
			}

			@Override
			public void doResult(PagingRowSet t) {
				BaseRowSet brs = t.getData();
				// The paper record is tied to the attempt id before the detail rows are written.
				helperTs.updateLxjcid(LoginUser.getUserid(), sjId, zy_lxjcjh);
				while (brs.next()) {
					String zdda = brs.getString("ZDDA");
					String sth = brs.getString("STH");
					// A paper submitted before only has its answers refreshed. A first submission
					// inserts one full row per question, including the correct answer that
					// onShuaxin shows when isZqda is set.
					if (isJiaojuan) {
						helperTsDetail.updateZdda(LoginUser.getUserid(), sjId, zy_lxjcjh, sth, zdda);
					} else {
						ContentValues values = new ContentValues();
						String pxh = brs.getString("PXH");
						String tx = brs.getString("TX");
						String fs = brs.getString("FS");
						String kgtda = brs.getString("KGTDA");
						String tmjx = brs.getString("TMJX");
						values.put("key", sjId);
						values.put("sth", sth);
						values.put("fs", fs);
						values.put("zylx", tx);
						values.put("kgda", kgtda);
						values.put("zdda", zdda);
						values.put("pxh", pxh);
						values.put("tmjx", tmjx);
						values.put("lxjcjid", lxjcjid);
						values.put("userid", LoginUser.getUserid());
						helperTsDetail.insert(values, "tsdetailtableid");
					}
				}
				// After this, a resubmit takes the update path above, and the submit button asks
				// the user to confirm a repeat submission.
				isJiaojuan = true;
			}
		};
		querySjjx.start();
	}

	/**
	 * Routes the gesture listener's next and last hooks to the question navigation methods.
	 */
	private class mGestureListener extends myGestureListener {

		@Override
		protected void next() {
			nextCt();
		}

		@Override
		protected void last() {
			lastCt();
		}

	}

	/**
	 * Saves the answer for the current question to the server and, on success, moves on to the
	 * next question.
	 */
	class Bczd extends ProgressExecutor<Integer> {

		public Bczd(Context context, int progressResource) {
			super(context, progressResource);
		}

		@Override
		public Integer execute() throws Exception {
			// Saves only the question at index. Single choice and true/false answers come from
			// zdda as the radio listeners last set it; subjective and multiple choice answers are
			// read from the widgets here.
			Map<String, Object> row = sjData.get(index);
			sth = row.get("STH") + "";// 试题号
			Ts_Lxj_Cj_Mx lxj_mx = new Ts_Lxj_Cj_Mx();
			lxj_mx.setLxjcjh(zy_lxjcjh);
			lxj_mx.setSth(sth);
			Timestamp zdsj = new Timestamp(System.currentTimeMillis());
			lxj_mx.setZdsj(zdsj);
			if (!kgt) {
				zdda = editTextJieda.getText() + "";
			} else {
				if (duanxuan) {
					// Letters are appended in option order, not click order: ticking G then A
					// yields "AG".
					StringBuilder daan = new StringBuilder();
					if (checkbox1.isChecked())
						daan.append("A");
					if (checkbox2.isChecked())
						daan.append("B");
					if (checkbox3.isChecked())
						daan.append("C");
					if (checkbox4.isChecked())
						daan.append("D");
					if (checkbox5.isChecked())
						daan.append("E");
					if (checkbox6.isChecked())
						daan.append("F");
					if (checkbox7.isChecked())
						daan.append("G");
					zdda = daan.toString();
				}
			}
			lxj_mx.setZdda(zdda);

			cols = new String[] { "id", "lxjcjh", "sth", "zdda", "zdsj" };
			int insert = ClientFactory.createService(TsxlCj_MxService.class).save(lxj_mx, cols);
			// Caching the answer in the row on success lets the submit check pass and lets
			// onShuaxin restore the answer when the user comes back.
			if (insert > 0) {
				row.put("ZDDA", zdda);
			}
			return insert;
		}

		@Override
		public void doResult(Integer insert) {
			if (insert > 0) {
				if ((zdda != null) && !"null".equals(zdda)) {
					Toast.makeText(getApplicationContext(), "保存答案：" + zdda + "，成功！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "保存答案： 成功！", Toast.LENGTH_LONG).show();
				}
				// After a save the view moves on by itself; at the last question it stays put and
				// shows a toast.
				if (index < sjData.size() - 1) {
					index++;
					onShuaxin();
				} else {
					DialogUtils.showShortToast(getBaseContext(), "没有下一题");
				}
			} else {
				// On failure index is left unchanged, so the same question can be saved again.
				DialogUtils.showShortToast(getBaseContext(), "保存答案：" + zdda + "，失败，请重试！");
			}

		}
	}

}
