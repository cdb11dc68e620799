/*
 * Lets a teacher choose which of their classes in the current period receive a notice, and returns
 * that choice to the calling screen. initData groups the teacher's classes by njh into titles and
 * ttBjDatas and builds checkMap, the check state of each class per group. The view setup, adapters
 * and listeners all use these, so they run only after initData and only when the teacher has at
 * least one class. The left list picks a group, the right list toggles classes in it, two buttons
 * check or clear the whole group, and the finish button returns the checked classes with result
 * code JSFTZ.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.znpc.userParam.shared.model.TTeacher;

import eb.android.DialogUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.LoginUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class JsFtzActivity extends BaseActivity
{

	/**
	 * Result code passed to setResult when the selection is returned.
	 */
	public static int JSFTZ = 10;

	private List<TTeachBjSet> ttBjs;

	/**
	 * Group i here matches titles[i] and checkMap key i.
	 */
	private List<List<TTeachBjSet>> ttBjDatas;

	private Button btnInvalite;
	private Button btnOk;

	private Button btnAllselect;

	private Button btnCancel;

	private Button ibBack;

	private TextView tvTitle;

	private LinearLayout.LayoutParams menuParams;

	private JsFtzGroupAdapter adapter;

	private JsFtzChildAdapter childAdapter;

	private View content;

	private View menu;

	private PullToRefreshListView lvGroupTongZhi;

	private ListView lvChildTongZhi;

	private TranslateAnimation translate;

	private String[] titles;

	private RelativeLayout relative;

	/**
	 * Index of the group the child list acts on; it starts at 0, matching the initial selection of
	 * both adapters, so toggles made before any group click apply to group 0.
	 */
	private int groupPosition;

	private int screenWidth;

	private boolean isShowDel;

	/**
	 * The outer key is the group index and the inner key is a position in that group's list;
	 * initData sets every entry to false.
	 */
	private HashMap<Integer, Map<Integer, Boolean>> checkMap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jyj_fatongzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		ibBack = (Button) findViewById(R.id.ib_top_back);
		ibBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnInvalite = (Button) findViewById(R.id.btn_top_invalite);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);

		btnOk.setVisibility(View.GONE);

		btnInvalite.setVisibility(View.VISIBLE);
		btnInvalite.setText("完成");

		tvTitle.setText("通知对象");
		// initData runs before any view is bound because initViewData and the listeners depend on
		// its titles, groups and checkMap.
		ttBjs = initData();
		if (ttBjs != null && ttBjs.size() > 0)
		{
			initView();
			initValues();
			initViewData();
			initListener();
		}
		else
		{
			// With no classes, only the top bar is set up, and a message is shown.
			DialogUtils.showLongToast(this, "该教师本学期没有担任班级");
		}
	}

	public void initView()
	{
		lvGroupTongZhi = (PullToRefreshListView) findViewById(R.id.lv_hudong_tongzhi_grouplist);
		lvChildTongZhi = (ListView) findViewById(R.id.lv_hudong_tongzhi_childlist);
		relative = (RelativeLayout) findViewById(R.id.relative);
		btnCancel = (Button) findViewById(R.id.cancle);
		btnAllselect = (Button) findViewById(R.id.allselect);
	}

	private void initValues()
	{
		WindowManager window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();
		translate = new TranslateAnimation(screenWidth, screenWidth / 4, 0f, 0f);
		translate.setDuration(1000);

		content = findViewById(R.id.tongzhi_content);
		menu = findViewById(R.id.tongzhi_menu);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		menuParams.width = screenWidth / 4;
		menuParams.leftMargin = 0;
		menu.setLayoutParams(menuParams);
		// The same params object first gets a quarter width, which is then overwritten: the menu
		// ends at screenWidth minus a quarter and the content at a quarter, so a 1080-pixel screen
		// gives content 270 and menu 810.
		menu.getLayoutParams().width = screenWidth - screenWidth / 4;

		Animation tr = AnimationUtils.loadAnimation(this, R.anim.from_right);
		menu.startAnimation(tr);

		content.getLayoutParams().width = screenWidth / 4;
		content.setBackgroundColor(getResources().getColor(R.color.gray_e6));

	}

	public List<TTeachBjSet> initData()
	{
		checkMap = new HashMap<Integer, Map<Integer, Boolean>>();
		isShowDel = true;
		ttBjDatas = new ArrayList<List<TTeachBjSet>>();
		TTeacher teacherUser = LoginUser.getTeacher();
		short xdh = XdcodeCache.cache.getCurrentXd().getXdh();
		// Needs a cached current period; getBj supplies the teacher's classes for it.
		List<TTeachBjSet> ttBj = teacherUser.getBj(xdh);

		Set<Short> njSet = new HashSet<Short>();
		for (TTeachBjSet bj : ttBj)
		{
			njSet.add(bj.getNjh());
		}
		// Group order follows HashSet iteration, not the numeric order of njh, and each title is
		// the njh value as text.
		Object[] nj = njSet.toArray();

		titles = new String[njSet.size()];

		for (int i = 0; i < nj.length; i++)
		{
			titles[i] = nj[i].toString();
		}

		// One list per title, each holding the entries of ttBj with that njh in the same order.
		// For example, three classes spread over two njh values give lists of two and one.
		for (int i = 0; i < titles.length; i++)
		{
			List<TTeachBjSet> njBjs = new ArrayList<TTeachBjSet>();
			for (TTeachBjSet tTeachBjSet : ttBj)
			{
				if (nj[i].equals(tTeachBjSet.getNjh()))
					njBjs.add(tTeachBjSet);
			}
			ttBjDatas.add(njBjs);
		}

		Map<Integer, Boolean> map;
		for (int i = 0; i < ttBjDatas.size(); i++)
		{
			map = new HashMap<Integer, Boolean>();
			for (int j = 0; j < ttBjDatas.get(i).size(); j++)
				map.put(j, false);
			checkMap.put(i, map);
		}

		return ttBj;
	}

	private void initViewData()
	{
		adapter = new JsFtzGroupAdapter(this, menuParams, content, menu, screenWidth, titles);
		lvGroupTongZhi.setAdapter(adapter);
		// Group 0 is selected up front, so the child list opens on the first group.
		adapter.setSelectedPosition(0);
		adapter.setFlag(0);
		adapter.notifyDataSetInvalidated();

		relative.setVisibility(View.VISIBLE);
		childAdapter = new JsFtzChildAdapter(this, adapter, ttBjDatas, 0, isShowDel, checkMap);
		lvChildTongZhi.setAdapter(childAdapter);
	}

	private void initListener()
	{
		lvGroupTongZhi.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// the pull-to-refresh list has a header row, so positions are shifted by one
				groupPosition = position - 1;
				adapter.setSelectedPosition(groupPosition);
				adapter.setFlag(0);
				adapter.notifyDataSetInvalidated();
				// The widths and the slide-in animation are reapplied each time a group is picked.
				menu.setLayoutParams(menuParams);
				content.getLayoutParams().width = screenWidth / 4;
				menu.getLayoutParams().width = screenWidth - screenWidth / 4;
				Animation tr = AnimationUtils.loadAnimation(JsFtzActivity.this, R.anim.from_right);
				menu.startAnimation(tr);
			}
		});
		lvChildTongZhi.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Unboxing relies on initData having created an entry for every position in the
				// group's list.
				boolean c = checkMap.get(groupPosition).get(Integer.valueOf(position));
				checkMap.get(groupPosition).put(Integer.valueOf(position), !c);
				childAdapter.notifyDataSetChanged();
			}
		});

		btnAllselect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Replaces the group's inner map with one marking every position checked; the
				// cancel button below does the same with false.
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				for (int j = 0; j < ttBjDatas.get(groupPosition).size(); j++)
					map.put(j, true);
				checkMap.put(groupPosition, map);
				childAdapter.notifyDataSetChanged();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				for (int j = 0; j < ttBjDatas.get(groupPosition).size(); j++)
					map.put(j, false);
				checkMap.put(groupPosition, map);
				childAdapter.notifyDataSetChanged();
			}
		});

		btnInvalite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Builds one list per group in ttBjDatas order, keeping empty lists for groups
				// with nothing checked; a class checked only in the second group gives an empty
				// first list and a one-element second list.
				List<List<OrgObject>> orgss = new ArrayList<List<OrgObject>>();
				for (int i = 0; i < ttBjDatas.size(); i++)
				{
					List<OrgObject> orgs = new ArrayList<OrgObject>();
					for (int j = 0; j < ttBjDatas.get(i).size(); j++)
					{
						if (checkMap.get(i).get(j))
						{
							TTeachBjSet ttbj = ttBjDatas.get(i).get(j);

							OrgObject orgObj = new OrgObject();
							// The school number comes from the logged-in teacher, and every other
							// field comes from the class record.
							orgObj.setXxh(LoginUser.getTeacher().getXxh());
							orgObj.setNjh(ttbj.getNjh());
							orgObj.setBjh(ttbj.getBjh());
							orgObj.setMc(ttbj.getMc());
							orgObj.setXdh(ttbj.getXdh());
							orgs.add(orgObj);
						}
					}
					orgss.add(orgs);
				}
				Intent data = new Intent();
				// The caller reads the selection under "orgs"; the cast works because the outer
				// and inner lists are ArrayLists, which are serializable.
				data.putExtra("orgs", (Serializable) orgss);
				setResult(JsFtzActivity.JSFTZ, data);
				finish();
			}
		});

	}

}
