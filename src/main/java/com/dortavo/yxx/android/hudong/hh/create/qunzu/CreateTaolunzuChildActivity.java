/*
 * Lets the user pick contacts from one IM_Group, keeping the picked friends in a list shared
 * through IMApplication. onCreate reads the group from the launching intent, builds the main list
 * with a selection map keyed by position, and then wires the listeners. Text in the search box is
 * debounced by 500 ms, after which search and filterFriend fill a second list whose rows start
 * checked if their friend is already shared. Toggling a row in either list updates the selection
 * maps and the shared list, and the header count is then re-read from that list's size. The create
 * button is shown only for type "cjq" and opens CreateTaolunzuConsummation once at least one
 * friend is picked.
 */
package com.dortavo.yxx.android.hudong.hh.create.qunzu;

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

import com.android.controls.view.swipebackactivity.SwipeBackReceiveActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.android.application.IMApplication;

import eb.android.DialogUtils;
import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateTaolunzuChildActivity extends SwipeBackReceiveActivity {
	private ListView mSearchListView;
	private CreateTaolunzuAdapter mSearchAdapter;
	private EditText mSearchEditText;
	private CheckBox cbAllSelect;
	/**
	 * Selection state of the search result rows, keyed by row position; filterFriend resets it for
	 * each new result set and the search click handler flips single entries.
	 */
	private Map<Integer, Boolean> mSearchSelectMap = new HashMap<Integer, Boolean>();
	/**
	 * Last query seen by showListView, which uses it to act only when the box switches between
	 * empty and non-empty.
	 */
	private String mTempQuryText = null;
	private ListView lvLianxiren;
	/**
	 * Selection state of the main list, keyed by index in mData; this is what mAdapter draws as
	 * checked, kept apart from the shared friend list in IMApplication.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private TextView tvSelectCount;
	private LinearLayout layoutAllSelect;
	private CreateTaolunzuAdapter mAdapter ;
	private Button mClearSearchButton;
	private LinearLayout layoutSearch;
	/**
	 * Debounced search task; initListener replaces it on every text change so that removeCallbacks
	 * can cancel the run still pending.
	 */
	private Runnable mShowListViewRunnable = new Runnable() {
		public void run() {
			String queryText = mSearchEditText.getText().toString();
			showListView(queryText);
			filterFriend(queryText);
		}
	};
	/**
	 * Holds either the group's friends or its subgroups, chosen in initData; rows of the main list
	 * and keys of mSelectMap share its indices.
	 */
	private List mData;
	private IM_Group mGroup;
	/**
	 * Taken from the "isSelect" extra; when true every main-list row starts checked.
	 */
	private boolean isSelect;
	/**
	 * Taken from the "type" extra and passed to both adapters; only "cjq" makes the create button
	 * visible.
	 */
	private String type;
	private Button btnCreate;
	/**
	 * Switches between the search list and the main list. When both the stored and the new query
	 * are non-empty, the search view is already showing, so only the stored query is updated.
	 * Example: typing "a" then "ab" changes visibility once, on "a"; clearing back to "" switches
	 * to the main list again.
	 */
	private void showListView(String queryText) {
		if (!TextUtils.isEmpty(mTempQuryText) && !TextUtils.isEmpty(queryText)) {
			mTempQuryText = queryText;
			return;
		}
		mTempQuryText = queryText;
		if (queryText.length() > 0) {
			mClearSearchButton.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.VISIBLE);
			lvLianxiren.setVisibility(View.GONE);
			layoutAllSelect.setVisibility(View.GONE);
		} else {
			mClearSearchButton.setVisibility(View.GONE);
			mSearchListView.setVisibility(View.GONE);
			lvLianxiren.setVisibility(View.VISIBLE);
			layoutAllSelect.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Registers the activity with IMApplication so the ib_top_clock button's closeCreateActivity
	 * call can reach it. initData must run before initView, which sizes mSelectMap from mData, and
	 * before initListener, which reads type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createqunzu);
		IMApplication.getInstance().addCreateActivity(this);
		initData();
		initTitle();
		initView();
		initListener();
	}
	
	/**
	 * The count shows the shared list, not local state, so it is read again each time the activity
	 * returns to the foreground in case that list changed meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (tvSelectCount!=null) {
			tvSelectCount.setText(IMApplication.getInstance().getIm_friends().size()+"人");
		}
	}
	
	/**
	 * The intent must carry an IM_Group under "IM_Group". A null or empty userid makes mData the
	 * group's friends; otherwise it is the group's subgroups. getBoolean yields false when
	 * "isSelect" is absent.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		mGroup = (IM_Group) bundle.get("IM_Group");
		if (mGroup.getUserid()==null||mGroup.getUserid().isEmpty()) {
			mData = mGroup.getFriends();
		}else {
			mData = mGroup.getGroups();
		}
		isSelect=bundle.getBoolean("isSelect");
		type = getIntent().getExtras().getString("type");
	}
	
	private void initTitle() {
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.ib_top_clock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IMApplication.getInstance().closeCreateActivity();
			}
		});
		((TextView) findViewById(R.id.tv_top_title)).setText("选择联系人");
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		
	}
	/**
	 * Fills mSelectMap with one entry per row of mData, all true or all false by isSelect; only
	 * the checkboxes are set here and the shared friend list is left unchanged. The search adapter
	 * starts with null data until filterFriend supplies results.
	 */
	private void initView() {
		layoutAllSelect = (LinearLayout)findViewById(R.id.layout_all_selece);
		cbAllSelect = (CheckBox) findViewById(R.id.cb_all_select);
		tvSelectCount = (TextView) findViewById(R.id.tv_hudong_createtaolunzu_select_couont);
		tvSelectCount.setText(IMApplication.getInstance().getIm_friends().size()+"人");
		
		layoutSearch = (LinearLayout)findViewById(R.id.ll_hudong_createtaolunzu_search);
		layoutSearch.setVisibility(View.VISIBLE);
		
		mSearchListView = (ListView) findViewById(R.id.lv_hudong_createtaolunzu_search);
		mSearchListView.setVisibility(View.GONE);
		mSearchEditText = (EditText) findViewById(R.id.et_hudong_createtaolunzu_search);
		mClearSearchButton = (Button) findViewById(R.id.btn_hudong_createtaolunzu_search_clear);
		btnCreate = (Button)findViewById(R.id.btn_hudong_createtaolunzu_create);
		lvLianxiren = (ListView) findViewById(R.id.lv_lianxiren);
		if(isSelect){
			cbAllSelect.setChecked(true);
			for (int i = 0; i < mData.size(); i++) {
				mSelectMap.put(i, true);
			}
		}else{
			cbAllSelect.setChecked(false);
			for (int i = 0; i < mData.size(); i++) {
				mSelectMap.put(i, false);
			}
		}
		
		mAdapter = new CreateTaolunzuAdapter(
				CreateTaolunzuChildActivity.this, mData,type);
		mAdapter.setSelectData(mSelectMap);
		lvLianxiren.setAdapter(mAdapter);
		mSearchAdapter = new CreateTaolunzuAdapter(this, null,type);
		mSearchListView.setAdapter(mSearchAdapter);
		
		
	}
	private void initListener() {
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			CharSequence str;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke cancels the pending run and schedules a fresh one 500 ms later,
				// so typing "ab" quickly runs a single search for "ab". The runnable reads the box
				// text when it runs, not the s argument.
				mSearchEditText.removeCallbacks(mShowListViewRunnable);
				mShowListViewRunnable = new Runnable() {
					public void run() {
						String queryText = mSearchEditText.getText().toString();
						showListView(queryText);
						filterFriend(queryText);
					}
				};
				mSearchEditText.postDelayed(mShowListViewRunnable, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				str = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		mClearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the text to "" fires the watcher, whose delayed run calls
				// showListView("") and brings back the main list and the all-select row; the lines
				// below only hide the search views at once and close the keyboard.
				mSearchEditText.setText("");
				mClearSearchButton.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			}
		});
		
		// The checkbox is flipped first and its new state picks the branch. Checking replaces the
		// shared list with every friend CreateTaolunzu_new.getIMFrends derives from mData;
		// unchecking replaces it with an empty list, which also drops friends picked one by one.
		layoutAllSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbAllSelect.setChecked(!cbAllSelect.isChecked());
				if(cbAllSelect.isChecked()){
					List<IM_Friend> friends = CreateTaolunzu_new.getIMFrends(mData);
					IMApplication.getInstance().setIm_friends(friends);
					for (int i = 0; i < mData.size(); i++) {
						mSelectMap.put(i, true);
						}
				}else {
					List<IM_Friend> friends = new ArrayList<IM_Friend>();
					IMApplication.getInstance().setIm_friends(friends);
					for (int i = 0; i < mData.size(); i++) {
						mSelectMap.put(i, false);
					}
				}
				
				tvSelectCount.setText(IMApplication.getInstance().getIm_friends().size()+"人");
				mAdapter.setSelectData(mSelectMap);
			}
		});
		if(type.equals("cjq")){
			btnCreate.setVisibility(View.VISIBLE);
		}else{
			btnCreate.setVisibility(View.GONE);
		}
		btnCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null shared list and an empty one both stop here with a toast asking the user
				// to pick members.
				if(IMApplication.getInstance().getIm_friends()==null||IMApplication.getInstance().getIm_friends().isEmpty()){
					DialogUtils.showShortToast(CreateTaolunzuChildActivity.this, "请选择成员");
				}else{
					Intent intent = new Intent(CreateTaolunzuChildActivity.this, CreateTaolunzuConsummation.class);
					startActivity(intent);
					
				}
			}
		});
		// The row's map supplies the friend id. The row's selection is flipped, and every
		// IM_Friend in mData with that id gets the same state in mSelectMap, so the main list
		// shows the same choice; group rows in mData never match here.
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);

				if (map != null && map.get("friendid") != null) {
					String friendId = map.get("friendid").toString();
					boolean select = false;
					if (!mSearchAdapter.getPositionSelect(position)) {
						select = true;
						
					}else {
						select = false;
					}
					mSearchSelectMap.put(position, select);
					mSearchAdapter.setSelectData(mSearchSelectMap);
					for (int i = 0 ; i< mData.size() ; i++) {
						Object object = mData.get(i);
						if (object instanceof IM_Friend) {
							IM_Friend friend = (IM_Friend)object;
							if (friend.getFriendid().equals(friendId)) {
								mSelectMap.put(i, select);
							}
						}
					}
					mAdapter.setSelectData(mSelectMap);
					// The adapter is asked again after setSelectData, so this follows the new
					// state: unselected removes the friend from the shared list, selected adds it.
					if (!mSearchAdapter.getPositionSelect(position)) {
						List<IM_Friend> applicationFriends= IMApplication.getInstance().getIm_friends();
						boolean isRemove = false;
						int removeIndex = 0;
						for (int i = 0 ;i < applicationFriends.size(); i++) {
							if (applicationFriends.get(i).getFriendid().equals(friendId)) {
								isRemove  =true;
								removeIndex = i;
							}
					}
						// removeIndex stays 0 when no entry matches, so isRemove tells "found at index 0"
						// apart from "not found". When the id occurs more than once, removeIndex holds
						// the last match and only that entry is removed.
						if (removeIndex==0) {
							if (isRemove) {
								applicationFriends.remove(removeIndex);
							}
						}else {
							
							applicationFriends.remove(removeIndex);
						}
						IMApplication.getInstance().setIm_friends(applicationFriends);
						
					}else {
						List<IM_Friend> applicationFriends= IMApplication.getInstance().getIm_friends();
						boolean isHas = false;
						for (int i = 0 ; i< applicationFriends.size(); i++) {
							if (applicationFriends.get(i).getFriendid().equals(friendId)) {
								isHas = true;
							}
						}
						// Adds only when the id is not yet shared; the friend object comes from
						// the list getIMFrends derives from mData, and every entry there carrying
						// that id is added.
						if (!isHas) {
							List<IM_Friend> friends = CreateTaolunzu_new.getIMFrends(mData);
							for (IM_Friend friend :friends) {
								if (friend.getFriendid().equals(friendId)) {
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
		// Clears the all-select box, flips the row in mSelectMap, then reads the new state back
		// from mAdapter to decide whether the row's friends leave or join the shared list.
		lvLianxiren.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//取消全选的状态
				cbAllSelect.setChecked(false);
				mSelectMap.put(position, !mAdapter.getPositionSelect(position));
				mAdapter.setSelectData(mSelectMap);
				Object object = parent
						.getItemAtPosition(position);
				if (object instanceof IM_Group) {
					IM_Group group = (IM_Group) object;
					List<IM_Group> groups = new ArrayList<IM_Group>();
					groups.add(group);
					// A deselected group removes its friends with removeAll, which matches by
					// IM_Friend.equals, whereas selecting below matches by friend id.
					if (!mAdapter.getPositionSelect(position)) {
						if(object instanceof IM_Group){
							List<IM_Friend> friends = CreateTaolunzu_new.getIMFrends(groups);
							List<IM_Friend> applicationFriends= IMApplication.getInstance().getIm_friends();
							applicationFriends.removeAll(friends);
							IMApplication.getInstance().setIm_friends(applicationFriends);
						}
					} else {
						// Example: a group holding A and B, with A already shared, adds only B, so
						// the count goes from 1 to 2.
						if(object instanceof IM_Group){
							List<IM_Friend> friends = CreateTaolunzu_new.getIMFrends(groups);
							List<IM_Friend> applicationFriends= IMApplication.getInstance().getIm_friends();
							for (IM_Friend friend : friends) {
								boolean isHas = false;
								for (IM_Friend friendi : applicationFriends) {
									if (friendi.getFriendid().equals(friend.getFriendid())) {
										isHas = true;
									}
								}
								if (!isHas) {
									applicationFriends.add(friend);
								}
							}
							IMApplication.getInstance().setIm_friends(applicationFriends);
						}
					}
				} else {
					// Any row that is not an IM_Group is cast to IM_Friend in this branch.
					if (!mAdapter.getPositionSelect(position)) {
						List<IM_Friend> applicationFriends= IMApplication.getInstance().getIm_friends();
						boolean isRemove = false;
						int removeIndex = 0;
						for (int i = 0 ;i < applicationFriends.size(); i++) {
							if (applicationFriends.get(i).getFriendid().equals(((IM_Friend)object).getFriendid())) {
								isRemove  =true;
								removeIndex = i;
							}
						}
						// removeIndex stays 0 when no entry matches, so isRemove tells "found at index 0"
						// apart from "not found". Only the last matching entry is removed.
						if(removeIndex==0 ){
							if(isRemove){
								applicationFriends.remove(removeIndex);
							}
						}else{
							
							applicationFriends.remove(removeIndex);
						}
						IMApplication.getInstance().setIm_friends(applicationFriends);
					} else{
						List<IM_Friend> applicationFriends= IMApplication.getInstance().getIm_friends();
						boolean isHas = false;
						for (IM_Friend friendi : applicationFriends) {
							if (friendi.getFriendid().equals(((IM_Friend)object).getFriendid())) {
								isHas = true;
							}
						}
						if (!isHas) {
							applicationFriends.add((IM_Friend)object);
						}
						IMApplication.getInstance().setIm_friends(applicationFriends);
					}
				}
				tvSelectCount.setText(IMApplication.getInstance().getIm_friends().size()+"人");
			}
		});
	}
	
	/**
	 * Shows the search results and checks each row whose friend id is already in the shared list.
	 * Every result row is first set false so that a row checked at the same position for an
	 * earlier query does not stay checked; the nested loop makes shared-friends × results
	 * comparisons.
	 */
	public void filterFriend(String filterText) {
		List<Map<String, Object>> result = search(filterText);
		mSearchAdapter.setData(result);
		for (int i = 0; i < result.size(); i++) {
			mSearchSelectMap.put(i, false);
		}
		List<IM_Friend> friends = IMApplication.getInstance().getIm_friends();
		for (IM_Friend friend : friends) {
			for (int i = 0; i < result.size(); i++) {
				String friendId = result.get(i).get("friendid")
						.toString();
				if (friendId.equals(friend.getFriendid())) {
					mSearchSelectMap.put(i, true);
				}
			}
		}
		mSearchAdapter.setSelectData(mSearchSelectMap);
	}
	
	
	/**
	 * An empty key returns an empty list. The key is lower-cased and matched as a substring
	 * against the friend id, the name, and the first-letter pinyin of the name. continue keeps a
	 * friend from being added twice, also when several groups list them.
	 */
	public List<Map<String, Object>> search(String key) {
		List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();
		if (!Utils.isEmpty(key)) {
			String skey = key.toLowerCase();
			List<IM_Friend> vResult = new ArrayList<IM_Friend>();
			
			
			// The source is chosen by whether getGroups() is null, whereas initData chooses mData
			// by userid; with no subgroups only the group's own listFriend() is searched.
			if (mGroup.getGroups() == null) {
				// 查找好友
				List<IM_Friend> vFriend = mGroup.listFriend();
				if (vFriend != null) {
					for (IM_Friend f : vFriend) {
						if (f.getFriendid().toLowerCase().indexOf(skey) >= 0) {
							vResult.add(f);
							continue;
						}
						if (f.getXm().toLowerCase().indexOf(skey) >= 0) {
							vResult.add(f);
							continue;
						}
						if (ChineseWord.getFirstPinYin(f.getXm()).indexOf(skey) >= 0) {
							vResult.add(f);
							continue;
						}
					}
				}
			} else {
				// 获取分组
				List<IM_Group> vGroup = mGroup.getGroups();
				Set<String> seenIds = new HashSet<String>();
				for (IM_Group g : vGroup) {
					// 查找好友
					List<IM_Friend> vFriend = g.listFriend();
					if (vFriend != null) {
						for (IM_Friend f : vFriend) {
							// seenIds.add returns false for an id already met in an earlier group,
							// so each friend is tested once, at its first occurrence, whether or
							// not it matched there.
							if (!seenIds.add(f.getFriendid())) {
								continue;
							}
							if (f.getFriendid().toLowerCase().indexOf(skey) >= 0) {
								vResult.add(f);
								continue;
							}
							if (f.getXm().toLowerCase().indexOf(skey) >= 0) {
								vResult.add(f);
								continue;
							}
							if (ChineseWord.getFirstPinYin(f.getXm()).indexOf(skey) >= 0) {
								vResult.add(f);
								continue;
							}
						}
					}
				}
			}

			// Each match becomes a map with keys friendid, zid, name and ztai; filterFriend and
			// the search click handler read friendid from it.
			if (vResult != null && !vResult.isEmpty()) {
				Map<String, Object> map = null;
				for (IM_Friend f : vResult) {
					map = new HashMap<String, Object>();
					map.put("friendid", f.getFriendid());
					map.put("zid", f.getZid());
					map.put("name", f.getXm());
					// ztai holds 在线 when isOnline() is true, otherwise 离线.
					map.put("ztai", f.isOnline() ? "在线" : "离线");
					listInfo.add(map);
				}
			}
		}
		return listInfo;
	}
}
