/*
 * Lets the user pick friends from grouped lists and returns the picks to the calling screen.
 * onCreate fills the shared selected map with one row per friend for each group that has no
 * subgroups, and the group list, the child list and the search results all read and flip those
 * rows. Each pick adds a name chip to llTextViewContainer, tagged with the friend's id, and
 * appends the friend to friendList; unpicking removes both. Typing in the search box replaces the
 * group and child lists with a result list built from the same row objects. The invite button
 * sends friendList back as the activity result.
 */
package com.dortavo.yxx.android.jiaoyan.create;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.hudong.hh.chat.CreateTaolunzuChildAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.CreateTaolunzuGroupAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.CreateTaolunzuSearchAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.ListViewSelected;

import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友
 * 
 */

public class InviteFriendActivity extends BaseActivity {

	private Button ibBack;
	private EditText etSearch;
	private ListView lvGroupTaoLunZu, lvChildTaoLunZu, lvSearchContent;
	private LinearLayout llTextViewContainer;
	private CreateTaolunzuGroupAdapter groupadapter;
	private IM_Group group;
	private CreateTaolunzuChildAdapter childAdapter;
	private CreateTaolunzuSearchAdapter searchAdapter;
	private LinearLayout llContentMenu;
	private Button btnAllChoose, btnAllClear, btnSearchClear, btnInvalite;
	private int screenWidth;
	/**
	 * Friends that currently have a chip, in the order they were picked; this is the list the
	 * invite button returns.
	 */
	private List<IM_Friend> friendList;
	/**
	 * Maps a group's zid to one row per friend of that group, in the same order as listFriend(),
	 * so a list position indexes both.
	 */
	private Map<String, List<ListViewSelected>> selected;
	/**
	 * Latest search result, with all matching rows kept under the single key "search".
	 */
	private Map<String, List<ListViewSelected>> searchSelected;
	/**
	 * Only the groups without subgroups, in the order the caller passed them; positions in the
	 * group list index into this.
	 */
	private List<IM_Group> listGroup;
	private String mc;
	private short qunJrfs;
	private View content;
	private View menu;
	private LinearLayout.LayoutParams menuParams;
	private TranslateAnimation translate;
	private boolean isMenuVisible = false;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// selected is created before initValues, which fills it; initView runs first because
		// initValues sets adapters on the list views it finds.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chuangjian_taolunzhu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_invitation);
		selected = new HashMap<String, List<ListViewSelected>>();
		initView();
		initValues();
		initData();
		initListener();
	}

	private void initValues() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Both panes get half the width, so a 1080 px wide screen gives a 540 px content pane and
		// a 540 px menu.
		screenWidth = wm.getDefaultDisplay().getWidth();
		translate = new TranslateAnimation(screenWidth, screenWidth / 2, 0, 0);
		translate.setDuration(1000);
		content = findViewById(R.id.taolunzu_content);
		menu = findViewById(R.id.taolunzu_menu);
		content.setBackgroundColor(getResources().getColor(R.color.gray));
		content.getLayoutParams().width = screenWidth / 2;
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		menuParams.width = screenWidth / 2;
		menuParams.leftMargin = 0;
		menu.setLayoutParams(menuParams);
		Animation tr = AnimationUtils.loadAnimation(this, R.anim.from_right);
		menu.startAnimation(tr);
		// The caller passes the groups as the "groupLists" extra; they are filtered to groups
		// without subgroups before anything is shown.
		@SuppressWarnings("unchecked")
		List<IM_Group> vGroup = (List<IM_Group>) this.getIntent().getExtras()
				.get("groupLists");
		groupadapter = new CreateTaolunzuGroupAdapter(getApplicationContext(),
				menuParams, content, menu, screenWidth);
		listGroup = initGroupAdapter(vGroup);
		groupadapter.setvGroup(listGroup);
		groupadapter.setSelectedPosition(0);
		lvGroupTaoLunZu.setAdapter(groupadapter);
		// The first remaining group starts out selected, both in the group adapter and as the
		// group whose friends the child list shows.
		group = listGroup.get(0);
		initChildAdapter(listGroup);
		if (group != null) {
			childAdapter = new CreateTaolunzuChildAdapter(this, selected,
					group.getZid());
			lvChildTaoLunZu.setAdapter(childAdapter);
		}
	}

	/**
	 * 初始化组别适配器
	 * 
	 * @param vGroup
	 * @return
	 */
	private List<IM_Group> initGroupAdapter(List<IM_Group> vGroup) {
		// Keeps a group only when getGroups() is null, so of three groups where one has subgroups,
		// two are kept; a null input gives an empty list.
		List<IM_Group> finalGroup = new ArrayList<IM_Group>();
		if (vGroup != null) {
			for (IM_Group g : vGroup) {
				if (g.getGroups() == null) {
					finalGroup.add(g);
				}
			}
		}
		return finalGroup;
	}

	/**
	 * 初始化子适配器
	 * 
	 * @param vGroup
	 * @return
	 */
	private Map<String, List<ListViewSelected>> initChildAdapter(
			List<IM_Group> vGroup) {
		// Uses the same filter as initGroupAdapter, so every group shown in the group list has an
		// entry in selected for the click handlers to look up by zid. A later group with a
		// duplicate zid replaces the earlier entry.
		if (vGroup != null) {
			for (IM_Group im_Group : vGroup) {
				List<ListViewSelected> listSelected = new ArrayList<ListViewSelected>();
				if (im_Group.getGroups() == null) {
					selected.put(im_Group.getZid(),
							createListSelected(im_Group, listSelected));
				}
			}
			return selected;
		} else {
			return null;
		}
	}

	/**
	 * 创建listSelected
	 * 
	 * @param im_Group
	 * @param listSelected
	 * @return
	 */
	private List<ListViewSelected> createListSelected(IM_Group im_Group,
			List<ListViewSelected> listSelected) {
		// Rows are added in listFriend() order, all unselected, with the online flag copied from
		// the friend.
		List<IM_Friend> vFriend = im_Group.listFriend();
		for (int i = 0; i < vFriend.size(); i++) {
			ListViewSelected select = new ListViewSelected();
			IM_Friend friend = vFriend.get(i);
			select.setFriend(friend);
			select.setSelected(false);
			if (friend.isOnline()) {
				select.setOnline(true);
			} else {
				select.setOnline(false);
			}
			listSelected.add(select);
		}
		return listSelected;
	}

	/**
	 * 初始化界面显示数据
	 */
	private void initView() {
		lvGroupTaoLunZu = (ListView) findViewById(R.id.lv_hudong_chuangjian_taolunzhu_grouplist);
		lvChildTaoLunZu = (ListView) findViewById(R.id.lv_hudong_chuangjian_taolunzhu_childlist);
		lvSearchContent = (ListView) findViewById(R.id.lv_hudong_chuangjian_taolunzhu_search);
		llContentMenu = (LinearLayout) findViewById(R.id.ll_hudong_chuangjian_taolunzhu_container);
		llTextViewContainer = (LinearLayout) findViewById(R.id.ll_textview_container);
		btnAllChoose = (Button) findViewById(R.id.btn_hudong_cjtlz_xzqb);
		btnAllClear = (Button) findViewById(R.id.btn_hudong_cjtlz_qxqx);
		btnSearchClear = (Button) findViewById(R.id.btn_hudong_chuangjian_taolunzhu_search_clear);
		ibBack = (Button) findViewById(R.id.ib_top_back);
		// The shared title bar is reused: its OK button is hidden and the invite button takes its
		// place.
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		btnInvalite = (Button) findViewById(R.id.btn_top_invalite);
		btnInvalite.setText("邀请");
		etSearch = (EditText) findViewById(R.id.et_hudong_chuangjian_taolunzhu_search);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
	}

	/**
	 * 给控件填充对应内容
	 */
	private void initData() {
		friendList = new ArrayList<IM_Friend>();
		btnInvalite.setVisibility(View.VISIBLE);
		tvTitle.setText("邀请好友");
	}

	/**
	 * 控件对应的事件监听
	 */
	private void initListener() {
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With search text present, the back button only leaves search and restores the
				// group view; otherwise it closes the screen.
				if (etSearch.getText().toString().length() > 0) {
					etSearch.setText("");
					btnSearchClear.setVisibility(View.GONE);
					llContentMenu.setVisibility(View.VISIBLE);
					lvSearchContent.setVisibility(View.GONE);
					btnAllChoose.setVisibility(View.VISIBLE);
					btnAllClear.setVisibility(View.VISIBLE);

					childAdapter.notifyDataSetChanged();
				} else {
					onBackPressed();
				}
			}
		});

		lvGroupTaoLunZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				groupadapter.setSelectedPosition(position);
				groupadapter.setFlag(0);
				groupadapter.notifyDataSetInvalidated();

				// A new child adapter is built for the clicked group, and its rows come from
				// selected, so picks made earlier in other groups persist.
				group = listGroup.get(position);
				if (group != null) {
					childAdapter = new CreateTaolunzuChildAdapter(
							InviteFriendActivity.this, selected,
							group.getZid());
					lvChildTaoLunZu.setAdapter(childAdapter);
					// While isMenuVisible is false, the menu is laid out at half width again and
					// slides in from the right.
					if (!isMenuVisible) {
						menu.setLayoutParams(menuParams);
						content.getLayoutParams().width = screenWidth / 2;
						Animation tr = AnimationUtils.loadAnimation(
								InviteFriendActivity.this, R.anim.from_right);
						menu.startAnimation(tr);
					}
				}
			}

		});
		lvChildTaoLunZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same position indexes the group's friends and its rows in selected, because
				// createListSelected kept their order.
				IM_Friend friend = group.listFriend().get(position);
				if (selected.get(group.getZid()).get(position).isSelected()) {
					removeTextView(friend);
					selected.get(group.getZid()).get(position)
							.setSelected(false);
				} else {
					createTextViewIfAbsent(friend, getApplicationContext(),
							llTextViewContainer);
					selected.get(group.getZid()).get(position)
							.setSelected(true);
				}

				childAdapter.notifyDataSetChanged();

			}
		});
		lvSearchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Search rows are the same objects held in selected, so flipping one here also
				// flips it in its group's list.
				IM_Friend friend = searchSelected.get("search").get(position)
						.getFriend();
				if (searchSelected.get("search").get(position).isSelected()) {

					removeTextView(friend);
					searchSelected.get("search").get(position)
							.setSelected(false);
					// The current group's row is updated only when that position there holds the
					// very same friend object, compared by reference.
					if (position < group.listFriend().size()
							&& group.listFriend().get(position) == friend) {
						selected.get(group.getZid()).get(position)
								.setSelected(false);
					}
				} else {
					createTextViewIfAbsent(friend, getApplicationContext(),
							llTextViewContainer);
					searchSelected.get("search").get(position)
							.setSelected(true);
					if (position < group.listFriend().size()
							&& group.listFriend().get(position) == friend) {
						selected.get(group.getZid()).get(position)
								.setSelected(true);
					}
				}

				searchAdapter.notifyDataSetChanged();
			}

		});
		btnAllChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select all and clear all act on the current group only; chips for friends picked
				// in other groups stay.
				int size = selected.get(group.getZid()).size();
				for (int i = 0; i < size; i++) {
					IM_Friend friend = group.listFriend().get(i);
					selected.get(group.getZid()).get(i).setSelected(true);
					// createTextViewIfAbsent skips friends whose chip already exists, so pressing select
					// all twice adds nothing new.
					createTextViewIfAbsent(friend, InviteFriendActivity.this,
							llTextViewContainer);
				}
				childAdapter.notifyDataSetChanged();
			}
		});
		btnAllClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = selected.get(group.getZid()).size();
				for (int i = 0; i < size; i++) {
					IM_Friend friend = group.listFriend().get(i);
					selected.get(group.getZid()).get(i).setSelected(false);
					removeTextView(friend);
				}
				childAdapter.notifyDataSetChanged();
			}
		});

		btnInvalite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty pick list only shows a toast and keeps the screen open.
				if (Utils.isEmpty(friendList)) {
					Toast.makeText(getBaseContext(), "请选择好友",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent data = new Intent();
					// The list is sent back as a Serializable extra under "friendList", with
					// result code CreateJiaoyanActivity.INVITEFRIEND.
					data.putExtra("friendList", (Serializable) friendList);
					setResult(CreateJiaoyanActivity.INVITEFRIEND, data);
					finish();
				}
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			CharSequence textBefore;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke that leaves non-empty text reruns search and installs a fresh
				// search adapter, and hides select all and clear all while results show.
				if (!Utils.isEmpty(s.toString())) {
					searchSelected = search(s.toString());
					lvSearchContent.setVisibility(View.VISIBLE);
					btnAllChoose.setVisibility(View.GONE);
					btnAllClear.setVisibility(View.GONE);
					searchAdapter = new CreateTaolunzuSearchAdapter(
							getBaseContext(), searchSelected, "search");
					lvSearchContent.setAdapter(searchAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textBefore = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// textBefore is the text as it was before this edit, captured in beforeTextChanged.
				if (textBefore.length() > 0) {
					btnSearchClear.setVisibility(View.VISIBLE);
					llContentMenu.setVisibility(View.GONE);
				} else {
					btnSearchClear.setVisibility(View.GONE);
					llContentMenu.setVisibility(View.VISIBLE);
					lvSearchContent.setVisibility(View.GONE);
					btnAllChoose.setVisibility(View.VISIBLE);
					btnAllClear.setVisibility(View.VISIBLE);
					childAdapter.notifyDataSetChanged();
				}
			}
		});
		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the text watcher; the visibility changes are then
				// set directly here as well, and the soft keyboard is hidden.
				etSearch.setText("");
				btnSearchClear.setVisibility(View.GONE);
				llContentMenu.setVisibility(View.VISIBLE);
				lvSearchContent.setVisibility(View.GONE);
				btnAllChoose.setVisibility(View.VISIBLE);
				btnAllClear.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getBaseContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// 隐藏软键盘
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				btnSearchClear.setVisibility(View.GONE);
				childAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 创建TextView
	 * 
	 * @param friend
	 * @param context
	 * @param layout
	 */
	public void createTextViewIfAbsent(IM_Friend friend, Context context,
			LinearLayout layout) {
		TextView tv = null;
		// Chips are tagged with the friend's id, so each friend gets a chip of their own and is
		// added to friendList once.
		tv = (TextView) layout.findViewWithTag(friend.getFriendid());
		if (tv == null) {
			// createTextView tags the new chip with the name, so the tag is replaced by the friend
			// id right after it is added as the last child.
			createTextView(friend.getXm(), context);
			llTextViewContainer.getChildAt(llTextViewContainer.getChildCount() - 1)
					.setTag(friend.getFriendid());
			friendList.add(friend);
		}

	}

	/**
	 * 创建TextView
	 * 
	 * @param name
	 * @param context
	 */
	public void createTextView(String name, Context context) {
		TextView tv = new TextView(context);
		tv.setTag(name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margin and padding are in pixels; setTextSize(16) is in scaled pixels.
		params.setMargins(0, 0, 5, 0);
		tv.setLayoutParams(params);
		tv.setPadding(5, 5, 5, 5);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.bl));
		tv.setText(name);
		tv.setBackgroundResource(R.drawable.textview_taolunzu_mingdan_style);
		llTextViewContainer.addView(tv);

	}

	/**
	 * 如果LinearLayout 中存在TextView,删除
	 * 
	 * @param friend
	 */
	public void removeTextView(IM_Friend friend) {
		// The chip is found by the friend-id tag that createTextViewIfAbsent set.
		TextView tv = (TextView) llTextViewContainer.findViewWithTag(friend
				.getFriendid());
		llTextViewContainer.removeView(tv);
		// Every friend in friendList whose id equals this one is removed, matching how chips are
		// tagged by id.
		for (int i = 0; i < friendList.size(); i++) {
			String friendid = friendList.get(i).getFriendid();
			if (friendid.equals(friend.getFriendid())) {
				friendList.remove(i);
			}
		}

	}

	/**
	 * 查询联系人
	 * 
	 * @param key
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public Map<String, List<ListViewSelected>> search(String key) {
		Map<String, List<ListViewSelected>> vResult = new HashMap<String, List<ListViewSelected>>();
		List<ListViewSelected> listSelected = new ArrayList<ListViewSelected>();
		// A null or empty key returns an empty map, with no "search" entry.
		if (key == null || "".equals(key))
			return vResult;

		// The key is lowercased with the default locale.
		String skey = key.toLowerCase();

		for (IM_Group g : listGroup) {
			List<ListViewSelected> listSelect = selected.get(g.getZid());
			for (int i = 0; i < listSelect.size(); i++) {
				ListViewSelected select = listSelect.get(i);
				// The key is lowercased first and then matched against the lowercased friend id and
				// name, or the first pinyin letters of the name. The first of these that contains it adds
				// the row, so each friend appears at most once per group.
				if (select.getFriend().getFriendid().toLowerCase().indexOf(skey) >= 0) {
					listSelected.add(select);
				} else if (select.getFriend().getXm().toLowerCase().indexOf(skey) >= 0) {
					listSelected.add(select);
				} else if (ChineseWord.getFirstPinYin(select.getFriend().getXm())
						.indexOf(skey) >= 0) {
					listSelected.add(select);
				}

				// The same result list is stored under "search" on every pass, so it gathers
				// matches from all groups; if no group has any friend, the map stays empty.
				vResult.put("search", listSelected);
			}
		}
		return vResult;
	}

}
