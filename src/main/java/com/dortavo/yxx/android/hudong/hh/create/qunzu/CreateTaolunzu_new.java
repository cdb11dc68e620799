/*
 * Lets the user pick contacts, then either opens the group-creation screen or invites the picked
 * friends into an existing qun or discussion. The picked friends live in the application-wide list
 * on IMApplication (getIm_friends/setIm_friends), not in this activity. Contact-row clicks, the
 * select-all row and search-result clicks all edit that list, and onDestroy empties it. The
 * presenter loads data and calls back showOrgabuzationData and showSearchData. Typing in the
 * search box is debounced by 500 ms before filterFriend runs.
 */
package com.dortavo.yxx.android.hudong.hh.create.qunzu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hudong.lianxiren.HuDongLianXiRenRepository;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTaolunzu_new extends SwipeBackActivity implements CreateTaolunzuContract.View{
	private EditText mSearchEditText;
	private Button mClearSearchButton;
	private ListView lvLianxiren;
	private CreateTaolunzuAdapter mAdapter;
	private CreateTaolunzuAdapter mSearchAdapter;
	private ListView mSearchListView;
	private Button btnCreate;
	/**
	 * Main contact rows set by showOrgabuzationData; entries may be IM_Group or IM_Friend, both
	 * handled by getIMFrends.
	 */
	private List mData;//联系人列表
	/**
	 * Checked state of each row of mData keyed by its position, handed to mAdapter.
	 */
	private Map<Integer,Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	/**
	 * Last query seen by showListView, used to swap the visible lists only when moving between an
	 * empty and a non-empty query.
	 */
	private String mTempQuryText = null;//临时存储搜索文本
	/**
	 * Never reassigned here, so filterFriend always receives true.
	 */
	private boolean isLxr = true;
	private CheckBox cbAllSelect;
	private LinearLayout layoutAllSelect;
	private TextView tvSelectCount;
	
	private IM_Qun qun;
	//选择人类型
	public final static String CHUANGJIANQUN_TYPE = "cjq";//创建群
	public final static String YAOQINGREN_TYPE    = "yqr";//邀请人
	private String type;
	private CreateTaolunzuContract.Presenter mPresenter;
	/**
	 * Checked state of search rows keyed by position in the current result list; rebuilt by each
	 * showSearchData.
	 */
	private Map<Integer,Boolean> mSearchSelectMap = new HashMap<Integer, Boolean>();
	/**
	 * Initial debounce task; onTextChanged replaces it on every edit.
	 */
	private Runnable mShowListViewRunnable = new Runnable() {
		@Override
		public void run() {
			String queryText = mSearchEditText.getText().toString();
			showListView(queryText);
			mPresenter.filterFriend(queryText,isLxr);
		}
	};
	/**
	 * Example: previous "" and new "a" shows the search list and hides the main list and
	 * select-all row; "a" to "ab" only stores the text; "ab" to "" swaps the lists back.
	 */
	private void showListView(String queryText){
		if(TextUtils.isEmpty(mTempQuryText) || TextUtils.isEmpty(queryText)){
			mTempQuryText = queryText;
			if(queryText.length() > 0){
				mClearSearchButton.setVisibility(View.VISIBLE);
				mSearchListView.setVisibility(View.VISIBLE);
				layoutAllSelect.setVisibility(View.GONE);
				lvLianxiren.setVisibility(View.GONE);
			}else {
				mClearSearchButton.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
				layoutAllSelect.setVisibility(View.VISIBLE);
				lvLianxiren.setVisibility(View.VISIBLE);
			}
		}else {
			mTempQuryText = queryText;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen so the ib_top_clock button can close all create activities through
		// closeCreateActivity.
		IMApplication.getInstance().addCreateActivity(this);
		setContentView(R.layout.activity_createqunzu);
		// initData must run first because type is passed to the adapters, and initView must find
		// the views before initViewData and initListener use them.
		initData();
		initTitle();
		initView();
		initViewData();
		initListener();
	}
	private void initData(){
		// Reads both extras from the launching intent; qun is used only by inviteJoinQun.
		type=getIntent().getExtras().getString("type");
		qun =(IM_Qun) getIntent().getExtras().get("qun");
	}
	private void initTitle(){
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View paramView){
				onBackPressed();
			}
		});
		findViewById(R.id.ib_top_clock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IMApplication.getInstance().closeCreateActivity();
			}
		});
		((TextView)findViewById(R.id.tv_top_title)).setText("选择联系人");
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
	}
	private void initView(){
		layoutAllSelect = (LinearLayout) findViewById(R.id.layout_all_selece);
		cbAllSelect = (CheckBox) findViewById(R.id.cb_all_select);
		lvLianxiren  = (ListView) findViewById(R.id.lv_lianxiren);
		tvSelectCount = (TextView) findViewById(R.id.tv_hudong_createtaolunzu_select_couont);
		btnCreate = (Button) findViewById(R.id.btn_hudong_createtaolunzu_create);
		mSearchListView = (ListView) findViewById(R.id.lv_hudong_createtaolunzu_search);
		mSearchListView.setVisibility(View.GONE);
		mSearchEditText = (EditText) findViewById(R.id.et_hudong_createtaolunzu_search);
		mClearSearchButton = (Button) findViewById(R.id.btn_hudong_createtaolunzu_search_clear);
	}
	private void initViewData(){
		// Creates the presenter only if setPresenter has not already supplied one.
		if(mPresenter == null){
			mPresenter = new CreateTaolunzuPresenter(this,this,HuDongLianXiRenRepository.getInstance());
		}
		mPresenter.start();
		mAdapter = new CreateTaolunzuAdapter(this, mData, type);
		lvLianxiren.setAdapter(mAdapter);
		// Starts with no data; showSearchData fills it.
		mSearchAdapter = new CreateTaolunzuAdapter(this, null, type);
		mSearchListView.setAdapter(mSearchAdapter);
	}
	private void initListener(){
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			CharSequence beforeText;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cancelling the pending task before posting a new one means only the last edit
				// inside a 500 ms window triggers showListView and filtering.
				mSearchEditText.removeCallbacks(mShowListViewRunnable);
				mShowListViewRunnable = new Runnable() {
					@Override
					public void run() {
						String queryText = mSearchEditText.getText().toString();
						showListView(queryText);
						mPresenter.filterFriend(queryText,isLxr);
					}
				};
				mSearchEditText.postDelayed(mShowListViewRunnable, 500);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeText = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mClearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, so 500 ms later showListView("")
				// restores the main list and the select-all row.
				mSearchEditText.setText("");
				mClearSearchButton.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			}
		});
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the shared selection rather than mSelectMap, so a friend picked only
				// through search also counts.
				if(IMApplication.getInstance().getIm_friends()!= null && !IMApplication.getInstance().getIm_friends().isEmpty()){
					//如果是创建群,跳转到创建群界面
					if(type.equals(CHUANGJIANQUN_TYPE)){
						Intent intent = new Intent(CreateTaolunzu_new.this, CreateTaolunzuConsummation.class);
						startActivity(intent);
					}else if(type.equals(YAOQINGREN_TYPE)){
						//邀请好友加入群
						inviteJoinQun();
					}
				}else{
					DialogUtils.showShortToast(CreateTaolunzu_new.this, "请选择成员");
				}
			}
		});
		//全选
		layoutAllSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole row toggles the checkbox, then acts on its new state.
				cbAllSelect.setChecked(!cbAllSelect.isChecked());
				if(cbAllSelect.isChecked()){
					//如果全选,保存数据
					List<IM_Friend> friends = getIMFrends(mData);
					IMApplication.getInstance().setIm_friends(friends);
					
					for (int i = 0; i < mData.size(); i++) {
						mSelectMap.put(i, true);
					}
				}else{
					List<IM_Friend> friends = new ArrayList<IM_Friend>();
					IMApplication.getInstance().setIm_friends(friends);
					//全不选
					for (int i = 0; i < mData.size(); i++) {
						mSelectMap.put(i, false);
					}
				}
				// Counts friends, not rows: checking one group row holding 3 friends adds 3.
				tvSelectCount.setText(IMApplication.getInstance().getIm_friends().size()+"人");
				mAdapter.setSelectData(mSelectMap);
			}
		});
		//搜索之后的点击监听
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Search rows are maps carrying a "friendid" key; rows without it are ignored.
				Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				if(map != null && map.get("friendid") != null){
					String friendId = map.get("friendid").toString();
					//处理数据
					mSearchSelectMap.put(position, !mSearchAdapter.getPositionSelect(position));
					mSearchAdapter.setSelectData(mSearchSelectMap);
					//如果是不选择状态,需要更新保存的数据
					if(!mSearchAdapter.getPositionSelect(position)){
						List<IM_Friend> applicationFriends = IMApplication.getInstance().getIm_friends();
						// The loop keeps the last matching index, and isRemove separates a match
						// at index 0 from no match. Example: shared [A,B], unchecking A gives
						// removeIndex 0 with isRemove true, so A is removed; an id not in the list
						// leaves 0 and false, so nothing is removed.
						int removeIndex = 0;
						boolean isRemove = false;
						for (int i = 0; i < applicationFriends.size(); i++) {
							if(applicationFriends.get(i).getFriendid().equals(friendId)){
								removeIndex = i;
								isRemove = true;
							}
						}
						if(removeIndex == 0){
							if(isRemove){
								applicationFriends.remove(removeIndex);
							}
						}else{
							applicationFriends.remove(removeIndex);
						}
						IMApplication.getInstance().setIm_friends(applicationFriends);
					}else{
						List<IM_Friend> applicationFriends = IMApplication.getInstance().getIm_friends();
						boolean isHas = false;
						for(IM_Friend friend : applicationFriends){
							if(friend.getFriendid().equals(friendId)){
								isHas = true;
							}
						}
						// Adds the friend only if absent, looking it up through
						// getIMFrends(mData), so the friend must be reachable from the main list.
						if(!isHas){
							List<IM_Friend> friends = getIMFrends(mData);
							for (IM_Friend friend : friends) {
								if(friend.getFriendid().equals(friendId)){
									applicationFriends.add(friend);
								}
							}
						}
						IMApplication.getInstance().setIm_friends(applicationFriends);
					}
					tvSelectCount.setText(IMApplication.getInstance().getIm_friends().size()+"人");
				}
			}
		});
		//联系人点击,看单个还是群
		lvLianxiren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//处理勾选状态
				cbAllSelect.setChecked(false);
				mSelectMap.put(position, !mAdapter.getPositionSelect(position));
				mAdapter.setSelectData(mSelectMap);
				//处理全局中的联系人数据
				Object object = parent.getItemAtPosition(position);
				IM_Group group = (IM_Group) object;
				// Wraps the clicked row in a one-element list so getIMFrends can expand it into
				// its friends.
				List<IM_Group> groups = new ArrayList<IM_Group>();
				groups.add(group);
				if(!mAdapter.getPositionSelect(position)){
					if(object instanceof IM_Group){
						List<IM_Friend> friends = getIMFrends(groups);
						List<IM_Friend> applicationFriends = IMApplication.getInstance().getIm_friends();
						// Unchecking drops the row's friends from the shared selection via
						// removeAll.
						applicationFriends.removeAll(friends);
						IMApplication.getInstance().setIm_friends(applicationFriends);
					}
				}else{
					if(object instanceof IM_Group){
						List<IM_Friend> friends = getIMFrends(groups);
						List<IM_Friend> applicationFriends = IMApplication.getInstance().getIm_friends();
						// Adds only friends whose friendid is not yet present, so a friend in two
						// checked groups is listed once.
						for(IM_Friend friend : friends){
							boolean isHas = false;
							for(IM_Friend selected : applicationFriends){
								if(selected.getFriendid().equals(friend.getFriendid())){
									isHas = true;
								}
							}
							if(!isHas){
								applicationFriends.add(friend);
							}
						}
						IMApplication.getInstance().setIm_friends(applicationFriends);
					}
				}
				tvSelectCount.setText(IMApplication.getInstance().getIm_friends().size()+"人");
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Empties the shared selection so the next pick starts with none.
		IMApplication.getInstance().setIm_friends(new ArrayList<IM_Friend>());
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(tvSelectCount != null){
			// Refreshes the count when returning to this screen, since another activity may have
			// changed the shared list.
			tvSelectCount.setText(IMApplication.getInstance().getIm_friends().size()+"人");
		}
	}
	@Override
	public void setPresenter(CreateTaolunzuContract.Presenter presenter) {
		mPresenter = presenter;
	}
	@Override
	public void showOrgabuzationData(List group) {
		mData = group;
		for (int i = 0; i < mData.size(); i++) {
			mSelectMap.put(i, false);
		}
		mAdapter.setSelectData(mSelectMap);
		mAdapter.setData(group);
	}
	public void inviteJoinQun(){
		ProgressExecutor<Integer> joinQun = new ProgressExecutor<Integer>(this, R.drawable.progress_bar_loading) {
			@Override
			public Integer execute() throws Exception {
				// Result is 0 after a qun invite, 1 after a discussion invite, or null when qun is
				// null or its lx is neither 0 nor 1.
				Integer result = null;
				if(qun!=null){
					// lx 0 sends a qun invite with the message bz; lx 1 sends a discussion invite
					// without it.
					short type = qun.getLx();
					String bz = "您的好友"+LoginUser.user.getUserid().toString()+"邀请您进入"+qun.getMc().toString();
					List<IM_Friend> friendList= IMApplication.getInstance().getIm_friends();
					if(type == 0){
						// Joins the friend ids with commas: [a,b,c] gives "a,b,c"; an empty
						// selection gives "".
						String fid="";
						for (int i=0;i<friendList.size();i++) {
							if(i==friendList.size()-1){
								fid += friendList.get(i).getFriendid();
							}else {
								fid += friendList.get(i).getFriendid()+",";
							}
						}
						IMManager.imAppProvider.createIMCQunService().inviteJoinQun(qun.getQid(), fid, bz);
						result = 0;
					}else if(type == 1){
						String fid="";
						for (int i=0;i<friendList.size();i++) {
							if(i==friendList.size()-1){
								fid += friendList.get(i).getFriendid();
							}else {
								fid += friendList.get(i).getFriendid()+",";
							}
						}
						IMManager.imAppProvider.createIMCQunService().inviteJoinDiscus(qun.getQid(), fid);
						result = 1;
					}
				}
				return result;
			}
			
			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				DialogUtils.showShortToast(CreateTaolunzu_new.this, "邀请失败："+ex);
			}
			
			@Override
			public void doResult(Integer result) {
				// Each branch ends by closing the screen; only results 0 and 1 refresh
				// IMQunAndDiscusCache.
				if(result != null && result==0){
					IMQunAndDiscusCache.cache.refresh();
					DialogUtils.showShortToast(CreateTaolunzu_new.this, "已邀请好友加入该群！");
					finish();
				}else if(result != null && result == 1){
					IMQunAndDiscusCache.cache.refresh();
					DialogUtils.showShortToast(CreateTaolunzu_new.this, "已邀请好友加入该讨论组！");
					finish();
				}else{
					DialogUtils.showShortToast(CreateTaolunzu_new.this, "邀请失败");
					finish();
				}
			}
		};
		joinQun.start();
	}
	@Override
	public void showToastMsg(String msg) {
		DialogUtils.showShortToast(this, msg);
	}
	
	@Override
	public void showSearchData(List<Map<String, Object>> list) {
		// Shows the new results, then rebuilds their checked flags from the shared selection.
		mSearchAdapter.setData(list);
		//首先重置状态
		for (int i = 0; i < list.size(); i++) {
			mSearchSelectMap.put(i, false);
		}
		//匹配保存列表中的选中状态
		List<IM_Friend> friends = IMApplication.getInstance().getIm_friends();
		for(IM_Friend friend : friends){
			for( int i = 0; i< list.size();i++){
				// Marks each result row whose friendid is already in the shared selection, so
				// checks survive a new search.
				String friendId = list.get(i).get("friendid").toString();
				if(friendId.equals(friend.getFriendid())){
					mSearchSelectMap.put(i, true);
				}
			}
		}
		mSearchAdapter.setSelectData(mSearchSelectMap);
	}
	/**
	 * 将联系人列表转化为需要的数据格式
	 * @param data
	 */
	public static List<IM_Friend> getIMFrends(List data){
		List<IM_Friend> imfriends = new ArrayList<IM_Friend>();
		if(data!=null&&!data.isEmpty()){
			for(Object o: data){
				if(o instanceof IM_Group){
					if(((IM_Group)o).getUserid()!=null&&!(((IM_Group)o).getUserid().isEmpty())){
						IM_Friend listFriend = (IM_Friend)o;
						listFriend.setUserid(LoginUser.getUserid());
						imfriends.add(listFriend);
					}else if(((IM_Group)o).getGroups()!=null && !(((IM_Group)o).getGroups().isEmpty())){
						imfriends.addAll(getIMFrends(((IM_Group)o).getGroups()));
					}else{
						List<IM_Friend> listFriends = ((IM_Group)o).getFriends();
						for(IM_Friend listFriend: listFriends){
							listFriend.setUserid(LoginUser.getUserid());
							imfriends.add(listFriend);
						}
					}
				}else{
					IM_Friend listFriend = (IM_Friend)o;
					listFriend.setUserid(LoginUser.getUserid());
					imfriends.add(listFriend);
				}
			}
		}
		return imfriends;
	}
}
