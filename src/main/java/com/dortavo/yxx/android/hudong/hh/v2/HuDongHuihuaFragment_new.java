/*
 * Shows the interaction tab's combined list of notice folders and chat sessions, as the view half
 * of a contract whose presenter loads data, deletes entries, opens details and receives IM
 * messages. The view is inflated once and reused. lazyLoad then posts a task that builds the
 * widgets, attaches the listeners, starts the presenter and adds it as an IM message handler.
 * onCreate registers the presenter on the app event bus, and onDestroy undoes both registrations.
 * Taps, swipe deletes and pull-down refresh are forwarded to the presenter, while the View methods
 * such as setHuiHuaAndTongZhiData, setRefreshView and the show methods update the list and
 * navigate. The visibility flag kept by onVisible and onInvisible is what isWindowVisible reports.
 */
package com.dortavo.yxx.android.hudong.hh.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.controls.allutils.Utils;
import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrHelper;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.hh.create.qunzu.CreateTaolunzu_new;
import com.dortavo.yxx.android.hudong.tz.v2.GroupBean;
import com.dortavo.yxx.android.hudong.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hudong.tz.v2.NoticeDirBean;
import com.dortavo.yxx.android.hudong.tz.v2.XiaoxiToZhiXun;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.menu.ShenqingruqunActivity;
import com.dortavo.yxx.android.utils.SavePath;

import eb.android.DialogUtils;
import eb.android.view.pulltorefresh.pulltorefreshmenuview.PullToRefreshBase;
import eb.android.view.pulltorefresh.pulltorefreshmenuview.PullToRefreshMenuView;
import eb.android.view.pulltorefresh.pulltorefreshmenuview.SwipeMenu;
import eb.android.view.pulltorefresh.pulltorefreshmenuview.SwipeMenuCreator;
import eb.android.view.pulltorefresh.pulltorefreshmenuview.SwipeMenuItem;
import eb.android.view.pulltorefresh.pulltorefreshmenuview.SwipeMenuListView;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 说明:主界面-互动-会话Fragment
 *
 */

public class HuDongHuihuaFragment_new extends XiaoxiToZhiXun.ReceiveFragment
		implements HuDongHuiHuaContract_new.View, PullToRefreshBase.OnRefreshListener<SwipeMenuListView> {

	/**
	 * Action of the broadcast sent by sendNewMsgBroadCast, which carries the unread total under
	 * the "count" extra; receivers must filter on this exact string.
	 */
	public static final String HASNEWMSG = "com.dortavo.yxx.hudonghuihua.newmsg";
	/**
	 * Group id compared in showDetailSessionUi: only sessions of groups with a different id get
	 * the null "msg" extra.
	 */
	public static final String TZQUN = "zzjg_199s_oa";
	private PullToRefreshMenuView refreshlistview;
	private SwipeMenuListView swipeMenuListView;
	/**
	 * Created empty in initView; setHuiHuaAndTongZhiData builds it with data instead if it is
	 * still null when data arrives.
	 */
	private HuDongHuihuaAdapter_new mHuihuaAdapter;
	/**
	 * Last title popup built; kept so the item listener can dismiss its window after a choice, and
	 * null until the button is first tapped.
	 */
	public TitltPopMenu menu;

	/**
	 * Either built in onCreate or injected through setPresenter; it is cast to MsgReceiveHandler
	 * for IMManager, so the presenter object must implement that interface.
	 */
	private HuDongHuiHuaContract_new.Presenter mPresenter;

	public static HuDongHuihuaFragment_new newInstance(int position) {
		return new HuDongHuihuaFragment_new();
	}

	/**
	 * Inflated once and reused across onCreateView calls, so the list and the lazyLoad setup
	 * survive the fragment's view being recreated.
	 */
	public View mFragmentView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registrations from lazyLoad and onCreate so the presenter of a destroyed
		// fragment stops receiving IM messages and bus events.
		IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
		AppBus.getInstance().unregister(mPresenter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the keyboard on every resume and sets the window's soft input mode to hidden so it
		// does not reappear when returning here.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFragmentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		// Read back by isWindowVisible.
		mFragmentVisible = true;
		// Any failure, such as a missing activity or view, is logged and ignored; the visibility
		// flag above is already updated either way.
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mFragmentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		mFragmentVisible = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates and calls lazyLoad only the first time; later calls return the same view.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.hd_main_hh_1, container, false);
			lazyLoad();
		}

		// A view can have only one parent, so it is detached from the previous container before
		// being returned for the new one.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	/**
	 * Builds the title bar, the popup menu button, the pull-to-refresh list with an empty adapter
	 * and the swipe delete item; it reads mFragmentView, so it can only run after onCreateView has
	 * inflated it.
	 */
	public void initView() {
	    TextView title =  (TextView) mFragmentView.findViewById(R.id.edTitleText);
		title.setText("互动");
		Button btKm = (Button) mFragmentView.findViewById(R.id.btKm);
		btKm.setVisibility(View.GONE);
		ImageButton btchoose = (ImageButton) mFragmentView.findViewById(R.id.btchoose);
		btchoose.setOnClickListener(new View.OnClickListener() {

			// *******右上角选择时的点击事件
			AdapterView.OnItemClickListener chooseClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TitleMenuBean bean = (TitleMenuBean) parent.getItemAtPosition(position);
					HuDongHuihuaFragment_new.menuSettingListener(bean, getActivity());
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			@Override
			public void onClick(View v) {
				List<TitleMenuBean> datas = new ArrayList<TitleMenuBean>();
				menuSettingList(datas);
				// The popup is half the screen width, e.g. 1080 px gives 540.
				int popwidth = SavePath.getWidthandHeight(getActivity())[0];
				popwidth = (int) (popwidth * 0.5);
				// Each tap builds a fresh popup and keeps it in menu so the item listener can
				// close it.
				menu = new TitltPopMenu(v, getActivity(), datas, chooseClickListener, popwidth);
			}
		});
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams localParams = new FrameLayout.LayoutParams(width / 3, ViewGroup.LayoutParams.MATCH_PARENT);
		refreshlistview = (PullToRefreshMenuView) mFragmentView.findViewById(R.id.refreshlistview);
		// Pull-up loading is off but scroll loading is on; onPullUpToRefresh only ends the
		// refresh.
		refreshlistview.setPullLoadEnabled(false);
		refreshlistview.setScrollLoadEnabled(true);
		refreshlistview.setOnRefreshListener(this);
		swipeMenuListView = refreshlistview.getRefreshableView();
		// Starts with no data; rows arrive through setHuiHuaAndTongZhiData.
		mHuihuaAdapter = new HuDongHuihuaAdapter_new(getActivity(), null, null);
		swipeMenuListView.setAdapter(mHuihuaAdapter);
		refreshlistview.onRefreshComplete();

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Every row gets the same single red 90 dp "删除" item.
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.RED));
				// set item width
				openItem.setWidth(Utils.dip2px(getActivity(), 90));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		swipeMenuListView.setMenuCreator(creator);
	}

	/**
	 * Must run after initView, because every listener here is attached to the list created there.
	 */
	private void initListener() {

		// step 2. listener item click event
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						// Rows are either notice folders or chat sessions; the delete is routed by
						// type, and the list is reloaded from local storage in both cases.
						Object object = swipeMenuListView.getItemAtPosition(position);
						if (object instanceof NoticeDirBean) {
							NoticeDirBean bean = (NoticeDirBean) object;
							mPresenter.deleteNoticeDir(bean);
						} else if (object instanceof ChatSessionEntity) {
							ChatSessionEntity entity = (ChatSessionEntity) object;
							mPresenter.deleteSession(getActivity(), entity);
						}
						mPresenter.loadLocalData();
						return false;
					}
				});

		// step 3. listener swipe event
		swipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// Pull-to-refresh is turned off while a row is swiped so the horizontal gesture is
				// not taken as a pull, and it is turned back on when the swipe ends.
				refreshlistview.setPullRefreshEnabled(false);
			}

			@Override
			public void onSwipeEnd(int position) {
				refreshlistview.setPullRefreshEnabled(true);
			}
		});
		// 为swipeListView设置Item单击事件
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same type dispatch as the delete menu: notice folders open the notice list,
				// sessions open the chat.
				Object object = parent.getItemAtPosition(position);
				if (object instanceof NoticeDirBean) {
					// 点击进入【通知内容列表】
					NoticeDirBean bean = (NoticeDirBean) object;
					mPresenter.openDetailNotice(bean);
				} else if (object instanceof ChatSessionEntity) {
					// 点击进入【个人、群、讨论组会话内容】
					ChatSessionEntity bean = (ChatSessionEntity) object;
					mPresenter.openDetailSession(bean);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept if already set through setPresenter; otherwise built with the session and notice
		// repositories.
		if (mPresenter == null) {
			mPresenter = new HuDongHuiHuaPresenter_new(this,
					Injection.provideHuDongHuiHuaRepository(getActivity().getApplicationContext()),
					Injection.provideHuDongTongZhiRepository(getActivity().getApplicationContext()));
		}
		// Registered on every onCreate; onDestroy unregisters it.
		AppBus.getInstance().register(mPresenter);
	}

	@Override
	protected void lazyLoad() {
		// Posted to the current thread's queue so setup runs after onCreateView has returned.
		// initView must come before initListener, which uses its list, and the presenter is added
		// as a message handler only after start().
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				initView();
				initListener();
				mPresenter.start();
				IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
			}
		});
	}

	@Override
	public void setPresenter(HuDongHuiHuaContract_new.Presenter presenter) {
		this.mPresenter = presenter;
	}

	/**
	 * Shows the given notice folders and sessions. When the adapter already exists, each session
	 * flagged by isWXChatSessionEntity first has its preview text replaced by stored content that
	 * is not flagged.
	 */
	@Override
	public void setHuiHuaAndTongZhiData(List<NoticeDirBean> noticeDirBeans, List<ChatSessionEntity> result) {
		// Posted so that a row left open by a swipe delete is closed after this update has run.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				swipeMenuListView.closeTouchView();
			}
		});
		// Handles data arriving before initView has run: the list is looked up directly and an
		// adapter is built around the data.
		if (mHuihuaAdapter == null) {
			if (swipeMenuListView == null) {
				refreshlistview = (PullToRefreshMenuView) mFragmentView.findViewById(R.id.refreshlistview);
				swipeMenuListView = refreshlistview.getRefreshableView();
			}
			mHuihuaAdapter = new HuDongHuihuaAdapter_new(getActivity(), noticeDirBeans, result);
			if (swipeMenuListView != null) {
				swipeMenuListView.setAdapter(mHuihuaAdapter);
			}
		} else {
			for (int i = 0; i < result.size(); i++) {
				ChatSessionEntity chatSessionEntity = result.get(i);
				String userId = chatSessionEntity.getUserId();
				// The app URL serves as the appId key for the chat table lookup.
				String appId = ParamProviderFactory.getParamProvider().getAppURL();
				String friendId = chatSessionEntity.getFriendId();
				int newMsgCoun = chatSessionEntity.getNewMsgCount();
				if (isWXChatSessionEntity(chatSessionEntity)) {
					List<Map<String, Object>> chatRows = DBHelperChat.getInstance(getActivity()).queryChat(userId, appId,
							friendId, 0L, 20);

					// Rows are turned into entities only so their content can be tested. The first
					// unflagged row's content replaces the session preview. If every row is
					// flagged, the preview stays unchanged. For example, rows [flagged, "hi"] give
					// the preview "hi".
					for (int j = 0; j < chatRows.size(); j++) {
						ChatSessionEntity stored = new ChatSessionEntity();
						stored.setContent(chatRows.get(j).get("content").toString());
						stored.setUserId(userId);
						stored.setAppId(appId);
						stored.setFriendId(friendId);
						stored.setSenderId(chatRows.get(j).get("senderId").toString());
						// servertime is stored as text and parsed as milliseconds for Timestamp; a
						// non-numeric value throws NumberFormatException here.
						long lsj = Long.parseLong(chatRows.get(j).get("servertime").toString());
						Timestamp t = new Timestamp(lsj);
						stored.setSj(t);
						stored.setTy(Short.parseShort(chatRows.get(j).get("session_type").toString()));
						stored.setZt(Short.parseShort(chatRows.get(j).get("sendStatus").toString()));
						stored.setNewMsgCount(newMsgCoun);
						// 保存的消息不是微信消息
						if (!isWXChatSessionEntity(stored)) {
							result.get(i).setContent(stored.getContent());
							break;
						}
					}
				}
			}
			// The existing adapter is reused and given the possibly rewritten session list.
			mHuihuaAdapter.setData(noticeDirBeans, result);
		}
	}

	@Override
	public void autoPullDownToRefresh() {
		// Same path as a manual pull-down: a reload from the server.
		mPresenter.loadServiceData();
	}

	/**
	 * Returns true only when the content parses into at least one object, the id of the object
	 * NrHelper picks passes NrSys.isMe, and an IMMsg with that content fails isJsz for the
	 * logged-in user. Content that parses to nothing gives false.
	 */
	private boolean isWXChatSessionEntity(ChatSessionEntity chatSessionEntity) {
		String content = chatSessionEntity.getContent();
		MsgParse parse = new MsgParse();
		parse.setBody(content);
		List<NrObject> vNr = parse.list();
		if (vNr != null && !vNr.isEmpty()) {
			NrObject nr = NrHelper.getNr(parse);
			String id = nr.getId();
			if (NrSys.isMe(id)) {
				IMMsg msg = new IMMsg();
				msg.setContent(content);
				if (!msg.isJsz(LoginUser.getUserid())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setRefreshView(boolean refreshing) {
		refreshlistview.onRefreshComplete();
	}

	@Override
	public void setTotalNewMsgNumText(int newMsgCount) {
	}

	@Override
	public void sendNewMsgBroadCast(int newMsgCount) {
		// The count is stored globally before broadcasting, so it is recorded even when no
		// activity is attached to send the intent.
		IMApplication.putNewMsgCount(newMsgCount);
		Intent intent = new Intent();
		intent.setAction(HuDongHuihuaFragment_new.HASNEWMSG);
		intent.putExtra("count", newMsgCount);
		// Prefers the parent fragment's activity when this fragment is nested; if neither activity
		// is attached, nothing is broadcast.
		if (getParentFragment() != null && getParentFragment().getActivity() != null) {
			getParentFragment().getActivity().sendBroadcast(intent);
		} else if (getActivity() != null) {
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public void showDetailSessionUi(ChatSessionEntity entity) {
		Intent intent = null;
		if (entity.isGrMsg()) {
			IM_Friend imFriend = IMFriendCache.cache.getFriend(entity.getFriendId());
			if (imFriend != null) {
				intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("friend", imFriend);
				intent.putExtra("position", 0);
				intent.putExtra("newMsg", imFriend.getNewMsgNum());
				intent.putExtra("isZx", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("huihuatype", 0);
			}
		} else if (entity.isMcuMsg() || entity.isDisMsg()) {
			IM_Qun im_Qun = IMQunAndDiscusCache.cache.getQun(entity.getFriendId());
			if (im_Qun != null) {
				intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("im_Qun", im_Qun);
				intent.putExtra("position", 0);
				intent.putExtra("isZx", false);
				intent.putExtra("newMsg", im_Qun.getNewMsgNum());
				if (!im_Qun.getQid().equals(TZQUN)) {
					intent.putExtra("msg", (IMMsg) null);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("huihuatype", 1);
			}
		}

		if (intent != null) {
			// Request code 9 identifies this launch when ChatActivity returns a result.
			startActivityForResult(intent, 9);
		} else {
			DialogUtils.showShortToast(getActivity(), "没有找到该信息发送者");
		}
	}

	/**
	 * Copies the type, total and unread counts into a GroupBean for the notice list activity; a
	 * null folder only shows a toast.
	 */
	@Override
	public void showDetailNoticeUi(NoticeDirBean noticeDirBean) {
		if (noticeDirBean == null) {
			DialogUtils.showShortToast(getActivity(), "找不到该类型的通知");
		} else {
			Intent intent = new Intent(getActivity(), HuDongTongZhiChildActivity.class);
			GroupBean groupBean = new GroupBean();
			groupBean.setTy(noticeDirBean.getTy());
			groupBean.setNums(noticeDirBean.getNums());
			groupBean.setNoReadNums(noticeDirBean.getNoReadNums());
			intent.putExtra("groupbean", groupBean);
			intent.putExtra("allNums", groupBean.getNums());
			startActivity(intent);
		}
	}

	@Override
	public void showExceptionToast(Exception ex) {
		ex.printStackTrace();
		DialogUtils.showShortToast(getActivity(), "异常：" + ex);
	}

	@Override
	public void showToast(String s) {
		DialogUtils.showShortToast(getActivity(), s);
	}

	@Override
	public boolean isWindowVisible() {
		return mFragmentVisible;
	}

	/**
	 * Pull-down reloads from the server through the presenter.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		mPresenter.loadServiceData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		// Pull-up loads nothing; it only ends the refresh indicator.
		if (refreshView != null) {
			refreshlistview.onRefreshComplete();
		}
	}

	/**
	 * Adds the two title menu entries. Their labels are what menuSettingListener matches on, so
	 * renaming one here needs the same change there.
	 */
	public static void menuSettingList(List<TitleMenuBean> datas) {
		TitleMenuBean fqql = TitleMenuBean.setBean(R.drawable.icon_titlemenu_cjq, "发起群聊");
		datas.add(fqql);
		TitleMenuBean jrqz = TitleMenuBean.setBean(R.drawable.icon_titlemenu_czq, "加入群组");
		datas.add(jrqz);
	}

	/**
	 * Dispatches a title menu choice by its label: "发起群聊" opens CreateTaolunzu_new with type
	 * "cjq", "加入群组" opens ShenqingruqunActivity, and any other label does nothing.
	 */
	public static void menuSettingListener(TitleMenuBean bean, Activity context) {
		if (bean.getName().equals("发起群聊")) {// 发起群聊
			Intent intent = new Intent();
			intent.setClass(context, CreateTaolunzu_new.class);
			intent.putExtra("type", "cjq");
			context.startActivity(intent);
		} else if (bean.getName().equals("加入群组")) {// 加入群组
			Intent intent = new Intent();
			intent.setClass(context, ShenqingruqunActivity.class);
			context.startActivity(intent);
		}
	}

}
