/*
 * Runs the mistake-book home screen for the current subject and student, whose keys come from
 * AppMethod.getKmh and AppMethod.getKsh. Each category row starts a background query on
 * XsCtjService and, based on how many groups come back, opens a group list, opens the detail
 * screen for the one group, or shows a toast. The search box loads the subject's full mistake list
 * into allCtjs when tapped, and filters it in memory on each text change. The photo button
 * captures or picks an image, which onActivityResult shrinks, saves as JPEG and hands to
 * CuotibenImageCut. The title button lets the user switch subject, saves the choice to preferences
 * and sends a local broadcast.
 */
package com.dortavo.yxx.android.ctb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.KmPopMenu;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CtbTabActivity extends BaseActivity {

	protected LinearLayout layoutSy;
	protected LinearLayout layoutKs;
	protected LinearLayout layoutLianxi;
	protected LinearLayout layoutZsd;
	protected LinearLayout layoutLx;
	protected LinearLayout layoutJb;
	protected LinearLayout layoutZwzt;
	protected LinearLayout layoutZp;
	protected Button btnZp;
	protected EditText etSearch;
	protected Button btnSearchClear;
	protected ListView lvShowSearch;

	/**
	 * Subject list for the title popup, filled by initData's background task or, if still empty,
	 * by the fallback fetch in the title button handler; may be null when the service returns
	 * nothing.
	 */
	private List<Tkmbase> kmDatas;
	private KmPopMenu kmMenu;
	/**
	 * Set only in initData's callbacks, to the first entry whose kmh equals AppMethod.getKmh;
	 * stays null when nothing matches, which leaves the title text that initTitle set.
	 */
	private Tkmbase defaulKm;
	private Button btnTitleKm;
	/**
	 * Preferences file "znpc_sp"; this class reads and writes only the "defaultKmh" key.
	 */
	private SharedPreferences spZyse;

	/**
	 * Starts as an empty list in initData so the first tap on the search box triggers the server
	 * load; mate filters it and the result click looks entries up in it by id. Only this class can
	 * change it, and the shown code never clears it after a load, so later taps reuse the same
	 * list.
	 */
	private List<Ts_Ctj> allCtjs;// 本科目下的所有错题
	private CuotibenSearchAdapter searchAdapter;// 搜索适配器
	/**
	 * Output path made for the camera intent; kept in a field because with EXTRA_OUTPUT the photo
	 * is written to this file and onActivityResult has to read it back from here.
	 */
	private String fn;
	/**
	 * Request codes matched in onActivityResult; any code other than REQUEST_CAMERA falls into the
	 * branch that then tests for REQUEST_XC.
	 */
	public static final int REQUEST_CAMERA = 0;// 相机
	public static final int REQUEST_XC = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData and initListener, since both use the view fields it
		// fills; in any other order they would hit null views.
		setContentView(R.layout.cuotiben_main);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		// A search result row holds only the map built by search(), so its "id" is used to find
		// the full Ts_Ctj in allCtjs; the detail screen gets a one-item list plus "search" set to
		// true.
		lvShowSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View arg1,
					final int position, final long arg3) {
				// Assumes the adapter's items are the maps from search(), which carry an "id"
				// entry.
				final Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				final String id = map.get("id").toString();
				Ts_Ctj ctData = null;
				for (final Ts_Ctj ct : allCtjs) {
					if (id.equals(ct.getId())) {
						ctData = ct;
						break;
					}
				}
				final List<Ts_Ctj> ctjs = new ArrayList<Ts_Ctj>();
				if (ctData != null)
					ctjs.add(ctData);
				// Empty only when no entry in allCtjs has that id, for example if the list was
				// replaced after the results were shown.
				if (ctjs.isEmpty()) {
					DialogUtils.showShortToast(CtbTabActivity.this, "无法查看该题的详情");
				} else {
					final Intent intent = new Intent(CtbTabActivity.this, CuotibenXqActivity.class);
					intent.putExtra("title", "所有错题");
					intent.putExtra("type", 0);
					intent.putExtra("search", true);
					intent.putExtra("data", (Serializable) ctjs);
					startActivity(intent);
				}
			}
		});
		etSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The load runs only while the cached list is null or empty, so a subject with no
				// mistakes is fetched again on every tap.
				if (allCtjs == null || allCtjs.isEmpty()) {
					final ProgressExecutor<Void> queryCtj = new ProgressExecutor<Void>(CtbTabActivity.this, false, R.drawable.progress_bar_loading) {
						@Override
						public Void execute() throws Exception {
							final String kmh = AppMethod.getKmh(CtbTabActivity.this);
							final String ksh = AppMethod.getKsh(CtbTabActivity.this);
							// The list is assigned on the worker thread and doResult does nothing,
							// so results shown in the list change only on the next text edit.
							allCtjs = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, null, null, null, null);
							return null;
						}

						@Override
						public void doResult(final Void t) {

						}

						@Override
						public void doException(final Exception ex) {
							DialogUtils.showShortToast(CtbTabActivity.this, "加载错题失败，请重新尝试");
							Log.i("TAG", "", ex);
						}
					};
					queryCtj.start();
				}
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			// Set in beforeTextChanged and read in afterTextChanged, which always runs after it,
			// to choose whether the clear button and the result list are shown.
			CharSequence lastText;

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Text that is empty or only whitespace skips re-filtering, so the adapter keeps
				// its previous rows; visibility is handled separately in afterTextChanged.
				if (!Utils.isEmpty(s.toString().trim())) {
					String searchStr = s.toString();
					if (searchStr == null)
						searchStr = "";
					// search() calls mate() over allCtjs, so typing with an unloaded list gives no
					// rows until the search box has been tapped and the load has finished.
					searchAdapter.setMlistInfo(search(searchStr));
					searchAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
				lastText = s;
			}

			@Override
			public void afterTextChanged(final Editable s) {
				if (lastText.length() > 0) {
					btnSearchClear.setVisibility(View.VISIBLE);
					lvShowSearch.setVisibility(View.VISIBLE);
				} else {
					btnSearchClear.setVisibility(View.GONE);
					lvShowSearch.setVisibility(View.GONE);
				}
			}
		});
		// 搜索清空事件
		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clearing the text also fires the watcher; the views are hidden and the keyboard
				// dismissed explicitly here as well.
				etSearch.setText("");
				btnSearchClear.setVisibility(View.GONE);
				lvShowSearch.setVisibility(View.GONE);
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
		});
		// 照片错题
		btnZp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The index passed to the dialog callback follows this array's order: 0 camera, 1
				// gallery, 2 cancel.
				final String[] mItems = new String[] { "拍照", "图库选择", "取消" };
				final AlertDialog.Builder choose = new AlertDialog.Builder(CtbTabActivity.this);
				choose.setItems(mItems, new DialogInterface.OnClickListener() {// 创建列表对话框
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						switch (id) {
						case 0:// 拍照
							final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							try {
								// A new image path under the user's directory is made for each
								// capture; if this or getCameraPath throws, the camera is not
								// started and the error is shown in a dialog.
								fn = PictureUtils.getImagePath(LoginUser.getUserDir());
								AppMethod.getCameraPath(CtbTabActivity.this, fn);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
								// The photo comes back through onActivityResult with
								// REQUEST_CAMERA, which reads the file at fn instead of the
								// returned intent.
								startActivityForResult(intent, REQUEST_CAMERA);
							} catch (final Exception e) {
								DialogUtils.showMessageDialog(CtbTabActivity.this, e);
							}
							break;
						case 1:// 图库选择
							// ACTION_PICK on external images returns a content Uri, which
							// setFromGallery turns into a file path.
							final Intent picintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picintent, REQUEST_XC);
							break;
						case 2:// 取消
							choose.create().dismiss();
							break;
						}
					}
				});
				choose.create().show();
			}
		});
		// 所有错题
		layoutSy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Type 0 with no filter extras asks the detail screen for every mistake.
				final Intent intent = new Intent(CtbTabActivity.this, CuotibenXqActivity.class);
				intent.putExtra("title", "所有错题");
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
		// 考试错题
		layoutKs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same pattern as the other grouped categories below: execute fetches per-group
				// counts and returns a code, 0 for more than one group, 1 for exactly one, 2 for
				// an empty list, 3 for null; doResult then opens the group list, skips straight to
				// that group's details, or shows a toast.
				final ProgressExecutor<Integer> queryCtjNumByTest = new ProgressExecutor<Integer>(CtbTabActivity.this,
						false, R.drawable.progress_bar_loading) {
					private List<Map<String, Object>> testList;

					@Override
					public Integer execute() throws Exception {
						final String kmh = AppMethod.getKmh(CtbTabActivity.this);
						final String ksh = AppMethod.getKsh(CtbTabActivity.this);
						testList = ClientFactory.createService(XsCtjService.class).queryCtjNumByTest(ksh, kmh, null);
						// For example, 3 tests give code 0, one test gives 1, an empty list gives
						// 2 and a null reply gives 3; codes 2 and 3 both end in the toast.
						return testList != null && testList.isEmpty() ? 2 : testList != null && testList.size() == 1 ? 1 : testList != null && testList.size() > 1 ? 0 : 3;
					}

					@Override
					public void doResult(final Integer t) {
						if (t == 0) {
							final Intent intent = new Intent(
									CtbTabActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "考试错题");
							intent.putExtra("type", 1);
							intent.putExtra("data", (Serializable) testList);
							startActivity(intent);
						} else if (t == 1) {
							final Intent intent = new Intent(CtbTabActivity.this, CuotibenXqActivity.class);
							// The single group's "mc" value makes the title, and its "testh" is
							// passed as a string so the detail screen can filter by that test.
							intent.putExtra("title", testList.get(0).get("mc") + "错题");
							intent.putExtra("map", (Serializable) testList.get(0));
							intent.putExtra("type", 1);
							final String testh = testList.get(0).get("testh") + "";
							intent.putExtra("testh", (Serializable) testh);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(CtbTabActivity.this, "找不到考试错题");
						}
					}

					@Override
					public void doException(final Exception ex) {
						DialogUtils.showShortToast(CtbTabActivity.this, "找不到考试错题");
						Log.i("TAG", "", ex);
					}
				};
				queryCtjNumByTest.start();
			}
		});
		// 练习错题
		layoutLianxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// execute does no work and returns null, so doResult always opens the detail
				// screen with type 7; the executor only adds the progress indicator around the
				// launch.
				final ProgressExecutor<Integer> queryCtjNumByLx = new ProgressExecutor<Integer>(CtbTabActivity.this, false, R.drawable.progress_bar_loading) {
					@Override
					public Integer execute() throws Exception {
						return null;
					}

					@Override
					public void doResult(final Integer t) {
							final Intent intent = new Intent(CtbTabActivity.this, CuotibenXqActivity.class);
							intent.putExtra("title", "练习错题");
							intent.putExtra("type", 7);
							startActivity(intent);
					}

					@Override
					public void doException(final Exception ex) {
						DialogUtils.showShortToast(CtbTabActivity.this, "找不到练习错题");
						Log.i("TAG", "", ex);
					}
				};
				queryCtjNumByLx.start();
			}
		});
		// 知识点错题
		layoutZsd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final ProgressExecutor<Integer> queryCtjNumByZsd = new ProgressExecutor<Integer>(CtbTabActivity.this,
						false, R.drawable.progress_bar_loading) {
					private List<Map<String, Object>> zsdList;
					private List<Ts_Ctj> ctjList;

					@Override
					public Integer execute() throws Exception {
						final String kmh = AppMethod.getKmh(CtbTabActivity.this);
						final String ksh = AppMethod.getKsh(CtbTabActivity.this);
						zsdList = ClientFactory.createService(XsCtjService.class).queryCtjNumByZsd(ksh, kmh, null);
						// Same count-to-code mapping as the test category: for example, two
						// knowledge points give 0 and open the group list with type 2.
						return zsdList != null && zsdList.isEmpty() ? 2 : zsdList != null && zsdList.size() == 1 ? 1 : zsdList != null && zsdList.size() > 1 ? 0 : 3;
					}

					@Override
					public void doResult(final Integer t) {
						if (t == 0) {
							final Intent intent = new Intent(
									CtbTabActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "知识点错题");
							intent.putExtra("type", 2);
							intent.putExtra("data", (Serializable) zsdList);
							startActivity(intent);
						} else if (t == 1) {
							if (zsdList != null && !zsdList.isEmpty()) {
								final Intent intent = new Intent(
										CtbTabActivity.this, CuotibenXqActivity.class);
								intent.putExtra("title", zsdList.get(0).get("mc")
										+ "错题");
								intent.putExtra("map",(Serializable) zsdList
										.get(0));
								intent.putExtra("type", 2);
								// Passes the group's "zsdh" as a string extra together with the
								// whole group map.
								final String zsdh = zsdList.get(0).get("zsdh") + "";
								intent.putExtra("zsdh", zsdh);
								startActivity(intent);
							} else {
								DialogUtils.showShortToast(
										CtbTabActivity.this, "找不到知识点错题");
							}
						} else {
							DialogUtils.showShortToast(CtbTabActivity.this, "找不到知识点错题");
						}
					}

					@Override
					public void doException(final Exception ex) {
						DialogUtils.showShortToast(CtbTabActivity.this, "找不到知识点错题");
						Log.i("TAG", "", ex);
					}
				};
				queryCtjNumByZsd.start();
			}
		});
		// 错误类型
		layoutLx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final ProgressExecutor<Integer> queryCtjNumByCwlx = new ProgressExecutor<Integer>(CtbTabActivity.this,
						false, R.drawable.progress_bar_loading) {
					private List<Map<String, Object>> cwlxList;

					@Override
					public Integer execute() throws Exception {
						final String kmh = AppMethod.getKmh(CtbTabActivity.this);
						final String ksh = AppMethod.getKsh(CtbTabActivity.this);
						// Groups by error reason; one group opens details filtered by that group's
						// "id".
						cwlxList = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwlx(ksh, kmh, null);
						return cwlxList != null && cwlxList.isEmpty() ? 2 : cwlxList != null && cwlxList.size() == 1 ? 1 : cwlxList != null && cwlxList.size() > 1 ? 0 : 3;
					}

					@Override
					public void doResult(final Integer t) {
						if (t == 0) {
							final Intent intent = new Intent(
									CtbTabActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "错误原因");
							intent.putExtra("type", 3);
							intent.putExtra("data", (Serializable) cwlxList);
							startActivity(intent);
						} else if (t == 1) {
							final Intent intent = new Intent(CtbTabActivity.this,CuotibenXqActivity.class);
							// Unlike the other single-group cases, only the "cwlx_id" string is
							// passed, not the group map.
							intent.putExtra("title", cwlxList.get(0).get("mc") + "类型错题");
							final String cwlx_id = cwlxList.get(0).get("id") + "";
							intent.putExtra("cwlx_id", cwlx_id);
							intent.putExtra("type", 3);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(CtbTabActivity.this, "找不到该错误原因下的错题");
						}
					}

					@Override
					public void doException(final Exception ex) {
						DialogUtils.showShortToast(CtbTabActivity.this, "找不到该错误类型");
						Log.i("TAG", "", ex);
					}
				};
				queryCtjNumByCwlx.start();
			}
		});
		// 错误级别
		layoutJb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final ProgressExecutor<Integer> queryCtjNumByCwlx = new ProgressExecutor<Integer>(CtbTabActivity.this,
						false, R.drawable.progress_bar_loading) {
					private List<Map<String, Object>> cwjbList;

					@Override
					public Integer execute() throws Exception {
						final String kmh = AppMethod.getKmh(CtbTabActivity.this);
						final String ksh = AppMethod.getKsh(CtbTabActivity.this);
						// Groups by error level; the single-group case turns the level value into
						// a title label.
						cwjbList = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwjb(ksh, kmh, null);
						return cwjbList != null && cwjbList.isEmpty() ? 2 : cwjbList != null && cwjbList.size() == 1 ? 1 : cwjbList != null && cwjbList.size() > 1 ? 0 : 3;
					}

					@Override
					public void doResult(final Integer t) {
						if (t == 0) {
							final Intent intent = new Intent(
									CtbTabActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "错误级别");
							intent.putExtra("type", 4);
							intent.putExtra("data", (Serializable) cwjbList);
							startActivity(intent);
						} else if (t == 1) {
							String cwjb_mc = "";
							// The level is read as text and parsed as a short; values 1 to 4 pick
							// one of four labels and any other value gets the unknown label, so a
							// level of 3 gives the third label followed by the level suffix in the
							// title.
							final short cwjb = Short.parseShort(cwjbList.get(0).get("cwjb") + "");
							if (cwjb == 1) {
								cwjb_mc = "轻微";
							} else if (cwjb == 2) {
								cwjb_mc = "一般";
							} else if (cwjb == 3) {
								cwjb_mc = "严重";
							} else if (cwjb == 4) {
								cwjb_mc = "0分";
							} else {
								cwjb_mc = "未知";
							}
							final Intent intent = new Intent(
									CtbTabActivity.this, CuotibenXqActivity.class);
							intent.putExtra("title", cwjb_mc + "级别错题");
							// Put as a short extra, so the receiving screen has to read it with
							// getShortExtra.
							intent.putExtra("cwjb", cwjb);
							intent.putExtra("type", 4);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(CtbTabActivity.this, "找不到错误级别相关数据");
						}
					}

					@Override
					public void doException(final Exception ex) {
						DialogUtils.showShortToast(CtbTabActivity.this, "找不到错误级别相关数据");
						Log.i("TAG", "", ex);
					}
				};
				queryCtjNumByCwlx.start();
			}
		});
		// 掌握状态
		layoutZwzt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final ProgressExecutor<Integer> queryCtjNumByZwzt = new ProgressExecutor<Integer>(CtbTabActivity.this,
						false, R.drawable.progress_bar_loading) {
					private List<Map<String, Object>> zwztList;

					@Override
					public Integer execute() throws Exception {
						final String kmh = AppMethod.getKmh(CtbTabActivity.this);
						final String ksh = AppMethod.getKsh(CtbTabActivity.this);
						// Groups by mastery state; in the single-group case states 0, 1 and 2 map
						// to labels and any other value to the unknown label.
						zwztList = ClientFactory.createService(XsCtjService.class).queryCtjNumByZwzt(ksh, kmh, null);
						return zwztList != null && zwztList.isEmpty() ? 2 : zwztList != null && zwztList.size() == 1 ? 1 : zwztList != null && zwztList.size() > 1 ? 0 : 3;
					}

					@Override
					public void doResult(final Integer t) {
						if (t == 0) {
							final Intent intent = new Intent(
									CtbTabActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "掌握状态");
							intent.putExtra("type", 5);
							intent.putExtra("data", (Serializable) zwztList);
							startActivity(intent);
						} else if (t == 1) {
							String zwzt_mc = "";
							final short zwzt = Short.parseShort(zwztList.get(0).get("zwzt") + "");
							if (zwzt == 0) {
								zwzt_mc = "未掌握";
							} else if (zwzt == 1) {
								zwzt_mc = "已掌握";
							} else if (zwzt == 2) {
								zwzt_mc = "待加强";
							} else {
								zwzt_mc = "未知";
							}
							final Intent intent = new Intent(
									CtbTabActivity.this, CuotibenXqActivity.class);
							intent.putExtra("title", zwzt_mc + "错题");
							// Also sent as a short extra, like "cwjb" above.
							intent.putExtra("zwzt", zwzt);
							intent.putExtra("type", 5);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(
									CtbTabActivity.this, "找不到掌握状态相关数据");
						}
					}

					@Override
					public void doException(final Exception ex) {
						DialogUtils.showShortToast(
								CtbTabActivity.this, "找不到掌握状态相关数据");
						Log.i("TAG", "", ex);
					}
				};
				queryCtjNumByZwzt.start();
			}
		});
		// 自拍错题
		layoutZp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Works like the practice row: execute returns null and doResult always opens the
				// detail screen with type 6.
				final ProgressExecutor<Void> queryCtjListByZp = new ProgressExecutor<Void>(CtbTabActivity.this, false, R.drawable.progress_bar_loading) {
					@Override
					public Void execute() throws Exception {
						return null;
					}

					@Override
					public void doResult(final Void t) {
						final Intent intent = new Intent(CtbTabActivity.this, CuotibenXqActivity.class);
						intent.putExtra("title", "自拍错题");
						intent.putExtra("type", 6);
						startActivity(intent);
					}

					@Override
					public void doException(final Exception ex) {
						// Unlike the other rows, this failure path shows a toast without logging
						// the exception.
						DialogUtils.showShortToast(CtbTabActivity.this, "找不到该科目的自拍错题");
					}
				};
				queryCtjListByZp.start();
			}
		});
	}

	private void initData() {
		allCtjs = new ArrayList<Ts_Ctj>();
		// The adapter starts with no rows; search() fills it once the user types.
		searchAdapter = new CuotibenSearchAdapter(CtbTabActivity.this);
		searchAdapter.setMlistInfo(null);
		lvShowSearch.setAdapter(searchAdapter);
		final ProgressExecutor<Void> queryCtjList = new ProgressExecutor<Void>(CtbTabActivity.this, false, R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				final String kmh = AppMethod.getKmh(CtbTabActivity.this);
				final String ksh = AppMethod.getKsh(CtbTabActivity.this);
				// Its return value is ignored; whether it throws only decides which toast doResult
				// or doException shows.
				ClientFactory.createService(XsCtjService.class).checkGenCtjAndRet(ksh, kmh, (short) 0, null);
				kmDatas = new ArrayList<Tkmbase>();
				// May be null; both callbacks check for that before looking for the current
				// subject.
				kmDatas = AppMethod.getServiceKmList(CtbTabActivity.this, ksh);
				return null;
			}

			@Override
			public void doResult(final Void t) {
				// Looks for the subject whose kmh equals the current one and shows its name; a
				// null list shows the placeholder title instead.
				final String defaulKmh = AppMethod.getKmh(CtbTabActivity.this);
				if (kmDatas != null) {
					final Iterator<Tkmbase> kmd = kmDatas.iterator();
					while (kmd.hasNext()) {
						final Tkmbase km = kmd.next();
						if (km.getKmh().equals(defaulKmh)) {
							defaulKm = km;
							break;
						}
					}
					// If nothing matched, the title keeps whatever initTitle already set.
					if (defaulKm != null) {
						final String mc = defaulKm.getMc();
						btnTitleKm.setText(mc);
					}
				} else {
					btnTitleKm.setText("科目");
				}
				DialogUtils.showShortToast(CtbTabActivity.this, "错题版本检查，请稍候……");
			}

			@Override
			public void doException(final Exception ex) {
				// Runs the same title logic as doResult. If checkGenCtjAndRet threw, kmDatas was
				// never assigned, so on a first load it is null and the placeholder title is used.
				final String defaulKmh = AppMethod.getKmh(CtbTabActivity.this);
				if (kmDatas != null) {
					final Iterator<Tkmbase> kmd = kmDatas.iterator();
					while (kmd.hasNext()) {
						final Tkmbase km = kmd.next();
						if (km.getKmh().equals(defaulKmh)) {
							defaulKm = km;
							break;
						}
					}
					if (defaulKm != null) {
						final String mc = defaulKm.getMc();
						btnTitleKm.setText(mc);
					}
				} else {
					btnTitleKm.setText("科目");
				}
				DialogUtils.showShortToast(CtbTabActivity.this, "错题版本检查异常");
			}
		};
		queryCtjList.start();
	}

	protected void initView() {
		initTitle();
		layoutSy = (LinearLayout) findViewById(R.id.layout_cuotiben_main_all);
		layoutKs = (LinearLayout) findViewById(R.id.layout_cuotiben_main_test);
		layoutZsd = (LinearLayout) findViewById(R.id.layout_cuotiben_main_zsd);
		layoutLianxi = (LinearLayout) findViewById(R.id.layout_cuotiben_main_lianxi);
		layoutLx = (LinearLayout) findViewById(R.id.layout_cuotiben_main_lx);
		layoutJb = (LinearLayout) findViewById(R.id.layout_cuotiben_main_jb);
		layoutZwzt = (LinearLayout) findViewById(R.id.layout_cuotiben_main_zwzt);
		layoutZp = (LinearLayout) findViewById(R.id.layout_cuotiben_main_zp);
		btnZp = (Button) findViewById(R.id.btn_cuotiben_main_zp);
		lvShowSearch = (ListView) findViewById(R.id.lv_cuotiben_main_search);
		etSearch = (EditText) findViewById(R.id.et_cuotiben_main_search);
		btnSearchClear = (Button) findViewById(R.id.btn_cuotiben_main_search_clear);
	}

	protected void initTitle() {
		// Read here because initTitle runs from initView, before initData or any listener needs
		// the preferences.
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		final Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 返回按钮的返回动作
				onBackPressed();
			}
		});
		final TextView tv = (TextView) findViewById(R.id.tv_top_title);
		tv.setText("错题本");

		btnTitleKm = (Button) findViewById(R.id.btn_top_ok);
		// With no saved subject the placeholder text is shown; with a saved kmh that is not in the
		// cache the button keeps its layout text.
		final String dKm = spZyse.getString("defaultKmh", "");
		// Reads the cached subject list from KmClientCache.
		final List<Tkmbase> listKm = KmClientCache.cache.sequenceValues();
		if (!"".equals(dKm)) {
			for (final Tkmbase tkmbase : listKm) {
				if (tkmbase.getKmh().equals(dKm)) {
					btnTitleKm.setText(tkmbase.getMc() + "");
					break;
				}
			}
		} else
			btnTitleKm.setText("科目");
		btnTitleKm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// On choosing a subject: update the title, save its kmh with a synchronous commit,
				// close the popup, and send a local broadcast for listeners outside this class;
				// this screen's own category data is not reloaded here.
				final AdapterView.OnItemClickListener kmItemClick = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View arg1, final int position, final long arg3) {
						final Tkmbase tkmbase = (Tkmbase) parent.getItemAtPosition(position);
						btnTitleKm.setText(tkmbase.getMc());
						spZyse.edit().putString("defaultKmh", tkmbase.getKmh()).commit();
						if (kmMenu != null)
							kmMenu.window.dismiss();
						/*
						 * 刷新主页面
						 */
						final Intent intent = new Intent("android.intent.action.CART_BROADCAST");
						LocalBroadcastManager.getInstance(CtbTabActivity.this).sendBroadcast(intent);
					}
				};
				// 获取屏幕宽度
				final int[] windowconfig = AppMethod.getWidthandHeight(CtbTabActivity.this);
				// The first element of the returned array is used as the popup width.
				final int popwidth = windowconfig[0];
				final View menuAnchor = v;
				// The popup is built at once when the subject list is already loaded; otherwise it
				// is fetched from KmService.getKms first and built in doResult, anchored to the
				// same button.
				if (kmDatas != null && !kmDatas.isEmpty()) {
					kmMenu = new KmPopMenu(v, CtbTabActivity.this, kmDatas, kmItemClick, popwidth);
				} else {
					final ProgressExecutor<Void> pe = new ProgressExecutor<Void>(CtbTabActivity.this, false, R.drawable.progress_bar_loading) {
						@Override
						public Void execute() throws Exception {
							final String ksh = AppMethod.getKsh(CtbTabActivity.this);
							// Uses KmService.getKms, a different source from the
							// AppMethod.getServiceKmList call in initData.
							kmDatas = ClientFactory.createService(KmService.class).getKms(ksh);
							return null;
						}

						@Override
						public void doException(final Exception ex) {
							btnTitleKm.setText("科目");
							DialogUtils.showShortToast(CtbTabActivity.this, "没有找到对应用户的科目号");
						}

						@Override
						public void doResult(final Void t) {
							if (kmDatas != null && !kmDatas.isEmpty())
								kmMenu = new KmPopMenu(menuAnchor, CtbTabActivity.this, kmDatas, kmItemClick, popwidth);
						}
					};
					pe.start();
				}
			}
		});
	}

	/**
	 * 返回所有符合输入内容得到知识点与题干的列表
	 * @return List<Map<String, Object>> listInfo
	 */
	private List<Map<String, Object>> search(final String key) {
		// Each row holds "id" (used by the result click), "name" (the display text) and "memo".
		final List<Map<String,Object>> listInfo=new ArrayList<Map<String,Object>>();
		if (!Utils.isEmpty(key)) {
			final List<Ts_Ctj> vResult = mate(key);
			if (vResult != null && !vResult.isEmpty()) {
				for (final Ts_Ctj ct : vResult) {
					String stMc="";
					// The name depends on lylb: 1 gives "testjc-sjtm", or just sjtm when testjc is
					// null; 2 and 3 give a fixed label followed by sth; any other value leaves the
					// name empty.
					if(ct.getLylb()==1){//1：来源于考试 ; 2：来自系统作业 ; 3: 来自自拍错题)
						if(ct.getTestjc()!=null){
							stMc=ct.getTestjc()+"-"+ct.getSjtm();
						}else{
							stMc=ct.getSjtm();
						}
					}else if(ct.getLylb()==2){
						stMc="系统作业"+ct.getSth();
					}else if(ct.getLylb()==3){
						stMc="自拍错题"+ct.getSth();
					}
					final Map<String,Object> map=new HashMap<String,Object>();
					map.put("id", ct.getId());
					map.put("name", stMc);
					map.put("memo", ct.getMemo());
					listInfo.add(map);
				}
			}
		}
		return listInfo;
	}
	/**
	 * Only the key is lowercased; each field is searched as it is. Null fields count as empty. The
	 * checks run in a fixed order and the first hit adds the entry, so an entry appears at most
	 * once.
	 */
	public List<Ts_Ctj> mate(String key) {
		final List<Ts_Ctj> vResult = new ArrayList<Ts_Ctj>();
		if (key != null && !"".equals(key)) {
			final String skey = key.toLowerCase();
			if (allCtjs != null) {
				for (final Ts_Ctj t : allCtjs) {
					String sth = t.getSth();
					if (sth == null) {
						sth = "";
					}
					String sjtm = t.getSjtm();
					if (sjtm == null) {
						sjtm = "";
					}
					String memo = t.getMemo();
					if (memo == null) {
						memo = "";
					}
					if (sth.indexOf(skey) >= 0) {// 用户按题号学科搜索
						vResult.add(t);
					} else if (sjtm.indexOf(skey) >= 0) {// 用户按试卷学科搜索
						vResult.add(t);
					} else if ("自拍错题".indexOf(skey) >= 0 && t.getLylb()==3) {// 用户按自拍错题学科搜索
						vResult.add(t);
					} else if ("系统作业".indexOf(skey) >= 0 && t.getLylb()==2) {// 用户按系统作业学科搜索
						vResult.add(t);
					} else if (memo.indexOf(skey) >= 0) {//用户按知识点学科搜索
						vResult.add(t);
					} else if (ChineseWord.getFirstPinYin(sjtm).indexOf(skey) >= 0) {// 用户按缩写学科搜索
						vResult.add(t);	
					} else if (ChineseWord.getFirstPinYin(sth).indexOf(skey) >= 0) {
						vResult.add(t);
					}
				}
			}
		}
		return vResult;
	}
	/**
	 * 自拍错题
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// For the camera only RESULT_OK is handled; a cancelled capture does nothing and leaves fn
		// as it was.
		if (requestCode == REQUEST_CAMERA) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// 相机拍照处理相片
				try {
					// Any failure while shrinking or saving the photo is reported with a toast
					// instead of being thrown.
					setFromCamera(fn);
				} catch (final Exception ex) {
					DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
				}
				break;
			}
		} else {
			// This branch takes every request code except REQUEST_CAMERA, but only REQUEST_XC with
			// RESULT_OK goes on to load an image.
			try {
				if (requestCode == REQUEST_XC && resultCode == Activity.RESULT_OK) {
					// 图库处理相片
					setFromGallery(data);
				}
			} catch (final Exception ex) {
				DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
			}
		}
	}

	/**
	 * 相机相册图片
	 * @param path
	 * @throws Exception
	 */
	private void setFromCamera(String path) throws Exception {
		// Without a stored path, the value from AppMethod.getCameraPath with an empty name is used
		// instead.
		if (path == null || path.equals(""))
			path = AppMethod.getCameraPath(getBaseContext(), "");
		// Type 0 makes save() overwrite the camera file in place.
		skipToShowImg(path, 0);
	}

	/**
	 * 图库相册图片
	 * @param data
	 */
	private void setFromGallery(final Intent data) throws Exception {
		if (data != null) {
			final Uri uri = data.getData();
			// Asks the media provider for the DATA column, which holds the image's file path.
			final String[] filePathColumn = { MediaStore.Images.Media.DATA.intern() };
			final Cursor cursor = getBaseContext().getContentResolver().query(uri, filePathColumn, null, null, null);
			final String picturePath;
			try {
				cursor.moveToFirst();
				final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} finally {
				// The cursor is closed even if reading the path throws.
				cursor.close();
			}
			// Type 1 makes save() write a new file instead of changing the gallery image.
			skipToShowImg(picturePath, 1);
		}
	}
	/**
	 * 拍照或获取照片成功，跳到展示图片的界面
	 * @param path
	 * @throws Exception
	 */
	private void skipToShowImg(String path, final int type) throws Exception {
		// 将图片进行压缩，存储到本地，再取出显示在界面上
		path = save(path, 1500, 1500, type);
		// The image-cut screen gets the path of the shrunk JPEG, with "zpct" set to true.
		final Intent intent = new Intent(CtbTabActivity.this, CuotibenImageCut.class);
		intent.putExtra("zpct", true);
		intent.putExtra("path", path);
		startActivity(intent);
	}

	/**
	 * Decodes twice: first with inJustDecodeBounds only to read the image size, then at the sample
	 * size that PictureUtils.computeSampleSize picks for a pixel budget of re_width * re_height.
	 * With 1500 by 1500 that budget is 2,250,000 pixels.
	 */
	public String save(String path, final int re_width, final int re_height, final int type) throws IOException {

		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only opts is filled in; no bitmap is kept from this call.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = PictureUtils.computeSampleSize(opts, -1, re_width * re_height);
		opts.inJustDecodeBounds = false;
		final Bitmap bitmap1 = BitmapFactory.decodeFile(path, opts);
		// Gallery images (type 1) are written to a fresh file under the user directory so the
		// gallery's own file is left as is. Camera images (type 0) are overwritten in place at the
		// path the camera wrote. If building the new path throws, nothing is written.
		if (type == 1) {
			try {
				path = PictureUtils.getImagePath(LoginUser.getUserDir());
			} catch (final Exception e) {
				throw new IOException(e);
			}
		}
		Log.i("TAG", "PATH=" + path);
		final File f = new File(path);
		try {
			// The inner finally closes the stream even if compressing fails; the outer catches
			// print the error and throw it again, so callers still get the failure.
			final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
			try {
				// Writes the bitmap as JPEG at quality 90, replacing any existing file at that
				// path.
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		}
		// The bitmap is recycled only after the write succeeds; the returned path is where the
		// compressed copy now lives.
		if (bitmap1 != null) {
			bitmap1.recycle();// 回收不释放数据的图片位图
		}
		return path;
	}
}
