/*
 * Shows a contacts screen with a list of friend groups, the friends of the selected group, a
 * search result list and a list of group chats, and opens a chat screen when a group chat is
 * tapped. Setup is deferred: onCreateView inflates the layout and marks it prepared, and lazyLoad
 * then runs initView, initValues, initData and initListener in that order, once per instance, when
 * the fragment is both prepared and visible. The root view, the group list and both contact
 * adapters are static, so the static breadcrumb helpers act on whichever instance loaded last.
 * Incoming presence messages update the friend cache and refresh the lists, and group-chat create
 * or remove pushes refresh the group-chat list. Position 100 is forward mode, where choosing a
 * group chat asks for confirmation and then finishes the hosting activity.
 */
package com.dortavo.yxx.android.hd.lxr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.chat.ChatActivity;
import com.dortavo.yxx.android.hd.hh.chat.ChatForward;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuDongLianXiRenFragment extends ReceiveFragment {
	/**
	 * Right-hand panel holding the friend list; initValues sets its width to half the screen.
	 */
	private View menu;
	public static final String ARG_POSITION = "position";
	private View content;
	private ListView lvShowSearch;
	private ListView lvChildLianXiRen;
	/**
	 * Static so that the static clickTopGroup can move its selection.
	 */
	private static ListView lvGroupLianXiRen;
	private EditText etSearch;
	private Button btnSearchClear;
	private ImageView ivArrow;
	private LinearLayout llsearch;
	private LinearLayout.LayoutParams menuParams;
	private boolean isMenuVisible = false;
	/**
	 * View cache shared by every instance; a forward-mode instance always replaces it.
	 */
	private static View mFragmentView;
	private ListView lvQunZu;
	private FrameLayout.LayoutParams lp;
	public static final double JTU = 0.01;
	private HuDongLianXiRenSearchAdapter searchAdapter;
	/**
	 * Static, like childAdapter, because the breadcrumb click handlers are static and must reach
	 * them; both stay null until initData has run.
	 */
	private static HuDongLianXiRenGroupAdapter adapter;
	private static HuDongLianXiRenChildAdapter childAdapter;
	private LinearLayout llForward;
	private HuDongQunzuZuAdapter qunzuAdapter;
	private LinearLayout llForwardLxr;
	private LinearLayout llForwardQz;
	/**
	 * Set once a view has been inflated; lazyLoad does nothing until it is true.
	 */
	private boolean isPrepared;
	/**
	 * Set at the end of lazyLoad so that later visibility changes do not rebuild the lists.
	 */
	private boolean mHasLoadedOnce;
	/**
	 * Read from the arguments in onCreateView; the value 100 switches on forward mode.
	 */
	private int position;
	/**
	 * Replaced by the "path" argument in chatLxrAndQz before any adapter receives it, so it
	 * becomes null when that argument is absent.
	 */
	private String path = "";
	private String type;
	private LinearLayout llTopGroup;
	private LinearLayout llWrapTopGroup;
	private View border;

	private int screenWidth;

	/**
	 * Built in initValues to slide from the screen width to a third of it over 1000 ms.
	 */
	private TranslateAnimation translate;

	/**
	 * Only the position goes into the arguments; callers that need forward mode must also add
	 * "path" and "type", otherwise both read as null.
	 */
	public static HuDongLianXiRenFragment newInstance(int position) {
		HuDongLianXiRenFragment f = new HuDongLianXiRenFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Fragment当前状态是否可见
	 */
	@Override
	protected void onVisible() {
		// 恢复时不刷新
		if (!this.mHasLoadedOnce)
			lazyLoad();
		// lazyLoad runs before the parent class handles visibility, and only until the first
		// successful load.
		super.onVisible();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Forward mode (100) always inflates a fresh view and overwrites the static cache; other
		// positions reuse the cached view only while the same instance recreates its view.
		this.position = getArguments().getInt(ARG_POSITION);
		if (position == 100) {
			// 转发的时候不做处理
			mFragmentView = inflater.inflate(R.layout.hudong_lianxiren,
					container, false);
			isPrepared = true;
			lazyLoad();
		} else {
			// mFragmentView缓存
			if (mFragmentView == null || !isPrepared) {
				mFragmentView = inflater.inflate(R.layout.hudong_lianxiren,
						container, false);
				isPrepared = true;
				lazyLoad();
			}
			// The cached view may still be attached to its previous container, and Android refuses
			// to add a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) mFragmentView.getParent();
			if (parent != null) {
				parent.removeView(mFragmentView);
			}
		}
		return mFragmentView;
	}

	/**
	 * Must run before initData, which passes menuParams, content, menu and screenWidth to the
	 * group adapter.
	 */
	private void initValues() {
		// 屏幕宽度
		WindowManager window = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();

		// 申明动画效果
		translate = new TranslateAnimation(screenWidth, screenWidth / 3, 0, 0);
		translate.setDuration(1000);

		content = mFragmentView.findViewById(R.id.content);
		menu = mFragmentView.findViewById(R.id.menu);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		// The menu gets the rest of the width after integer halving, so an odd width such as 1081
		// gives 1081 - 540 = 541 pixels.
		menuParams.width = screenWidth
				- (int) (screenWidth / 2);
		menuParams.leftMargin = 0;

		// Content starts at full width; tapping a group narrows it to half.
		content.getLayoutParams().width = screenWidth;
	}

	/**
	 * Looks up every child view that the later init steps use, so lazyLoad calls it first.
	 */
	public void initView() {
		// 初始化子视图
		lvGroupLianXiRen = (ListView) mFragmentView
				.findViewById(R.id.lv_hudong_lianxiren_grouplist);
		lvChildLianXiRen = (ListView) mFragmentView
				.findViewById(R.id.lv_hudong_lianxiren_childlist);
		lvShowSearch = (ListView) mFragmentView
				.findViewById(R.id.lv_hudong_lianxiren_search);
		// Starts in browse mode: both contact lists are visible and the search list is hidden.
		lvGroupLianXiRen.setVisibility(View.VISIBLE);
		lvChildLianXiRen.setVisibility(View.VISIBLE);
		lvShowSearch.setVisibility(View.GONE);

		etSearch = (EditText) mFragmentView
				.findViewById(R.id.et_hudong_lianxiren_search);
		btnSearchClear = (Button) mFragmentView
				.findViewById(R.id.btn_hudong_lianxiren_search_clear);
		ivArrow = (ImageView) mFragmentView
				.findViewById(R.id.iv_hudong_lianxiren_arrow);
		llsearch = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_hudong_lianxiren_search);

		lvQunZu = (ListView) mFragmentView.findViewById(R.id.lv_hudong_lxr_qunzu);
		llForward = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_forward);
		llForwardLxr = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_forward_lianxiren);
		llForwardQz = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_forward_qunzu);

		llTopGroup = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_top_group);
		llWrapTopGroup = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_hudong_top_group);
		border = (View) mFragmentView.findViewById(R.id.view_border);
	}

	/**
	 * Calls chatLxrAndQz first so that path and type hold the argument values when they are handed
	 * to the child and search adapters.
	 */
	public void initData() {
		IMQunAndDiscusCache.cache.resetOnline();
		llForward.setVisibility(View.VISIBLE);
		chatLxrAndQz();
		List<IM_Group> vGroup = IMFriendCache.cache.sequenceValues();
		lp = new FrameLayout.LayoutParams(25, 25);
		adapter = new HuDongLianXiRenGroupAdapter(getActivity(), menuParams,
				content, menu, screenWidth / 2, ivArrow, vGroup, lvGroupLianXiRen);
		adapter.setvGroup(vGroup, true);
		IM_Group group = null;
		// With no groups in the cache, the child adapter gets the id "0" and no group is set on
		// it.
		if(vGroup!=null&&vGroup.size()>0)group=vGroup.get(0);
		int width = AppMethod.getWidthandHeight(getActivity())[0];
		childAdapter = new HuDongLianXiRenChildAdapter(getActivity(), (group!=null?group.getZid() : "0")
				, adapter, position, path, type, width,llTopGroup,lvGroupLianXiRen);
		if(group!=null&&group.getZid()!=null)childAdapter.setGroup(IMFriendCache.cache.get(group.getZid()));

		lvGroupLianXiRen.setAdapter(adapter);
		lvChildLianXiRen.setAdapter(childAdapter);
		searchAdapter = new HuDongLianXiRenSearchAdapter(getActivity(),
				position, path);
		// The search list starts with no entries until the first non-empty query.
		searchAdapter.setMlistInfo(null);
		lvShowSearch.setAdapter(searchAdapter);

	}

	public void initListener() {
		// Typing fills the search adapter, and the end of each edit switches between search mode
		// and browse mode.
		etSearch.addTextChangedListener(new TextWatcher() {
			CharSequence str;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptied text does not run a search, so the old results stay in the adapter while
				// afterTextChanged hides the list.
				if (!Utils.isEmpty(s.toString())) {
					searchAdapter.setMlistInfo(search(s.toString()));
					searchAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				this.str = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (str.length() > 0) {
					btnSearchClear.setVisibility(View.VISIBLE);
					lvGroupLianXiRen.setVisibility(View.GONE);
					lvChildLianXiRen.setVisibility(View.GONE);
					lvShowSearch.setVisibility(View.VISIBLE);
				} else {
					btnSearchClear.setVisibility(View.GONE);
					lvGroupLianXiRen.setVisibility(View.VISIBLE);
					lvChildLianXiRen.setVisibility(View.VISIBLE);
					lvShowSearch.setVisibility(View.GONE);
				}
			}

		});
		btnSearchClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also triggers the watcher; the views are still reset here
				// explicitly and the soft keyboard is hidden.
				etSearch.setText("");
				btnSearchClear.setVisibility(View.GONE);
				lvGroupLianXiRen.setVisibility(View.VISIBLE);
				lvChildLianXiRen.setVisibility(View.VISIBLE);
				lvShowSearch.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}

		});

		// Marks the tapped group, shows its breadcrumb path, points the friend list at its id and
		// slides the friend panel in.
		lvGroupLianXiRen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				adapter.setSelectedPosition(position);
				adapter.setFlag(0);
				adapter.notifyDataSetInvalidated();
				IM_Group group = adapter.getvGroup().get(position);
				// 当没有子群组的时候不显示所有群组
				if(group.getGroups()==null&&group.getParent()==null){
					llWrapTopGroup.setVisibility(View.GONE);
					border.setVisibility(View.GONE);
				}else{
					llWrapTopGroup.setVisibility(View.VISIBLE);
					border.setVisibility(View.VISIBLE);
					// 所有群组列表可点击
					getAllLevels(group, position, llTopGroup, getActivity());
				}
				if (group!=null) {
					childAdapter.setZid(group.getZid());
					childAdapter.notifyDataSetChanged();
					// Narrows the content to half the screen, for example 540 of 1080 pixels,
					// plays the from_right animation on the menu and scrolls the friend list back
					// to the top.
					if (!isMenuVisible) {
						menu.setLayoutParams(menuParams);
						content.getLayoutParams().width = screenWidth / 2;
						Animation tr = AnimationUtils.loadAnimation(
								getActivity(), R.anim.from_right);
						menu.startAnimation(tr);
						lvChildLianXiRen.setSelection(0);
					}
				}
			}
		});
		// Opens the tapped group chat; in forward mode the user must confirm first.
		lvQunZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				final IM_Qun im_Qun = (IM_Qun) parent.getItemAtPosition(pos);
				new ZnpcApplication();
				// Any open chat screen is finished before the new chat opens so only the new chat remains.
				final Activity activity = ZnpcApplication.getChatActivity();
				// In forward mode, confirming finishes any open chat, opens the new one and
				// finishes the activity that hosts this fragment.
				if (HuDongLianXiRenFragment.this.position == 100) {
					final AlertDialog.Builder chat = new AlertDialog.Builder(
							getActivity());
					chat.setTitle("转发");
					chat.setMessage("确定发送消息吗？");
					chat.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int which) {
									if (activity != null) {
										activity.finish();
									}
									skipToChatActivity(im_Qun);
									getActivity().finish();
								}
							});
					chat.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int which) {
									chat.create().dismiss();
								}
							});
					chat.create().show();
				} else {
					// Outside forward mode the chat opens straight away and the hosting activity
					// stays open.
					if (activity != null) {
						activity.finish();
					}
					skipToChatActivity(im_Qun);
				}
			}
		});
	}
	
	/**
	 * Rebuilds the breadcrumb bar: an "所有" entry tagged "0", then at most the grandparent, the
	 * parent and the group itself. For example, group C under B under A gives 所有, A, B, C, while a
	 * top-level group gives 所有 and that group.
	 */
	public static void getAllLevels(IM_Group currentGroup,int position,LinearLayout llTopGroup,Context ctx){
		List<IM_Group> brotherGroup = new ArrayList<>();
		
		llTopGroup.removeAllViews();
		TextView tv = new TextView(ctx);
		tv.setTextColor(0xff333333);
		tv.setTextSize(16);
		tv.setText("所有\t>");
		tv.setTag("0");
		llTopGroup.addView(tv);
		if (currentGroup.getParent()!=null) {
			brotherGroup = currentGroup.getParent().getGroups();
			if(currentGroup.getParent().getParent()!=null){
				IM_Group grandparentGroup = currentGroup.getParent().getParent();
				createTextView(ctx,grandparentGroup,llTopGroup,position);
			}
			IM_Group parentGroup = currentGroup.getParent();
			createTextView(ctx,parentGroup,llTopGroup,position);
			// The current group itself is shown as the last level.
			IM_Group curGroup = currentGroup;
			createTextView(ctx,curGroup,llTopGroup,position);
		}else{
			createTextView(ctx,currentGroup,llTopGroup,position);
		}
	}
	/**
	 * Groups that have subgroups get a trailing ">" separator; leaf groups show their name only.
	 */
	private static void createTextView(Context ctx,IM_Group group,LinearLayout llTopGroup,int position){
		FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		pLayoutParams.gravity = Gravity.CENTER_VERTICAL;// 垂直居中
        TextView tv = new TextView(ctx);
		tv.setTextSize(16);
		tv.setTextColor(0xff333333);
		if(group.getGroups()==null){
			tv.setText(group.getZm());
		}else{
			tv.setText("\t"+group.getZm()+"\t>");
		}
		// Tags are looked up within llTopGroup, so group ids must be unique there and
		// must not equal "0".
		tv.setTag(group.getZid());
		llTopGroup.addView(tv);
		llTopGroup.setLayoutParams(pLayoutParams);
		// Listeners are attached only after the view is added, because initListenerLevels finds it
		// by its tag inside llTopGroup.
		initListenerLevels(group.getZid(),llTopGroup,ctx,position);
	}
	
	/**
	 * Each call also sets the click listener on the "所有" entry again; both entries lead to
	 * clickTopGroup with their own tag.
	 */
	private static void initListenerLevels(final String tag, final LinearLayout llTopGroup, final Context ctx, final int position) {
		// Both lookups search llTopGroup itself.
		final TextView tv = (TextView) llTopGroup.findViewWithTag(tag);
		final TextView tvAll = (TextView) llTopGroup.findViewWithTag("0");
		//点击所有群组
		tvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tags = tvAll.getTag()+"";
				clickTopGroup(tags, llTopGroup, ctx, position);
			}
		});
		//点击某一层
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tags = tv.getTag()+"";
				clickTopGroup(tags, llTopGroup, ctx, position);
			}
		});
	}
	
	/**
	 * Tag "0" selects the first top-level group among all top-level groups; any other tag selects
	 * that cached group among its siblings, which are its parent's subgroups or, without a parent,
	 * the top-level groups.
	 */
	private static void clickTopGroup(String tags, LinearLayout llTopGroup, Context ctx, int position) {
		List<IM_Group> brotherGroup = new ArrayList<>();
		IM_Group curGroup = null;
		if(tags.equals("0")){
			brotherGroup = IMFriendCache.cache.sequenceValues();
			curGroup = brotherGroup.get(0);
		}else{
			curGroup = IMFriendCache.cache.get(tags);
			if(curGroup.getParent()!=null){
				brotherGroup = curGroup.getParent().getGroups();
			}else{
				brotherGroup = IMFriendCache.cache.sequenceValues();
			}
		}
		// The breadcrumb is rebuilt for the chosen group before the lists are updated.
		getAllLevels(curGroup, position, llTopGroup, ctx);
		int temPos = 0;
		// Finds the chosen group's index among its siblings by id; when nothing matches, the index
		// stays 0.
		for(int i =0;i<brotherGroup.size();i++){
			if(curGroup.getZid().equals(brotherGroup.get(i).getZid())){
				temPos = i;
			}
		}
		adapter.setvGroup(brotherGroup, true);
		adapter.notifyDataSetChanged();
		childAdapter.setZid(curGroup.getZid());
		childAdapter.notifyDataSetChanged();
		int pos=0;
		// For a real group the row is its sibling index minus the adapter's index, for example 3 -
		// 1 = 2; for "0" the row is always 0.
		if(!tags.equals("0"))pos = temPos-adapter.getIndex();
		adapter.setSelectedPosition(pos);
		lvGroupLianXiRen.setSelection(pos);
	}

	/**
	 * Returns true only when a presence message changes a friend's online state in the cache;
	 * every other message returns false.
	 */
	@Override
	public boolean onMessageReceive(IMMsg msg) {
		Log.i("TAG","msg.isPresenceMessage()="+msg.isPresenceMessage());
		if (msg.isPresenceMessage()) {
			// The sender is mapped to an app user id, and nothing happens when that mapping gives
			// null.
			String userid = IMMsg.getAppUserid(msg.getFrom());
			if (userid != null) {
				Log.i("TAG","onMessageReceive userid="+userid);
				if(IMFriendCache.cache.setFriendOnline(userid,
						msg.isPresenceOnline())){
					Log.i("TAG","onMessageReceive PresenceOnline()="+msg.isPresenceOnline());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (childAdapter != null) {
						childAdapter.notifyDataSetChanged();
					}
					if (qunzuAdapter != null) {
						qunzuAdapter.notifyDataSetChanged();
					}
					return true;
				}
			}
		} else if (msg.isMessage()) {
			String userid = IMMsg.getAppUserid(msg.getFrom());
			if (userid != null && userid.equals(IMManager.curChatUser)) {
				
			}
		}else if(msg.isPushMessage()){
			// A push is wrapped as a PushMsg from its id and body so that it can be checked for a
			// system message.
			PushMsg pm = new PushMsg();
			pm.setId(msg.getId());
			pm.setBody(msg.getBody());
			if(pm.isSysMessage()){
				SysMsg sm = SysMsg.init(pm);
				String ty = sm.getType();
				if(ty!=null && (ty.equals("qun_create")||ty.equals("qun_remove"))){
					// A refresh happens only while the fragment is not stopped, after the calling
					// thread pauses for 100 ms.
					if(!isStop()){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						if(qunzuAdapter!=null){
							qunzuAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns an empty list, never null, for an empty key or when the cache finds no friends.
	 */
	private List<Map<String, Object>> search(String key) {
		List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();
		if (!Utils.isEmpty(key)) {
			List<IM_Friend> vResult = IMFriendCache.cache.search(key);
			if (vResult != null && !vResult.isEmpty()) {
				for (IM_Friend f : vResult) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("friendid", f.getFriendid());
					map.put("zid", f.getZid());
					map.put("name", f.getXm());
					// ztai holds a display label: 在线 for online friends, 离线 otherwise.
					map.put("ztai", f.isOnline() ? "在线" : "离线");
					listInfo.add(map);
				}
			}
		}
		return listInfo;
	}

	/**
	 * Reads the same path and type arguments as chatLxrAndQz and sets click listeners that do
	 * nothing on both tabs.
	 */
	private void chatForwardOption() {
		path = getArguments().getString("path");// 转发哪个文件
		type = getArguments().getString("type");// 不同转发
		llForwardLxr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		llForwardQz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * Hands path, hhType and type to ChatForward, then finishes the hosting activity.
	 */
	private void skipToChatForward(String path, int hhType) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChatForward.class);
		intent.putExtra("path", path);
		intent.putExtra("hhType", hhType);
		intent.putExtra("type", type);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * huihuatype 1 opens the chat as a group chat, and FLAG_ACTIVITY_REORDER_TO_FRONT brings an
	 * existing ChatActivity in the task forward instead of stacking another one.
	 */
	private void skipToChatActivity(IM_Qun im_Qun) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("huihuatype", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("im_Qun", im_Qun);
		intent.putExtra("forwardPath", this.path);
		intent.putExtra("position", this.position);
		intent.putExtra("type", this.type);
		intent.putExtra("isZx", false);
		// The cast picks the Serializable overload of putExtra, since a bare null would match
		// several overloads.
		intent.putExtra("msg", (Serializable)null);
		startActivity(intent);
		// Records the group chat as the current chat partner and clears its unread count before
		// refreshing the group-chat list.
		IMManager.curChatUser = im_Qun.getQid();
		im_Qun.setNewMsgNum(0);
		if (qunzuAdapter != null) {
			qunzuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets up the two tabs: contacts brings back both contact lists with their adapters, and group
	 * chats shows the group-chat list.
	 */
	private void chatLxrAndQz() {
		path = getArguments().getString("path");// 转发哪个文件
		type = getArguments().getString("type");// 不同转发
		llForwardLxr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lvGroupLianXiRen.setVisibility(View.VISIBLE);
				lvChildLianXiRen.setVisibility(View.VISIBLE);
				lvShowSearch.setVisibility(View.GONE);
				lvQunZu.setVisibility(View.GONE);
				lvGroupLianXiRen.setAdapter(adapter);
				lvChildLianXiRen.setAdapter(childAdapter);

			}
		});
		llForwardQz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lvGroupLianXiRen.setVisibility(View.GONE);
				lvChildLianXiRen.setVisibility(View.GONE);
				lvShowSearch.setVisibility(View.GONE);
				lvQunZu.setVisibility(View.VISIBLE);
				// A new group-chat adapter is created on every tap; until the first tap,
				// qunzuAdapter is null, which is why the refresh code checks it.
				qunzuAdapter = new HuDongQunzuZuAdapter(getActivity());
				lvQunZu.setAdapter(qunzuAdapter);
			}
		});
	}

	/**
	 * Loads only when a view is prepared, the inherited isVisible flag is set and nothing has
	 * loaded yet; the init order matters because each step uses fields set by the steps before it.
	 */
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
		}else{
			initView();
			initValues();
			initData();
			initListener();
			mHasLoadedOnce = true;
		}
	}

}
