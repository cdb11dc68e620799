/*
 * Shows one group of push messages, taken from the application's shared list of message groups,
 * and lets the user open them, mark them read or delete them. initData picks the group by the
 * "position" extra, copies at most itemSize messages into showListPush, and builds the adapter
 * over that list and checkMap. The later handlers edit those two shared objects and then notify or
 * rebuild the adapter. A long press enters selection mode, where clicks toggle checkMap entries
 * and the delete button removes checked messages on the server and then from the local msg table.
 * Outside selection mode, a click either acts on a system message by its parsed type or opens the
 * screen for that message's Intent.
 */
package com.dortavo.yxx.android.hd.tz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.android.hd.FindFriend;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.bzr.client.service.FriendsService;
import com.dortavo.znfx.xscx.shared.model.Friend_js;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuDongTongZhiDetailActivity extends BaseActivity {
	private static final int PAGE_SIZE = 100;
	private Button btnBack;
	private ListView lvDetail;
	/**
	 * Built over showListPush and checkMap; isShowDel is a constructor argument, so every switch
	 * of selection mode builds a new adapter instead of only notifying.
	 */
	private HuDongTongZhiChildAdapter childAdapter;
	/**
	 * The whole message group picked from vMsg by position; only its first itemSize entries are
	 * copied into showListPush.
	 */
	private List<YXXPushMessage> listPush;
	private TextView tvTitle;
	private DBHelper helper;
	/**
	 * Holds the last dialog shown through DialogUtils so onDestroy can dismiss it; the friend
	 * request AlertDialog is not stored here.
	 */
	private Dialog dlg;
	private RelativeLayout relative;
	private Button btnCancel;
	/**
	 * True while selection mode is on; it decides whether an item click opens the message or
	 * toggles its check.
	 */
	private boolean isShowDel = false;
	/**
	 * Check state keyed by row index; the same map instance is handed to each new adapter, so
	 * changing a value and notifying is enough to redraw the boxes.
	 */
	private Map<Integer, Boolean> checkMap;
	private Button btnAllselect;
	private Button btnDel;
	private List<List<YXXPushMessage>> vMsg;
	/**
	 * Index into vMsg of the group to show, read from the launching Intent.
	 */
	private int position;
	/**
	 * The rows actually shown and passed to the adapter; deletes remove entries from this list in
	 * place.
	 */
	private List<YXXPushMessage> showListPush;
	/**
	 * Cap on shown rows, used by addDataNewList.
	 */
	private int itemSize = 10;
	private TextView txtcount;
	private long pushTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_tongzhi_detail);
		this.initView();
		this.initData();
		this.initListener();
	}

	@Override
	protected void onDestroy() {
		// Only the dialog last kept in dlg is dismissed, so it is not left attached to a destroyed
		// window.
		if(dlg!=null){
			dlg.dismiss();
		}
		super.onDestroy();
	}

	private void initView() {
		btnBack = (Button) this.findViewById(R.id.btn_tongzhi_detail_back);
		tvTitle = (TextView) this.findViewById(R.id.tv_tz_main_title);
		lvDetail = (ListView) this.findViewById(R.id.lv_tongzhi_detail);
		relative = (RelativeLayout) this.findViewById(R.id.relative);
		btnCancel = (Button) this.findViewById(R.id.cancle);
		btnAllselect = (Button) this.findViewById(R.id.allselect);
		btnDel = (Button) this.findViewById(R.id.delete);
		txtcount = (TextView) findViewById(R.id.txtcount);

		txtcount.setVisibility(View.GONE);
	}

	private void initData() {
		showListPush = new ArrayList<YXXPushMessage>();
		helper = new DBHelper(this);
		checkMap = new HashMap<Integer, Boolean>();
		Intent intent = this.getIntent();
		if (intent == null) {
			position = 0;
		} else {
			// A non-null Intent must carry extras here; with no "position" extra, getInt yields 0
			// and the first group is shown.
			position = intent.getExtras().getInt("position");
		}
		ZnpcApplication appliacation = (ZnpcApplication) this.getApplication();
		vMsg = appliacation.getvMsg();
		// Without a shared vMsg the screen falls back to an empty list, so later loops and the
		// title check simply do nothing.
		if (vMsg != null)
			listPush = vMsg.get(position);
		else
			listPush = new ArrayList<YXXPushMessage>();

		// 每次最多显示10条数据
		this.addDataNewList();

		// Keys are made for every message in listPush, not only the shown ones: with 25 messages,
		// keys 0 to 24 are set to false while 10 rows are shown.
		for (int j = 0; j < listPush.size(); j++) {
			checkMap.put(j, false);
		}

		// The title is chosen from the category flags of the first shown message only, checked in
		// this order; a message matching none of them leaves the layout's title text unchanged.
		if (showListPush != null && !showListPush.isEmpty()) {
			YXXPushMessage push = showListPush.get(0);
			if (push.isNotice()) {
				tvTitle.setText("紧急");
			} else if (push.isSys()) {
				tvTitle.setText("系统");
			} else if (push.isGg()) {
				tvTitle.setText("公告");
			} else if (push.isNews()) {
				tvTitle.setText("资讯");
			} else if (push.isCj() || push.isTishen() || push.isFuxi()
					|| push.isWeike() || push.isShijuan()) {
				tvTitle.setText("成绩");
			} else if (push.isZy()) {
				tvTitle.setText("作业");
			}
		}
		childAdapter = new HuDongTongZhiChildAdapter(HuDongTongZhiDetailActivity.this,
				showListPush, isShowDel, checkMap);
		lvDetail.setAdapter(childAdapter);
	}

	private void initListener() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// Result code 4 is the same one the back key sets in onKeyDown.
				setResult(4, mIntent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving selection mode hides the bottom bar, clears every shown row's check and
				// rebuilds the adapter so the rows drop their check boxes.
				relative.setVisibility(View.GONE);
				isShowDel = false;
				for (int j = 0; j < showListPush.size(); j++) {
					checkMap.put(j, false);
				}
				childAdapter = new HuDongTongZhiChildAdapter(
						HuDongTongZhiDetailActivity.this, showListPush,
						isShowDel, checkMap);
				lvDetail.setAdapter(childAdapter);
			}
		});
		btnAllselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the keys of shown rows are set; the adapter reads the same map, so
				// notifying is enough.
				for (int j = 0; j < showListPush.size(); j++) {
					checkMap.put(j, true);
				}
				childAdapter.notifyDataSetChanged();
			}
		});
		btnDel.setOnClickListener(new OnClickListener() {

			// Reset on each press so a second delete does not resend ids gathered by an earlier
			// one.
			private List<YXXPushMessage> delMsgList;

			@Override
			public void onClick(View v) {

				delMsgList = new ArrayList<YXXPushMessage>();

				ProgressExecutor<Integer> delMsg = new ProgressExecutor<Integer>(
						HuDongTongZhiDetailActivity.this) {
					@Override
					public Integer execute() throws Exception {
						// Collects checked rows from the last index down, so delMsgList and the id
						// array come out in reverse row order.
						for (int j = showListPush.size() - 1; j >= 0; j--) {
							if (checkMap.get(j)) {
								YXXPushMessage pm = showListPush.get(j);
								delMsgList.add(pm);
							}
						}

						String[] d = new String[delMsgList.size()];

						for (int i = 0; i < delMsgList.size(); i++) {
							d[i] = delMsgList.get(i).getId();
						}

						// The server delete runs first; local rows are removed only in doResult,
						// so a failed call leaves the list and database untouched.
						return IMManager.imAppProvider.createIMCService()
								.deletePushHistorys(d);
					}

					@Override
					public void doResult(Integer t) {
						// 删除本地数据库消息
						String sql;
						// Removing from the end keeps the lower indexes valid while the loop runs.
						// With three rows and keys 1 and 2 checked, row 2 goes first, then row 1,
						// leaving one row whose key 0 is then reset to false.
						for (int j = showListPush.size() - 1; j >= 0; j--) {
							if (checkMap.get(j)) {
								YXXPushMessage pm = showListPush.get(j);
								// Single quotes in the id are doubled so the value stays inside
								// the SQL string literal: an id a'b becomes 'a''b'.
								sql = "delete  from msg where id='"
										+ String.valueOf(pm.getId()).replace("'", "''") + "'";
								helper.execSQL(sql);
								showListPush.remove(j);
							}
						}
						relative.setVisibility(View.GONE);
						isShowDel = false;
						// Only keys below the new list size are reset, matching the rows that
						// remain after the removals.
						for (int j = 0; j < showListPush.size(); j++) {
							checkMap.put(j, false);
						}
						childAdapter = new HuDongTongZhiChildAdapter(
								HuDongTongZhiDetailActivity.this, showListPush,
								isShowDel, checkMap);
						lvDetail.setAdapter(childAdapter);
					}

					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						Log.i("TAG", "", ex);
					}
				};
				delMsg.start();
			}
		});
		lvDetail.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean flag = false;
				// Only the first long press switches selection mode on and returns true to consume
				// the event; once the mode is on, it returns false.
				if (isShowDel == false) {
					relative.setVisibility(View.VISIBLE);
					isShowDel = true;
					childAdapter = new HuDongTongZhiChildAdapter(
							HuDongTongZhiDetailActivity.this, showListPush,
							isShowDel, checkMap);
					lvDetail.setAdapter(childAdapter);
					flag = true;
				}
				return flag;
			}
		});
		lvDetail.setOnItemClickListener(new OnItemClickListener() {

			// sfty and the radio views are fields of this listener, shared across clicks; sfty is
			// set when the friend dialog is built and read later by the task started from its
			// confirm button.
			boolean sfty;
			RadioGroup rgSfty;
			RadioButton rbTy, rbJj;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isShowDel == false) {
					YXXPushMessage pm = (YXXPushMessage) parent
							.getItemAtPosition(position);

					// Messages accepted by SysMsg.isMe are handled here through dialogs; all
					// others go to the Intent path further down.
					if (SysMsg.isMe(pm)) {
						if (!pm.isRead()) {

							// 设置已读
							// Status 7 is written in memory and in the local db only after the
							// server call returns in the background. If it throws, the error is
							// logged and the dialog is still shown.
							ProgressExecutor<Integer> readMsg = new ProgressExecutor<Integer>(
									HuDongTongZhiDetailActivity.this) {
								@Override
								public Integer execute() throws Exception {
									IMManager.imAppProvider.createIMCService()
											.readPushMsg(pm.getId());
									return 0;
								}

								@Override
								public void doResult(Integer t) {
									pm.setStatus((short) 7);
									helper.modifyMsgStatus(7,
											pm.getId());
									childAdapter.notifyDataSetChanged();
								}

								@Override
								public void doException(Exception ex) {
									super.doException(ex);
									Log.i("TAG", "", ex);
								}
							};
							readMsg.start();
						}
						// The parsed type picks the branch: no type or an unknown type shows the
						// message text, while the friend and group types offer an action.
						final SysMsg sm = SysMsg.init(pm);

						if (sm.getType() == null) {
							dlg = DialogUtils.showMessageDialog(
									HuDongTongZhiDetailActivity.this,
									pm.getNr());
						} else if ("friend_find".equals(sm.getType())) {
							ProgressExecutor<List<FindFriend>> findFriend = new ProgressExecutor<List<FindFriend>>(
									HuDongTongZhiDetailActivity.this) {
								@Override
								public List<FindFriend> execute()
										throws Exception {
									// The fid parameter is the search key, and the result array is
									// read by slot: index 0 teachers, 1 students, 2 parents.
									String gjc = sm.getParam("fid");
									List[] data = ClientFactory.createService(
											FriendsService.class)
											.queryFriends(gjc,
													(short) 7);
									List<FindFriend> findFriends = new ArrayList<FindFriend>();
									if (data != null) {
										// 教师
										List<Friend_js> jsList = data[0];
										if (jsList != null) {
											for (Friend_js js : jsList) {
												FindFriend friend = new FindFriend();
												friend.setXm(js.getXm());
												friend.setXx(js.getXxmc());
												// Type 0 marks a teacher, 1 a student and 2 a
												// parent; doResult picks the class label by this
												// value.
												friend.setType((short) 0);
												friend.setId(js.getUserid());
												friend.setJsBj(js.getLsBj());
												findFriends.add(friend);
											}
										}
										// 学生
										List<Friend_xs> xsList = data[1];
										if (xsList != null) {
											for (Friend_xs xs : xsList) {
												FindFriend friend = new FindFriend();
												friend.setXm(xs.getXm());
												friend.setXx(xs.getXxmc());
												friend.setType((short) 1);
												friend.setId(xs.getUserid());
												friend.setXsBj(xs.getLsBj());
												findFriends.add(friend);
											}
										}
										// 家长
										List<Friend_jz> jzList = data[2];
										if (jzList != null) {
											for (Friend_jz jz : jzList) {
												FindFriend friend = new FindFriend();
												friend.setXm(jz.getXm());
												friend.setXx(jz.getXxmc());
												friend.setType((short) 2);
												friend.setId(jz.getUserid());
												friend.setJzXs(jz.getLsXs());
												findFriends.add(friend);
											}
											// Returns the same list as the final return, so a null
											// parent slot gives the same result as a filled one.
											return findFriends;
										}
									}
									return findFriends;
								}

								@Override
								public void doResult(List<FindFriend> t) {
									View view = LayoutInflater.from(
											HuDongTongZhiDetailActivity.this)
											.inflate(R.layout.hudong_tjhy,
													null);
									rgSfty = (RadioGroup) view
											.findViewById(R.id.rg_hudong_tjhy_sfty);
									rbTy = (RadioButton) view
											.findViewById(R.id.rb_hudong_tjhy_yes);
									// Agreement is preselected, so sfty starts true each time the
									// dialog is built, whatever was chosen before.
									rbTy.setChecked(true);
									sfty = true;
									rbJj = (RadioButton) view
											.findViewById(R.id.rb_hudong_tjhy_no);
									rgSfty.setOnCheckedChangeListener(new OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {
											if (checkedId == rbTy.getId()) {
												sfty = true;
											} else if (checkedId == rbJj
													.getId()) {
												sfty = false;
											}
										}
									});

									String fid = sm.getParam("fid");
									String nr = pm.getNr();

									TextView tvTitleXm = (TextView) view
											.findViewById(R.id.tv_hudong_tjhy_title_xm);
									TextView tvXx = (TextView) view
											.findViewById(R.id.tv_hudong_tjhy_xx);
									TextView tvBj = (TextView) view
											.findViewById(R.id.tv_hudong_tjhy_bj);
									TextView tvBjText = (TextView) view
											.findViewById(R.id.tv_hudong_tjhy_bj_text);
									EditText etNr = (EditText) view
											.findViewById(R.id.et_hudong_tjhy_qqxx);

									// Only the first match is shown. If the search found nobody,
									// the fid itself is used as the title and the other fields get
									// placeholder text.
									if (t != null && t.size() > 0) {
										FindFriend friend = t.get(0);

										tvTitleXm.setText(friend.getXm());
										tvXx.setText(friend.getXx());
										if (friend.getType() == 1) {
											tvBj.setText("班级：");
											List<Tksbj> xsBj = friend.getXsBj();
											String xsBjmc = "";
											if (xsBj != null && !xsBj.isEmpty()) {
												// A student shows only the first class name; a
												// teacher's class names and a parent's children's
												// names are joined with no separator.
												xsBjmc = xsBj.get(0).getMc();
											}
											tvBjText.setText(xsBjmc);
										} else if (friend.getType() == 0) {
											tvBj.setText("(担任)班级：");
											List<TTeachBjSet> jsBj = friend
													.getJsBj();
											String jsBjmc = "";
											if (jsBj != null) {
												for (TTeachBjSet tTeachBjSet : jsBj) {
													jsBjmc += tTeachBjSet
															.getMc();
												}
											}
											tvBjText.setText(jsBjmc);
										} else if (friend.getType() == 2) {
											tvBj.setText("孩子：");
											List<Friend_xs> jzXs = friend
													.getJzXs();
											String jzXsXm = "";
											if (jzXs != null) {
												for (Friend_xs xs : jzXs) {
													jzXsXm += xs.getXm();
												}
											}
											tvBjText.setText(jzXsXm);
										}
									} else {
										tvTitleXm.setText(fid);
										tvBjText.setText("未知");
										tvBj.setText("班级：");
										tvXx.setText("未知");

									}
									// The request text is prefilled from the message, but the
									// confirm task reads pm.getNr() again, so what is sent is the
									// message's own text.
									etNr.setText(nr);
									new AlertDialog.Builder(
											HuDongTongZhiDetailActivity.this)
											.setTitle("发送请求")
											.setView(view)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															ProgressExecutor<Short> agreeMakeFriend = new ProgressExecutor<Short>(
																	HuDongTongZhiDetailActivity.this) {
																@Override
																public Short execute()
																		throws Exception {
																	// The sqid parameter identifies the request being
																	// answered; sfty carries the agree or reject choice
																	// from the radio group.
																	String sqid = sm
																			.getParam("sqid");
																	String nr = pm
																			.getNr();
																	try {
																		ClientFactory
																				.createService(
																						IMCService.class)
																				.agreeMakeFriend(
																						sqid,
																						sfty,
																						nr);
																		// 0 means the server call returned and 1 that it
																		// threw; the exception is logged here, so doResult
																		// runs in both cases.
																		return 0;
																	} catch (Exception e) {
																		Log.i("TAG",
																				"",
																				e);
																	}
																	return 1;
																}

																@Override
																public void doResult(
																		Short result) {
																	if (result == 0) {
																		DialogUtils
																				.showShortToast(
																						HuDongTongZhiDetailActivity.this,
																						"操作成功！");
																		// The friend cache is refreshed only after a
																		// successful answer.
																		IMFriendCache.cache
																				.refresh();
																	} else {
																		DialogUtils
																				.showShortToast(
																						HuDongTongZhiDetailActivity.this,
																						"操作失败！");
																	}
																}
															};
															agreeMakeFriend
																	.start();
														}
													})
											.setNegativeButton("取消", null)
											.show();
								}

							};
							findFriend.start();
						} else if ("qun_member_invite".equals(sm.getType())) {
							DialogAction okAction = new DialogAction() {
								@Override
								public boolean action() {
									ProgressExecutor<Integer> agreeInviteJoinQun = new ProgressExecutor<Integer>(
											HuDongTongZhiDetailActivity.this) {
										@Override
										public Integer execute()
												throws Exception {
											String sqid = sm.getParam("sqid");
											try {
												// The invitation is always accepted with an empty
												// note; any exception is swallowed and shows up only
												// as result 0.
												IMManager.imAppProvider
														.createIMCQunService()
														.agreeInviteJoinQun(
																sqid, true, "");
												return 1;

											} catch (Exception e1) {
											}
											return 0;
										}

										@Override
										public void doResult(Integer result) {
											if (result == 1) {
												// A successful join refreshes the group and
												// discussion cache before the toast.
												IMQunAndDiscusCache.cache
														.refresh();
												DialogUtils
														.showShortToast(
																HuDongTongZhiDetailActivity.this,
																"操作成功！");
											} else {
												DialogUtils
														.showShortToast(
																HuDongTongZhiDetailActivity.this,
																"操作失败！");
											}
										}
									};
									agreeInviteJoinQun.start();
									return true;
								}
							};
							dlg = DialogUtils
									.showConfirmDialog(
											HuDongTongZhiDetailActivity.this,
											"群信息", pm.getNr(),
											okAction);
						} else if ("qun_member_join_find".equals(sm.getType())) {
							// The system message's own text is sent as the note with the join
							// approval.
							final String bz = sm.getNr();
							DialogAction okAction = new DialogAction() {
								@Override
								public boolean action() {
									ProgressExecutor<Integer> agreeApplyJoinQun = new ProgressExecutor<Integer>(
											HuDongTongZhiDetailActivity.this) {
										@Override
										public Integer execute()
												throws Exception {
											String sqid = sm.getParam("sqid");
											try {
												IMManager.imAppProvider
														.createIMCQunService()
														.agreeApplyJoinQun(sqid,
																true, bz);
												// Unlike the invite branch, success here does not
												// refresh any cache.
												return 1;

											} catch (Exception e1) {
											}
											return 0;
										}

										@Override
										public void doResult(Integer result) {
											if (result == 1) {
												DialogUtils
														.showShortToast(
																HuDongTongZhiDetailActivity.this,
																"操作成功！");
											} else {
												DialogUtils
														.showShortToast(
																HuDongTongZhiDetailActivity.this,
																"操作失败！");
											}
										}
									};
									agreeApplyJoinQun.start();
									return true;
								}
							};

							dlg = DialogUtils.showConfirmDialog(
									HuDongTongZhiDetailActivity.this, "群系统消息",
									sm.getNr(), okAction);
						} else {
							dlg = DialogUtils
									.showMessageDialog(
											HuDongTongZhiDetailActivity.this,
											pm.getNr());
						}
					} else {
						final ProgressExecutor<Intent> pe = new ProgressExecutor<Intent>(
								HuDongTongZhiDetailActivity.this) {
							private String zyid;

							@Override
							public Intent execute() throws Exception {
								// zyid is kept in the executor so doResult can add it to the
								// Intent.
								if (pm.isZy()) {
									if (pm.getParam("zyid") != null) {
										zyid = pm.getParam("zyid").toString();
									}
								}
								// 设置已读
								if (!pm.isRead()) {
									// On this path the server read call and the status 7 update
									// happen before the Intent is built, so a failing read call
									// prevents the screen from opening.
									IMManager.imAppProvider
											.createIMCService().readPushMsg(
													pm.getId());
									pm.setStatus((short) 7);
									helper.modifyMsgStatus(
											7,
											pm.getId());
								}
								if (pm.isTishen()) {
									String zy_type = pm
											.getParam("zy_type");
									// Only messages with ty 21 and zy_type "zysj" get this extra
									// local update.
									if (pm.getTy() == 21
											&& "zysj".equals(zy_type)) {
										helper.updateMsg(pm.getId(),
												String.valueOf(7),
												"1");
									}
								}
								return MyLoginUser.getIntent(
										HuDongTongZhiDetailActivity.this, pm);
							}

							@Override
							public void doResult(Intent it) {
								// With no screen to open, the message is removed from the local
								// table and from the shown list.
								if (it == null) {
									DialogUtils
											.showShortToast(
													HuDongTongZhiDetailActivity.this,
													"没有相关打开界面");
									helper = new DBHelper(
											HuDongTongZhiDetailActivity.this);
									String sql = "delete  from msg where id='"
											+ String.valueOf(pm.getId()).replace("'", "''") + "'";
									for (YXXPushMessage pm1 : showListPush) {
										// 删除记录
										if (pm1.getId().equals(pm.getId())) {
											showListPush.remove(pm1);
											// Stopping right after the removal avoids continuing a
											// for-each over a list that has just changed, which
											// would throw ConcurrentModificationException.
											break;
										}
									}
									helper.execSQL(sql);
									childAdapter.notifyDataSetChanged();
									return;
								}

								if (pm.isZy()) {
									it.putExtra("zyid", zyid);
								}
								// Request code 0; the opened screen may send back a removePmId,
								// which onActivityResult uses to drop the row.
								startActivityForResult(it, 0);
							}
						};
						String zy_type = pm.getParam("zy_type");
						if (zy_type != null) {
							// "zywk" messages check the network first: on Wi-Fi the task starts at
							// once, otherwise it starts only after the user confirms in the
							// dialog, which is why pe is final.
							if (zy_type.equals("zywk")) {
								if (AppMethod
										.isWifiActive(HuDongTongZhiDetailActivity.this)) {
									pe.start();
								} else {
									DialogAction okAction = new DialogAction() {

										@Override
										public boolean action() {
											pe.start();
											return true;
										}
									};
									dlg = DialogUtils
											.showConfirmDialog(
													HuDongTongZhiDetailActivity.this,
													"提示",
													"当前网络为非WIFI连接，是否继续观看微课？",
													okAction, null);
								}
							} else {
								pe.start();
							}
						} else {
							pe.start();
						}

					}
				} else {
					// Click positions here match the checkMap keys, so the row at click
					// position 0 toggles key 0 (the first entry of showListPush).
					boolean c = checkMap.get(position);
					checkMap.put(position, !c);
					childAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * For the back key it sets the same result as the back button and finishes. It returns false
	 * for every key, so the event is not reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			setResult(4, mIntent);
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each null check guards the next lookup; only a non-null removePmId removes a row, the
		// first one whose id matches.
		if (data != null) {
			if (data.getExtras() != null) {
				if (data.getExtras().get("removePmId") != null) {
					String removeId = (String) data.getExtras()
							.get("removePmId");
					if (removeId != null) {
						for (YXXPushMessage pm : showListPush) {
							if (pm.getId().equals(removeId)) {
								showListPush.remove(pm);
								break;
							}
						}
					}
				}
			}
		}
		// Runs even when nothing was removed, so status changes made while the other screen was
		// open also show.
		childAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies min(itemSize, listPush.size()) messages in order: 25 messages give 10 rows, 4 give 4,
	 * and exactly 10 go through the else branch and give 10.
	 */
	private void addDataNewList() {
		// Cleared first because the adapter holds this same list object, which is filled in place.
		showListPush.clear();
		if (itemSize > listPush.size()) {
			for (int i = 0; i < listPush.size(); i++) {
				showListPush.add(listPush.get(i));
			}
		} else {
			for (int i = 0; i < itemSize; i++) {
				showListPush.add(listPush.get(i));
			}
		}
	}

}
