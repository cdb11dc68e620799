/*
 * Shows a group's details and member list, or, when launched with a message, that message's
 * approval-flow rows in the same list. onCreate reads the group and the optional message from the
 * launching intent and binds the views. In group mode it builds the menu entries and starts a
 * member load; the load's result fills the list, the owner field and the header texts. The exit
 * button and the more menu both read the owner field, so they only work fully after the load
 * returns. Presence messages redraw the member list, and results from child screens reload the
 * group and restart the load.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.android.controls.view.swipebackactivity.SwipeBackReceiveActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.oa.im.entity.OAProcessInstFlow;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.hh.create.qunzu.CreateTaolunzu_new;
import com.dortavo.yxx.android.utils.SavePath;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.LoginUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QunZuChengyuanActivity extends SwipeBackReceiveActivity {
	protected ListView lvCy;
	private TextView tvMc;
	private TextView tvCjr;
	private TextView tvCjsj;
	private TextView tvId;
	private Button btnSend;
	private Button btnExitTlz;
	private CheckBox cbCheck;
	private LinearLayout llQunXx;
	private IM_Qun im_Qun;
	/**
	 * Whether this is null decides the screen mode in onCreate.
	 */
	private IMMsg msg = null;
	/**
	 * Created only in initViewData, so it stays null in message mode.
	 */
	private ProgressExecutor<List<IM_Qun_Member>> listQunMember;
	/**
	 * The owner found by the latest member load, or null until the load returns or when no member
	 * has level 9.
	 */
	private IM_Qun_Member qzMember;
	private TlzAdapter mingdanAdapter;
	private ImageView btBack;
	private Button btMore;
	private PopMenu menu;
	/**
	 * Popup menu rows, each a map whose "key" holds one of the two label constants; emptied when
	 * no owner is found.
	 */
	private List<Map<String, Object>> datas;
	/**
	 * These texts are both the menu labels and the keys the menu listener matches, so changing one
	 * changes the match too.
	 */
	public final static String TRCQ = "踢人出群";
	public final static String YQHYJRQ = "邀请好友加入群";
	private TextView edTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_qun_zu);
		// Registering puts this screen in the application list that the exit flow walks to finish
		// screens.
		IMApplication.getInstance().addActivity(this);
		// initData must come before initView, because the title is read from im_Qun.
		initData();
		initView();
		// Without a message this is the group info screen with its actions. With one, the header
		// actions and group details are hidden and only back stays wired.
		if (null == msg) {
			initViewData();
			initListener();
		} else {
			btMore.setVisibility(View.GONE);
			edTitle.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			btnExitTlz.setVisibility(View.GONE);
			llQunXx.setVisibility(View.GONE);
			initWithTzCy();
			btBack.setOnClickListener(new OnClickListener () {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		}
	}

	/**
	 * Holds the dissolve confirmation dialog so onDestroy can dismiss it.
	 */
	private Dialog dlg;

	@Override
	protected void onDestroy() {
		if (null != dlg)
			dlg.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null) {
			im_Qun = (IM_Qun) data.getExtras().get("data");
			if (getIntent().hasExtra("msg")) {
				msg = (IMMsg) data.getExtras().get("msg");
			}
			if (null != im_Qun) {
				im_Qun.getMember();
				// Rerunning the load fetches members for the new group's qid, and doResult then
				// builds a fresh adapter.
				listQunMember.start();
			} else {
				DialogUtils.showShortToast(this, "该群不存在");
				finish();
			}
		}
	}

	private void initData() {
		// The launching intent must carry extras; a missing "im_Qun" extra leaves the group null
		// and the title falls back.
		im_Qun = (IM_Qun) getIntent().getExtras().get("im_Qun");
		if (getIntent().hasExtra("msg")) {
			msg = (IMMsg) getIntent().getExtras().get("msg");
		}
	}

	private void initView() {
		tvMc = (TextView) findViewById(R.id.tv_qz_mc);
		tvCjr = (TextView) findViewById(R.id.tv_qz_cjr);
		tvCjsj = (TextView) findViewById(R.id.tv_qz_cjsj);
		tvId = (TextView) findViewById(R.id.tv_qz_id);
		btnSend = (Button) findViewById(R.id.btn_sendmsg);
		btnExitTlz = (Button) findViewById(R.id.btn_exit_dis);
		cbCheck = (CheckBox) findViewById(R.id.cb_hudong_tcq);
		llQunXx = (LinearLayout) findViewById(R.id.ll_qun_xx);
		lvCy = (ListView) findViewById(R.id.lv_qun_chenyuan_list);
		btBack = (ImageView) findViewById(R.id.login_reback_btn);
		btMore = (Button) findViewById(R.id.ib_title_more);
		edTitle = (TextView) findViewById(R.id.tv_title);
		if (null != im_Qun) {
			edTitle.setText(im_Qun.getMc());
		} else {
			edTitle.setText("未知");
		}
	}

	private void initViewData() {
		// Entries are added in a fixed order, invite first and remove second, so popup positions
		// follow this order.
		datas = new ArrayList<Map<String, Object>>();
		List<String> list = new ArrayList<String>();
		list.add(YQHYJRQ);
		list.add(TRCQ);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", list.get(i));
			datas.add(map);
		}
		// execute fetches the member list for the group's qid from the IM group service, and
		// doResult receives that list to fill the screen; execute needs im_Qun to be non-null.
		listQunMember = new ProgressExecutor<List<IM_Qun_Member>>(this, R.drawable.progress_bar_loading) {
			public List<IM_Qun_Member> execute() throws Exception {
				return IMManager.imAppProvider.createIMCQunService().listQunMember(im_Qun.getQid());
			}

			public void doResult(List<IM_Qun_Member> members) {
				if (members != null) {
					// level 9 marks the group owner
					for (IM_Qun_Member qz : members) {
						// The loop does not stop at the first match, so when several members have
						// level 9 the last one wins.
						if (qz.getJb() == 9) {
							qzMember = qz;
						}
					}
					if (qzMember == null) {
						// With no owner the menu rows are cleared, so the more button then shows
						// its toast instead of opening the popup.
						datas.clear();
					}

					mingdanAdapter = new TlzAdapter(members, getBaseContext());
					lvCy.setAdapter(mingdanAdapter);
				} else {
					DialogUtils.showShortToast(getBaseContext(), "无法获取讨论组成员");
				}
				if (null != im_Qun) {
					tvMc.setText("" + im_Qun.getMc());
					tvId.setText("" + im_Qun.getQid());
					if (im_Qun.getCjr() != null) {
						String xm = "群主去火星了";
						try {
							// Any failure looking up the creator's name in the group cache keeps
							// the placeholder text.
							xm = IMQunAndDiscusCache.cache.getMember(im_Qun.getCjr()).getXm();
						} catch (Exception e) {
						}
						tvCjr.setText("" + xm);
					} else {
						tvCjr.setText("系统");
					}
					if (im_Qun.getCjsj() != null) {
						// The pattern puts two spaces between the date part and the time part.
						DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
						String tsStr = sdf.format(im_Qun.getCjsj());
						tvCjsj.setText(tsStr);
					} else {
						tvCjsj.setText("");
					}
				} else {
					// With no group, all four header fields show the same notice.
					tvMc.setText("群组信息为空，请返回聊天界面!");
					tvId.setText("群组信息为空，请返回聊天界面!");
					tvCjr.setText("群组信息为空，请返回聊天界面!");
					tvCjsj.setText("群组信息为空，请返回聊天界面!");
				}

			}
		};
		listQunMember.start();
	}

	protected void initListener() {
		lvCy.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are group members because TlzAdapter.getItem returns entries of its member
				// list.
				IM_Qun_Member member = (IM_Qun_Member) parent.getItemAtPosition(position);
				// This compares user ids case-sensitively, while the remove-member check
				// upper-cases both ids.
				if (member.getUserid().equals(LoginUser.getUserid())) {
					DialogUtils.showShortToast(getBaseContext(), "不能和自己聊天");
				} else {
					// The friend record comes from the friend cache by the member's user id and is
					// passed unchanged as the "friend" extra.
					IM_Friend friend = IMFriendCache.cache.getFriend(member.getUserid());
					IMApplication.finishChatActivity();
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), ChatActivity.class);
					intent.putExtra("friend", friend);
					intent.putExtra("position", 0);
					intent.putExtra("isZx", false);
					startActivity(intent);
				}
			}
		});

		OnItemClickListener moreClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				// Both key checks run on every click; each item matches at most one constant.
				if (item.get("key").equals(YQHYJRQ)) {
					Intent intent = new Intent();
					intent.setClass(QunZuChengyuanActivity.this, CreateTaolunzu_new.class);
					intent.putExtra("qun", im_Qun);
					intent.putExtra("type", "yqr");
					startActivity(intent);
				}
				if (item.get("key").equals(TRCQ)) {
					// Permission is checked against the members held by im_Qun, not the freshly
					// loaded list. The current user is matched by upper-cased user id, and nothing
					// happens if they are not found.
					List<IM_Qun_Member> members = im_Qun.getMember();
					for (int i = 0; i < members.size(); i++) {
						short jb = members.get(i).getJb();
						if ((members.get(i).getUserid().toUpperCase()).equals(LoginUser.getUserid().toUpperCase())) {
							// only admins (2) and the owner (9) may remove members
							if (jb == 2 || jb == 9) {
								Intent intent = new Intent();
								intent.setClass(getBaseContext(), TiRenChuQunActivity.class);
								intent.putExtra("qun", im_Qun);
								// Request code 0; the result returns to onActivityResult, which
								// reloads the group from the "data" extra.
								startActivityForResult(intent, 0);
							} else {
								DialogUtils.showShortToast(getBaseContext(), "请找管理员,你没有这个权限");
							}
						}
					}
				}
				// The popup is closed after any selection, whether or not it matched.
				if (menu != null)
					menu.window.dismiss();
			}
		};
		
		btnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					onBackPressed();
			}
		});
		btBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					onBackPressed();
			}
		});
		btMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is empty only when the last member load found no owner.
				if(datas.isEmpty()){
					DialogUtils.showShortToast(QunZuChengyuanActivity.this, "系统群组不支持更多功能");
					return;
				}
				// The popup is half the first value from getWidthandHeight. The compound multiply
				// casts back to int, so 1081 gives 540.5, stored as 540.
				int width = SavePath.getWidthandHeight(QunZuChengyuanActivity.this)[0];
				width *= 0.5;
				// A new popup is built on each tap and kept in menu so the item listener can
				// dismiss it.
				menu = new PopMenu(v,QunZuChengyuanActivity.this, datas, moreClickListener, null, width);
				menu.changPopState(v);
			}
		});

		btnExitTlz.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {

				// Built on each click. execute returns 1 after dissolving and 0 after leaving, and
				// doResult picks its toast from that value.
				final ProgressExecutor<Integer> leaveOrRemoveQun = new ProgressExecutor<Integer>(QunZuChengyuanActivity.this,
						R.drawable.progress_bar_loading) {
					public Integer execute() throws Exception {
						// the owner dissolves the group, everyone else leaves it
						if (qzMember.getUserid() != null && LoginUser.getUserDir() != null
								&& qzMember.getUserid().toUpperCase().equals(LoginUser.getUserid().toUpperCase())) {
							// This branch needs qzMember, which the click handler checks for null
							// before starting the executor.
							IMManager.imAppProvider.createIMCQunService().removeQun(im_Qun.getQid());
							return 1;
						} else {
							IMManager.imAppProvider.createIMCQunService().leave(im_Qun.getQid());
							return 0;
						}
					}

					public void doResult(Integer result) {
						if (result == 1) {
							DialogUtils.showShortToast(QunZuChengyuanActivity.this, "成功解散该群");
						} else {
							DialogUtils.showShortToast(QunZuChengyuanActivity.this, "成功退出该群");
						}
						// After the cache refresh, every registered activity whose local class
						// name lacks "MainActivity" is finished, this screen included.
						IMQunAndDiscusCache.cache.refresh();
						List<Activity> activities = IMApplication.getInstance().getActivityList();
						if (activities != null && activities.size() > 0) {
							for (Activity activity : activities) {
								if (!activity.getLocalClassName().contains("MainActivity")) {
									activity.finish();
								}
							}
						}
					}
				};
				// The owner must confirm before dissolving, while other users leave at once. With
				// no known owner the group cannot be left from here.
				if (qzMember != null) {
					if (qzMember.getUserid().toUpperCase().equals(LoginUser.getUserid().toUpperCase())) {
						DialogAction okAction = new DialogAction() {
							public boolean action() {
								leaveOrRemoveQun.start();
								return true;
							}
						};
						dlg = DialogUtils.showConfirmDialog(QunZuChengyuanActivity.this, "提示", "您确定要解散该群？", okAction);
					} else {
						leaveOrRemoveQun.start();
					}
				} else {
					DialogUtils.showShortToast(getBaseContext(), "该群无法退出");
				}
			}
		});

	}

	/**
	 * Builds one row per flow entry, with "spr" as the name and "spjg" as "--" for result 0 or
	 * "已确认" for any other value. The creator row uses cjr from the last entry and goes in at index
	 * 0. For example, entries A(0) and B(1), with B's cjr C, give C "", A "--", B "已确认". A null
	 * instance or flow list leaves the list without an adapter.
	 */
	private void initWithTzCy() {
		if (msg != null) {
			if (msg.getInst() != null) {
				List<OAProcessInstFlow> listProcess = msg.getInst().getFlowList();
				List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
				String spr = "";
				String cjr = "";
				if (listProcess != null) {
					for (OAProcessInstFlow oaProcessInstFlow : listProcess) {
						Map<String, Object> map = new HashMap<>();
						spr = oaProcessInstFlow.getSpr();
						cjr = oaProcessInstFlow.getCjr();
						map.put("spjg", oaProcessInstFlow.getSpjg() == 0 ? "--" : "已确认");
						map.put("spr", spr);
						listMap.add(map);
					}
					// the creator heads the list
					Map<String, Object> map = new HashMap<>();
					map.put("spjg", "");
					map.put("spr", cjr);
					listMap.add(0, map);
					TZAdapter adapter = new TZAdapter(listMap, getBaseContext());
					lvCy.setAdapter(adapter);
				}
			}
		}

	}

	@Override
	public boolean onMessageReceive(com.dortavo.jsxx.imc.android.IMMsg msg) {
		if (msg.isPresenceMessage()) {
			String userid = com.dortavo.jsxx.imc.android.IMMsg.getAppUserid(msg.getFrom());
			if (userid == null) {
				return false;
			}
			if (IMFriendCache.cache.setFriendOnline(userid, msg.isPresenceOnline())) {
				if (mingdanAdapter != null) {
					mingdanAdapter.notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists the flow rows built by initWithTzCy. Every row needs non-null "spjg" and "spr" values,
	 * because both are turned into strings.
	 */
	class TZAdapter extends BaseAdapter {
		private List<Map<String, Object>> rows;
		private LayoutInflater inflater;
		@SuppressWarnings("unused")
		private Context mContext;

		public TZAdapter(List<Map<String, Object>> rows_, Context context) {
			rows = rows_;
			inflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Reuses recycled row views through a holder stored as the view tag; only fresh views
			// are inflated and looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hudong_qun_chengyuan_list_item, null);
				holder.tvSf = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_shenfen);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_title);
				holder.tvZx = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_hudong_tcq);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cbCheck.setVisibility(View.GONE);
			Map<String, Object> row = rows.get(position);
			// The online-status view is reused to show the approval result, and the identity view
			// is hidden.
			holder.tvZx.setText(row.get("spjg").toString());
			holder.tvName.setText(row.get("spr").toString());
			holder.tvSf.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {

			private CheckBox cbCheck;
			private TextView tvName;
			private TextView tvSf;
			private TextView tvZx;
		}
	}

	/**
	 * Lists group members and treats a null list as empty. Each row shows a role label and the
	 * member's name.
	 */
	class TlzAdapter extends BaseAdapter {
		private List<IM_Qun_Member> members;
		private LayoutInflater inflater;
		@SuppressWarnings("unused")
		private Context mContext;

		public TlzAdapter(List<IM_Qun_Member> members_, Context context) {
			if (members_ != null) {
				members = members_;
			} else {
				members = new ArrayList<IM_Qun_Member>();
			}
			inflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hudong_qun_chengyuan_list_item, null);
				holder.tvSf = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_shenfen);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_title);
				holder.tvZx = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_hudong_tcq);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cbCheck.setVisibility(View.GONE);
			IM_Qun_Member qzCy = null;
			qzCy = members.get(position);
			if (qzCy != null) {
				// Levels map to labels: 9 owner, 2 admin, 0 member, and any other level shows
				// nothing.
				if (qzCy.getJb() == 9) {
					holder.tvSf.setText("(群主)");
				} else if (qzCy.getJb() == 2) {
					holder.tvSf.setText("(管理员)");
				} else if (qzCy.getJb() == 0) {
					holder.tvSf.setText("(成员)");
				} else {
					holder.tvSf.setText("");
				}
			} else {
				holder.tvSf.setText("无法获取用户级别");
			}
			if (qzCy != null) {
				// The member's xm must be non-null, since toString is called on it.
				holder.tvName.setText(qzCy.getXm().toString());
			} else {
				holder.tvName.setText("无法获取用户姓名");
			}
			IMFriendCache.cache.getFriend(qzCy.getUserid());
			// The online-status view is hidden in this list, so presence updates only trigger a
			// redraw.
			holder.tvZx.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {

			private CheckBox cbCheck;
			private TextView tvName;
			private TextView tvSf;
			private TextView tvZx;
		}
	}
}
