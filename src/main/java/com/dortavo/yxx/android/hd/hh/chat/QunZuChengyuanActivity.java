/*
 * Shows either a group's details and member list or, when opened with a message, the people in
 * that message's approval flow. onCreate reads the group and message from the Intent and binds the
 * views. It then picks a mode. In group mode it loads members with a ProgressExecutor, fills the
 * header fields and wires the popup menu (invite, kick) and the leave/dissolve button. In message
 * mode it hides the group controls and lists flow entries through TZAdapter. The member-load
 * callback sets qzMember, which the leave button later reads, and presence messages can redraw the
 * member list.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.ReceiveActivity;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.oa.im.entity.OAProcessInstFlow;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.CornerListView;
import com.dortavo.yxx.android.view.PopMenu;
import com.dortavo.yxx.im.service.IMCYxxQunService;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ReceiveActivity so that onMessageReceive is called with incoming IM messages.
 */
public class QunZuChengyuanActivity extends ReceiveActivity {
	/**
	 * Both constants serve as popup menu labels and as the "key" values that moreClickListener
	 * compares with equals, so one edit changes both consistently.
	 */
	public static final String YQHYJRQ = "邀请好友加入群";
	public static final String TRCQ = "踢人出群";
	private TextView edTitle; // 标题(群名称)

	private CornerListView lvCy; // 群成员列表

	private IM_Qun im_Qun; // 群和讨论组对象
	private TextView tvCjr; // 创建人
	private TextView tvCjsj; // 创建时间
	private TextView tvId; // 群或讨论组ID
	private Button btnSend; // 发送消息
	private TextView tvMc; // 讨论组名称
	private Button btnExitTlz; // 退出群或讨论组

	private TlzAdapter mingdanAdapter; // 讨论组适配器(讨论组成员)

	private ProgressExecutor<List<IM_Qun_Member>> listQunMember; // 获取群或讨论组成员名单

	private CheckBox cbCheck; // 群显示踢人功能

	/**
	 * Stays null until the member list loads, or if no member has level 9; in that case the exit
	 * button only shows a toast.
	 */
	private IM_Qun_Member qzMember; // 讨论组或群的群主对象
	/**
	 * One map per menu entry, each holding its label under "key"; the list is handed to PopMenu.
	 */
	private List<Map<String, Object>> datas; // 封装显示群的数据
	private PopMenu menu; // 群成员界面中布局中的菜单
	private LinearLayout llQunXx; // 群信息

	private Dialog dlg;

	private Button btBack;

	private Button btMore;

	/**
	 * When non-null after initData, the activity runs in flow-participant mode instead of group
	 * mode.
	 */
	private IMMsg msg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_qun_zu);
		// Registers the activity with the application so the ZnpcApplication.exit() call in the
		// leave path covers it too.
		ZnpcApplication.getInstance().addActivity(this);
		// initData must run before initView, because initView reads im_Qun to set the title.
		initData();
		initView();
		// In message mode initViewData and initListener are skipped, so datas, listQunMember and
		// the menu, send and exit handlers are never set up.
		if (msg == null) {
			initViewData();
			initListener();
		} else {
			btMore.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			btnExitTlz.setVisibility(View.GONE);
			llQunXx.setVisibility(View.GONE);
			edTitle.setVisibility(View.GONE);
			initWithTzCy();
			btBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses any open dissolve-confirmation dialog before the activity's window goes away.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The result may come from TiRenChuQunActivity, which is started with request code 0. The
	 * reload queries with the field im_Qun's qid, and the local group from the result is only
	 * checked for null. If the result carries no group, a "group does not exist" toast is shown
	 * and the activity closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null) {
			IM_Qun im_Qun = (IM_Qun) data.getExtras().get("data");
			msg = (IMMsg) data.getExtras().get("msg");
			if (im_Qun != null) {
				im_Qun.getMember();
				listQunMember.start();
			} else {
				DialogUtils.showShortToast(QunZuChengyuanActivity.this, "该群不存在");
				this.finish();
			}
		}
	}

	// 从Intent中读取群对象和消息
	private void initData() {
		// Assumes the Intent has extras; a missing "im_Qun" or "msg" key leaves that field null.
		im_Qun = (IM_Qun) getIntent().getExtras().get("im_Qun");
		msg = (IMMsg) getIntent().getExtras().get("msg");
	}

	// 初始化控件
	private void initView() {
		tvMc = (TextView) findViewById(R.id.tv_qz_mc);
		tvCjr = (TextView) findViewById(R.id.tv_qz_cjr);
		tvCjsj = (TextView) findViewById(R.id.tv_qz_cjsj);
		tvId = (TextView) findViewById(R.id.tv_qz_id);
		btnSend = (Button) findViewById(R.id.btn_sendmsg);
		btnExitTlz = (Button) findViewById(R.id.btn_exit_dis);
		cbCheck = (CheckBox) findViewById(R.id.cb_hudong_tcq);
		llQunXx = (LinearLayout) findViewById(R.id.ll_qun_xx);
		lvCy = (CornerListView) findViewById(R.id.lv_qun_chenyuan_list);
		btBack = (Button) findViewById(R.id.login_reback_btn);
		btMore = (Button) findViewById(R.id.ib_title_more);
		edTitle = (TextView) findViewById(R.id.tv_title);
		// Without a group the title falls back to the "unknown" text.
		if (im_Qun != null) {
			edTitle.setText(im_Qun.getMc());
		} else {
			edTitle.setText("未知");
		}
	}

	// 初始化数据
	private void initViewData() {
		// The insertion order sets the menu order: invite first, then kick.
		datas = new ArrayList<Map<String, Object>>();

		List<String> list = new ArrayList<String>();
		list.add(YQHYJRQ);
		list.add(TRCQ);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", list.get(i));
			datas.add(map);
		}

		// execute fetches the group's members by qid from IMCYxxQunService, and doResult receives
		// that list to fill the adapter and header.
		listQunMember = new ProgressExecutor<List<IM_Qun_Member>>(this) {

			@Override
			public List<IM_Qun_Member> execute() throws Exception {
				List<IM_Qun_Member> listQunMember = ClientFactory.createService(IMCYxxQunService.class).listQunMember(im_Qun.getQid());
				return listQunMember;
			}

			@Override
			public void doResult(List<IM_Qun_Member> result) {
				if (result != null) {
					// If several members have level 9, the last one in the list becomes qzMember.
					for (IM_Qun_Member im_Qun_Member : result) {
						if (im_Qun_Member.getJb() == 9) {
							qzMember = im_Qun_Member;
						}
					}
					mingdanAdapter = new TlzAdapter(result, getBaseContext());
					lvCy.setAdapter(mingdanAdapter);
				} else {
					DialogUtils.showShortToast(getBaseContext(), "无法获取讨论组成员");
				}
				// The header is filled even when the member list failed to load. The creator's
				// display name comes from IMQunAndDiscusCache by creator id.
				if (im_Qun != null) {
					tvMc.setText(im_Qun.getMc() + "");
					tvId.setText(im_Qun.getQid() + "");
					if (im_Qun.getCjr() != null) {
						String realName = IMQunAndDiscusCache.cache.getMember(im_Qun.getCjr()).getXm();
						tvCjr.setText(realName + "");
					} else {
						tvCjr.setText("系统");
					}
					if (im_Qun.getCjsj() != null) {
						// The pattern puts two spaces between the date and the time.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
						String tsStr = sdf.format(im_Qun.getCjsj());
						tvCjsj.setText(tsStr);
					} else {
						tvCjsj.setText("");
					}
				} else {
					tvMc.setText("群组信息为空，请返回聊天界面!");
					tvId.setText("群组信息为空，请返回聊天界面!");
					tvCjr.setText("群组信息为空，请返回聊天界面!");
					tvCjsj.setText("群组信息为空，请返回聊天界面!");
				}
			}

		};
		listQunMember.start();
	}

	// 监听
	private void initListener() {
		// Handles PopMenu item clicks; each item is one of the maps from datas, matched by its
		// "key" label.
		AdapterView.OnItemClickListener moreClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				if (map.get("key").equals(YQHYJRQ)) {
					Intent intent = new Intent();
					intent.setClass(QunZuChengyuanActivity.this,
							CreateTaolunzu.class);
					intent.putExtra("qun",im_Qun);
					intent.putExtra("type","yqr");
					startActivity(intent);
				}

				if (map.get("key").equals(TRCQ)) {
					// Looks for the logged-in user in the group object passed in, not in the
					// freshly loaded list. Level 2 (admin) or 9 (owner) opens the kick screen;
					// other levels get a no-permission toast. If the user is not in the list,
					// nothing happens.
					List<IM_Qun_Member> member = im_Qun.getMember();
					for (int i = 0; i < member.size(); i++) {
						short jb = member.get(i).getJb();
						if (member.get(i).getUserid().equals(MyLoginUser.getUserid())) {
							if (jb == 2 || jb == 9) {
								Intent intent = new Intent();
								intent.setClass(getBaseContext(), TiRenChuQunActivity.class);
								intent.putExtra("qun", im_Qun);
								startActivityForResult(intent, 0);
							} else {
								DialogUtils.showShortToast(getBaseContext(), "请找管理员,你没有这个权限");
							}
						}
					}
				}

				// The popup closes after any item, whichever action ran.
				if (menu != null) {
					menu.window.dismiss();
				}
			}
		};
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The send button only returns to the previous screen, the same as the back
				// button.
				onBackPressed();
			}
		});
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The popup is half the first value returned by getWidthandHeight, for example
				// 1080 becomes 540. A new PopMenu is built on every click.
				int[] wAndH = AppMethod.getWidthandHeight(QunZuChengyuanActivity.this);
				int width = wAndH[0];
				width = (int) (width * 0.5);
				menu = new PopMenu(v, QunZuChengyuanActivity.this, datas, moreClickListener, null, width);

				menu.changPopState(v);
			}
		});
		btnExitTlz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If the owner is the logged-in user, execute dissolves the group with removeQun
				// and returns 1. Otherwise it leaves with leave and returns 0, and doResult uses
				// that flag to pick the toast text.
				final ProgressExecutor<Integer> leaveOrRemoveQun = new ProgressExecutor<Integer>(
						QunZuChengyuanActivity.this) {

					@Override
					public Integer execute() throws Exception {
						Integer flag = 0;
						if (qzMember.getUserid()
								.equals(LoginUser.getUserid())) {
							IMManager.imAppProvider.createIMCQunService()
									.removeQun(im_Qun.getQid());
							flag = 1;
						} else {
							IMManager.imAppProvider.createIMCQunService()
									.leave(im_Qun.getQid());
						}
						return flag;
					}

					@Override
					public void doResult(Integer result) {
						if (result == 1) {
							DialogUtils.showShortToast(
									QunZuChengyuanActivity.this, "成功解散该群");
						} else {
							DialogUtils.showShortToast(
									QunZuChengyuanActivity.this, "成功退出该群");
						}
						// After either outcome the group cache is refreshed, MainActivity opens
						// with type "huihua", and ZnpcApplication.exit() is called.
						IMQunAndDiscusCache.cache.refresh();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						intent.putExtra("type", "huihua");
						startActivity(intent);
						ZnpcApplication.getInstance().exit();
					}
				};
				// The owner must confirm before dissolving, while other members leave at once. A
				// null qzMember gives a "cannot leave" toast.
				if (qzMember != null) {
					if (qzMember.getUserid().equals(LoginUser.getUserid())) {

						DialogAction okAction = new DialogAction() {

							@Override
							public boolean action() {
								leaveOrRemoveQun.start();
								return true;
							}
						};
						dlg = DialogUtils.showConfirmDialog(
								QunZuChengyuanActivity.this, "提示", "您确定要解散该群？",
								okAction);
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
	 * Builds one row per flow entry from the message's process instance. A status of 0 shows "--"
	 * and any other value shows "已确认". Rows map "spr" to the approver and "spjg" to the status.
	 * cjr keeps the last entry's value and is inserted as row 0 with an empty status. For example,
	 * two entries with spjg 0 and 1 give rows (cjr, ""), (spr1, "--"), (spr2, "已确认"). If there is
	 * no instance or flow list, it returns without setting any adapter.
	 */
	private void initWithTzCy() {
		if(msg==null||msg.getInst()==null){
			return;
		}
		List<OAProcessInstFlow> listProcess = msg.getInst().getFlowList();
		List<Map<String,Object>> listMap = new ArrayList<Map<String,Object>>();
		String cjr = "";
		if(listProcess==null){
			return;
		}
		for (OAProcessInstFlow oaProcessInstFlow : listProcess) {
			Map<String,Object> map = new HashMap<String, Object>();
			String spr = oaProcessInstFlow.getSpr();
			cjr = oaProcessInstFlow.getCjr();
			String flag = (oaProcessInstFlow.getSpjg()==0)?"--":"已确认";
			map.put("spjg", flag);
			map.put("spr", spr);
			listMap.add(map);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("spjg", "");
		map.put("spr", cjr);
		listMap.add(0,map);
		TZAdapter adapter = new TZAdapter(listMap,getBaseContext());
		lvCy.setAdapter(adapter);
		
	}

	/**
	 * Member rows for group mode; a null list is replaced with an empty one, so getCount returns
	 * 0.
	 */
	class TlzAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context mContext;
		private List<IM_Qun_Member> members;

		public TlzAdapter(List<IM_Qun_Member> result, Context context) {
			if (result != null) {
				members = result;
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
			ViewHolder holder;
			// Reuses a recycled row through the ViewHolder stored in its tag, and inflates a new
			// one only when none is given.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.hudong_qun_chengyuan_list_item, null);
				holder.tvSf = (TextView) convertView
						.findViewById(R.id.tv_hudong_qun_chengyuan_shenfen);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_hudong_qun_chengyuan_title);
				holder.tvZx = (TextView) convertView
						.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
				holder.cbCheck = (CheckBox) convertView
						.findViewById(R.id.cb_hudong_tcq);
				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The kick checkbox is hidden on every bind, including recycled rows.
			holder.cbCheck.setVisibility(View.GONE);
			final IM_Qun_Member member = members.get(position);
			if (member != null) {
				// Levels other than 9, 2 and 0 clear tvSf, so a recycled row does not keep a
				// previous member's label.
				if (member.getJb() == 9) {
					holder.tvSf.setText("(群主)");
				} else if (member.getJb() == 2) {
					holder.tvSf.setText("(管理员)");
				} else if (member.getJb() == 0) {
					holder.tvSf.setText("(成员)");
				} else {
					holder.tvSf.setText("");
				}

			}

			else {
				holder.tvSf.setText("无法获取用户级别");
			}
			// The name comes from member.getXm().toString(), so a member without a name throws
			// here.
			if (member != null) {
				holder.tvName.setText(member.getXm().toString());
			} else {
				holder.tvName.setText("无法获取用户姓名");
			}

			// Online state is read from IMFriendCache by userid. A user not in the cache, or one
			// who is offline, shows a gray "[离线]".
			IM_Friend friend = IMFriendCache.cache.getFriend(member.getUserid());
			if(friend!=null&&friend.isOnline()){
				holder.tvZx.setText("[在线]");
				holder.tvZx.setTextColor(mContext.getResources().getColor(
						R.color.green_lianxiren_zaixian));
			}else{
				holder.tvZx.setText("[离线]");
				holder.tvZx.setTextColor(Color.GRAY);
			}
			
			// A new listener is attached on every bind and captures this position's member.
			// Tapping your own row gives a toast. Any other row finishes the chat activity
			// registered with ZnpcApplication and opens ChatActivity with the cached friend.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (member.getUserid().equals(MyLoginUser.getUserid())) {
						DialogUtils.showShortToast(getBaseContext(), "不能和自己聊天");
					} else {
						IM_Friend friend = IMFriendCache.cache
								.getFriend(member.getUserid());
						Activity activity = ZnpcApplication.getChatActivity();
						if (activity != null) {
							activity.finish();
						}
						Intent intent = new Intent();
						intent.setClass(getBaseContext(), ChatActivity.class);
						intent.putExtra("friend", friend);
						intent.putExtra("position", 0);
						intent.putExtra("isZx", false);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's views so that recycled rows skip repeated findViewById calls.
		 */
		class ViewHolder {
			private TextView tvSf; // 类型
			private TextView tvName; // 名字
			private TextView tvZx; // 是否在线
			private CheckBox cbCheck; // 是否显示踢人
		}

	}
	/**
	 * Rows for flow-participant mode, built by initWithTzCy. Each map needs non-null "spjg" and
	 * "spr" values, because getView calls toString on both.
	 */
	class TZAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context mContext;
		private List<Map<String,Object>> map;

		public TZAdapter(List<Map<String,Object>> map, Context context) {
			this.map = map;
			inflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {

			return map.size();
		}

		@Override
		public Object getItem(int position) {

			return map.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.hudong_qun_chengyuan_list_item, null);
				holder.tvSf = (TextView) convertView
						.findViewById(R.id.tv_hudong_qun_chengyuan_shenfen);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_hudong_qun_chengyuan_title);
				holder.tvZx = (TextView) convertView
						.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
				holder.cbCheck = (CheckBox) convertView
						.findViewById(R.id.cb_hudong_tcq);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cbCheck.setVisibility(View.GONE);
			Map<String, Object> mapCy = map.get(position);
			// The status text goes in the online-status slot and the approver name in the name
			// slot.
			holder.tvZx.setText(mapCy.get("spjg").toString());
			holder.tvName.setText(mapCy.get("spr").toString());
			// The level label is hidden on every bind, because flow rows have no member level.
			holder.tvSf.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			private TextView tvSf; // 类型
			private TextView tvName; // 名字
			private TextView tvZx; // 是否在线
			private CheckBox cbCheck; // 是否显示踢人
		}
	}

	@Override
	public boolean onMessageReceive(com.dortavo.jsxx.imc.android.IMMsg msg) {
		// Only presence messages count. The sender's app userid is taken from the from field. When
		// setFriendOnline returns true, the member list redraws and the method returns true; every
		// other case returns false.
		if (msg.isPresenceMessage()) {
			String userid = com.dortavo.jsxx.imc.android.IMMsg.getAppUserid(msg.getFrom());
			if (userid != null) {
				if (IMFriendCache.cache.setFriendOnline(userid, msg.isPresenceOnline())) {
					if (mingdanAdapter != null) mingdanAdapter.notifyDataSetChanged();
					return true;
				}
			}
		}
		return false;
	}
}
