/*
 * Shows one contact group's children and lets the user search that group's friends. The group and
 * optional forwarding extras arrive in the launching Intent. The list shows the group's subgroups
 * when the group has a user id, otherwise its friends. Typing in the search box schedules a search
 * 500 ms after the last change, which switches to a result list of friend maps built by search.
 * Tapping a subgroup opens another instance of this activity for it, and tapping a friend opens
 * ChatActivity; the forwarding extras are passed along only when position equals ChatActivity.POS.
 */
package com.dortavo.yxx.android.hudong.lianxiren;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackReceiveActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;

import eb.android.view.DefaultProgressDialog;
import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人 目录子列表显示
 *
 */
public class HuDongLianXiRenChildActivity extends SwipeBackReceiveActivity {
	private HuDongLianXiRenOrgabuzationAdapter mOrgabuzationAdapter;
	protected ListView lvOrgabuzation;
	
	/** 搜索框  */
	private EditText mSearchEditText;
	/** 清除搜索按钮 */
	private Button mClearSearchButton;
	/** 搜索结果列表 */
	protected ListView mSearchListView;
	/** 搜索布局 */
	private LinearLayout layoutSearch;
	protected String mTempQuryText = null;
    private IM_Group mGroup;//爷群
  //分享图片跳转用
  	protected String mForwardPath;
  	protected String mType;
  	protected String mFileName;
    private String parentName;
    //添加聊天记录跳转用
  	protected int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_lianxiren_child);
		initData();
		initTitle();
		initView();
		initListener();
		IMApplication.getInstance().lianXiRenActivity.add(this);
	}

	
	/**
	 * The launching Intent must carry extras with an "IM_Group", since initView and search call
	 * methods on mGroup. Absent forwarding strings stay null, and position defaults to 0.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		mGroup = (IM_Group)bundle.get("IM_Group");
		mPosition = bundle.getInt("position");
		mForwardPath = bundle.getString("forwardPath");
		mType = bundle.getString("type");
		mFileName = bundle.getString("fileName");
	}


	/**
	 * 初始化 标题
	 */
	private void initTitle() {
		//返回
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//OK
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_top_title)).setText((mGroup!=null)?(mGroup.getZm()):(""));
	}

	
	
	private void initView() {
		
		layoutSearch = (LinearLayout) findViewById(R.id.ll_hudong_lianxiren_search);
		layoutSearch.setVisibility(View.VISIBLE);
		
		mSearchListView = (ListView) findViewById(R.id.lv_hudong_lianxiren_search);
		mSearchListView.setVisibility(View.GONE);
		
		mSearchEditText = (EditText) findViewById(R.id.et_hudong_lianxiren_search);
		mClearSearchButton = (Button) findViewById(R.id.btn_hudong_lianxiren_search_clear);
		
		lvOrgabuzation = (ListView) findViewById(R.id.lv_hudong_orgabuzation);

		// A group with a non-empty user id lists its subgroups, and any other group lists its
		// friends. The same adapter class serves both, so the click handler checks each item's
		// type.
		if(mGroup.getUserid()!=null&&!mGroup.getUserid().isEmpty()){
			mOrgabuzationAdapter = new HuDongLianXiRenOrgabuzationAdapter(
				this, mGroup.getGroups());
		}else{
			mOrgabuzationAdapter = new HuDongLianXiRenOrgabuzationAdapter(
				this, mGroup.getFriends());
		}
		lvOrgabuzation.setAdapter(mOrgabuzationAdapter);
	}
	
	protected void initListener() {
		
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			CharSequence str;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Debounce: each change cancels the pending search and schedules a new one 500 ms
				// later, so typing "ab" quickly runs one search for "ab" rather than one per
				// letter.
				mSearchEditText.removeCallbacks(mShowListViewRunnable);
				mShowListViewRunnable = new Runnable() {
					@Override
					public void run() {
						String queryText = mSearchEditText.getText().toString();
						showListView(queryText);
						filterFriend(queryText);
					}
				};
				// Posting through the view runs the task on the UI thread, where showListView and
				// filterFriend may change views.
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
		// Clearing the text also fires onTextChanged, and the delayed task for the empty string
		// later shows the group list again and installs an empty result adapter.
		mClearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEditText.setText("");
				mClearSearchButton.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			}
		});
		
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Result rows are the maps built by search; a row with "friendid" is resolved
				// through IMFriendCache to open the chat.
				Map<String, Object> map = (Map<String, Object>) parent
				.getItemAtPosition(position);
				Intent intent = new Intent();
				if (map.containsKey("friendid")) {

					String friendId = map.get("friendid")
							.toString();
					IM_Friend friend = IMFriendCache.cache.getFriend(friendId);
					intent.putExtra("friend", friend);
					intent.setClass(HuDongLianXiRenChildActivity.this,
							ChatActivity.class);
					intent.putExtra("huihuatype", 0);
					
					if(mPosition==ChatActivity.POS){
		        		intent.putExtra("position", mPosition);
		        		intent.putExtra("type", mType);
		        		intent.putExtra("forwardPath", mForwardPath);
		        		intent.putExtra("fileName", mFileName);
		        	}
					//添加聊天记录
					if (mPosition != ChatActivity.POS) {
						// When not forwarding, this flag brings a ChatActivity already in the task
						// to the front instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
				}
				startActivity(intent);
			}
		});
		
			
		lvOrgabuzation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				Object object = parent.getItemAtPosition(position);
				// Subgroup rows open another level of this activity carrying that group. Any other
				// row is cast to IM_Friend and opens the chat, so the adapter must hold only these
				// two types.
				if(object instanceof IM_Group){
					intent.setClass(HuDongLianXiRenChildActivity.this, HuDongLianXiRenChildActivity.class);
					intent.putExtra("IM_Group", (IM_Group)object);
					if(mPosition==ChatActivity.POS){
		        		intent.putExtra("position", mPosition);
		        		intent.putExtra("type", mType);
		        		intent.putExtra("forwardPath", mForwardPath);
		        		intent.putExtra("fileName", mFileName);
		        	}
				}else{
					intent.setClass(HuDongLianXiRenChildActivity.this, ChatActivity.class);
					intent.putExtra("friend", (IM_Friend)object);
					intent.putExtra("huihuatype", 0);
					if(mPosition==ChatActivity.POS){
		        		intent.putExtra("position", mPosition);
		        		intent.putExtra("type", mType);
		        		intent.putExtra("forwardPath", mForwardPath);
		        		intent.putExtra("fileName", mFileName);
		        	}
					//添加聊天记录
					if (mPosition != ChatActivity.POS) {
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
				}
				startActivity(intent);
			}

		});
	
	}
	
	/**
	 * Initial debounce task; the first text change replaces it with an equivalent one.
	 */
	private Runnable mShowListViewRunnable = new Runnable() {

		@Override
		public void run() {
			String queryText = mSearchEditText.getText().toString();
			showListView(queryText);
			filterFriend(queryText);
		}
	};
	
	/**
	 * 联系人本地快速查找
	 */
	public void filterFriend(String filterText) {
		// The search runs synchronously between show and dismiss on the calling thread.
		DefaultProgressDialog dialog = new DefaultProgressDialog(this,
				R.drawable.progress_bar_loading, true);
		dialog.show();
		List<Map<String, Object>> result = search(filterText);
		HuDongLianXiRenOrgabuzationAdapter searchAdapter = new HuDongLianXiRenOrgabuzationAdapter(this, result);
		mSearchListView.setAdapter(searchAdapter);
		dialog.dismiss();
	}
	
	/**
	 * An empty key returns an empty list. The lowercased key is matched against the lowercased
	 * friend id, name, then the first-letter pinyin of the name. Each continue stops a friend being
	 * added twice from one list.
	 */
	public List<Map<String, Object>> search(String key) {
		List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();
		if (!Utils.isEmpty(key)) {
			key = key.toLowerCase();
			List<IM_Friend> vResult = new ArrayList<IM_Friend>();
			// With no subgroup list, the group's own friends from listFriend are searched.
			if(mGroup.getGroups()==null){
				List<IM_Friend> vFriend = mGroup.listFriend();
				if (vFriend != null) {
					for (IM_Friend f : vFriend) {
						if (f.getFriendid().toLowerCase().indexOf(key) >= 0) {
							vResult.add(f);
							continue;
						}
						if (f.getXm().toLowerCase().indexOf(key) >= 0) {
							vResult.add(f);
							continue;
						}
						if (ChineseWord.getFirstPinYin(f.getXm()).indexOf(key) >= 0) {
							vResult.add(f);
						}
					}
				}
			}else{
				// Only the friends of direct subgroups are searched. A friend in two subgroups
				// appears once.
				List<IM_Group> vGroup = mGroup.getGroups();
				Set<String> seenIds = new HashSet<String>();
				for(IM_Group g:vGroup){
					List<IM_Friend> vFriend = g.listFriend();
					if (vFriend != null) {
						for (IM_Friend f : vFriend) {
							// The id is recorded before matching, so a friend already checked in
							// an earlier subgroup is skipped whether or not it matched there.
							if (!seenIds.add(f.getFriendid())) {
								continue;
							}
							if (f.getFriendid().toLowerCase().indexOf(key) >= 0) {
								vResult.add(f);
								continue;
							}
							if (f.getXm().toLowerCase().indexOf(key) >= 0) {
								vResult.add(f);
								continue;
							}
							if (ChineseWord.getFirstPinYin(f.getXm()).indexOf(key) >= 0) {
								vResult.add(f);
							}
						}
					}
				}
				
			}
			if (vResult != null && !vResult.isEmpty()) {
				for (IM_Friend friend : vResult) {
					// Each match becomes a map holding friendid, zid, name and an online or
					// offline label under "ztai"; the result click handler reads "friendid".
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("friendid", friend.getFriendid());
					map.put("zid", friend.getZid());
					map.put("name", friend.getXm());
					map.put("ztai", friend.isOnline() ? "在线" : "离线");
					listInfo.add(map);
				}
			}
			
		}
		return listInfo;
	}
	/**
	 * Visibility changes only when the query moves between empty and non-empty. For example, going
	 * from "a" to "ab" just stores the text and leaves the search list showing, while going to ""
	 * restores the group list and hides the clear button.
	 */
	private void showListView(String queryText) {
		
		if(!TextUtils.isEmpty(mTempQuryText) && !TextUtils.isEmpty(queryText)){
			mTempQuryText = queryText;
			return;
		}
		
		mTempQuryText = queryText;
		if (queryText.length() > 0) {
			mClearSearchButton.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.VISIBLE);
			lvOrgabuzation.setVisibility(View.GONE);
		}else{
			mClearSearchButton.setVisibility(View.GONE);
			mSearchListView.setVisibility(View.GONE);
			lvOrgabuzation.setVisibility(View.VISIBLE);
		}
	}
}
