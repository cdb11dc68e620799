/*
 * Lets the user pick notification recipients from the org objects passed in the starting intent,
 * then returns the checked ones to the caller. onCreate runs initData, initView, initValues,
 * initViewData and initListener in that order, because the adapters need the data and the views,
 * and the listeners need the adapters they replace or refresh. The left list shows group titles
 * through JyjFtzGroupAdapter, and the right list shows the chosen group's members through
 * JyjFtzChildAdapter. The activity and the child adapter share one checkMap, keyed by group index
 * and then member index, so a toggle made here shows after the next refresh.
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
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.dao.BaseRowSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class JyjFtzActivity extends BaseActivity{

	/**
	 * Result code passed to setResult by the done button, so the caller can tell this result apart
	 * from others.
	 */
	public static int JYJFTZ = 10;
	
	private ListView lvChildTongZhi;
	private PullToRefreshListView lvGroupTongZhi;
	
	private List<OrgObject> orgs;
	/**
	 * Index i here matches titles[i] and key i in checkMap; the done handler walks all three in
	 * step.
	 */
	private List<List<OrgObject>> orgsData;
	
	private JyjFtzGroupAdapter adapter;
	private JyjFtzChildAdapter childAdapter;

	private Button btnAllselect;
	private Button btnInvalite;
	
	private Button ibBack;
	private Button btnCancel;
	private Button btnOk;
	private RelativeLayout relative;
	/**
	 * Read from the "isDs" extra: 1 gives one group per org, 0 gives a single group with every
	 * org, and any other value builds no groups.
	 */
	private int isDs;
	private boolean isShowDel;
	private String[] titles;
	/**
	 * Group whose members the right list shows. It starts at 0 to match the first selection in
	 * initViewData, and the child-click, select-all and cancel handlers all act on it.
	 */
	private int groupPosition;
	private int screenWidth;
	private View content;
	private View menu;
	private LinearLayout.LayoutParams menuParams;
	private TranslateAnimation translate;
	private Map<Integer,Map<Integer,Boolean>> checkMap;
	
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set afterwards,
		// or the top-bar views looked up below would not exist.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jyj_fatongzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		ibBack = (Button) findViewById(R.id.ib_top_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnInvalite = (Button) findViewById(R.id.btn_top_invalite);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		// The OK button is hidden and the other top button serves as the done action that returns
		// the selection.
		btnOk.setVisibility(View.GONE);
		btnInvalite.setVisibility(View.VISIBLE);
		btnInvalite.setText("完成");
		tvTitle.setText("通知对象");
		initData();
		initView();
		initValues();
		initViewData();
		initListener();
	}
	
	public void initView() {
		lvGroupTongZhi = (PullToRefreshListView) findViewById(R.id.lv_hudong_tongzhi_grouplist);
		lvChildTongZhi = (ListView) findViewById(R.id.lv_hudong_tongzhi_childlist);
		
		relative = (RelativeLayout) findViewById(R.id.relative);
		
		btnCancel = (Button) findViewById(R.id.cancle);
		btnAllselect = (Button) findViewById(R.id.allselect);
		
	}
	
	private void initValues() {
		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		screenWidth = window.getDefaultDisplay().getWidth(); //获取屏幕宽度
		//动画
		translate = new TranslateAnimation(screenWidth,screenWidth/4, 0, 0);
		translate.setDuration(1000);
		//内容
		content = findViewById(R.id.tongzhi_content);
		menu = findViewById(R.id.tongzhi_menu);
		// setLayoutParams below stores this same object, so later getLayoutParams calls on menu
		// return menuParams.
		menuParams = (android.widget.LinearLayout.LayoutParams) menu.getLayoutParams();
		menuParams.width = screenWidth/4;
		menuParams.leftMargin = 0;
		menu.setLayoutParams(menuParams);
		// This overrides the quarter width set above, because it is the same params object. On a
		// 1080-pixel screen, content ends up 270 wide and menu 810.
		menu.getLayoutParams().width = screenWidth - screenWidth/4;
		Animation tr = AnimationUtils.loadAnimation(JyjFtzActivity.this, R.anim.from_right);
		menu.startAnimation(tr);
		content.getLayoutParams().width = screenWidth/4;
		content.setBackgroundColor(getResources().getColor(R.color.gray_e6));
	}
	
	
	@SuppressWarnings("unchecked")
	public void initData() {
		isShowDel = true;
		if (getIntent() != null && getIntent().getExtras() != null) {
			List<OrgObject> extraOrgs = (List<OrgObject>) getIntent().getExtras().get("orgs");
			// A missing "orgs" extra becomes an empty list, so the grouping below still runs and
			// simply builds empty groups.
			if(extraOrgs!=null){
				orgs = extraOrgs;
			}else{
				orgs = new ArrayList<OrgObject>();
			}
			orgsData = new ArrayList<List<OrgObject>>();
			checkMap = new HashMap<Integer,Map<Integer,Boolean>>();
			isDs = (Integer) getIntent().getExtras().get("isDs");
			// One group per org, holding that org alone.
			if(isDs==1){//列出组织关系列表
				titles = new String[orgs.size()];
				for(int i=0;i<orgs.size();i++){
					titles[i] = orgs.get(i).getMc();
					// The one-element sublist is copied into a new ArrayList, so each group list
					// can be handled apart from orgs.
					orgsData.add(new ArrayList<OrgObject>(orgs.subList(i, i+1)));
				}
			}else if(isDs==0){
				titles = new String[1];
				// The single group takes its title from the "sxmc" extra and holds every org in
				// its original order.
				titles[0] = getIntent().getExtras().getString("sxmc");
				for(int i=0;i<titles.length;i++){
					List<OrgObject> data = new ArrayList<OrgObject>();
					for(OrgObject orgObject : orgs){
						data.add(orgObject);
					}
					orgsData.add(data);
				}
			}
			// Every member of every group starts unchecked. The done handler reads a flag for each
			// member, so each group needs a full map.
			for(int i = 0;i<orgsData.size();i++){
				Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
				for(int j = 0;j<orgsData.get(i).size();j++){
					map.put(j, false);
				}
				checkMap.put(i, map);
			}
		}
	}
	private void initViewData(){
		adapter = new JyjFtzGroupAdapter(this,menuParams,content,menu,screenWidth,titles);
		lvGroupTongZhi.setAdapter(adapter);
		// Selects the first group and builds the child list for group 0, matching the initial
		// groupPosition.
		adapter.setSelectedPosition(0);	
		adapter.setFlag(0);
		adapter.notifyDataSetInvalidated();
		relative.setVisibility(View.VISIBLE);
		childAdapter = new JyjFtzChildAdapter(this,adapter,orgsData,0,isShowDel,checkMap);
		lvChildTongZhi.setAdapter(childAdapter);
	}

	private YXXPushMessage rowToPushMsg(BaseRowSet brs){
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId(brs.getString("id"));
		pm.setBody(brs.getString("content"));
		pm.setStatus(brs.getShort("status"));
		long readTime = brs.getLong("read_time");
		// A stored time of zero or less leaves that timestamp unset instead of creating a
		// Timestamp at the epoch.
		if(readTime>0){
			pm.setReadTime(new Timestamp(readTime));
		}
		long sj = brs.getLong("receive_time");
		if(sj>0){
			pm.setSj(new Timestamp(sj));
		}
		long push_time = brs.getLong("push_time");
		if(push_time>0){
			pm.setPushTime(new Timestamp(push_time));
		}
		return pm;
	}
	
	
	private void initListener(){
		
		lvGroupTongZhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the pull-to-refresh header occupies the first row
				groupPosition = position-1;
				adapter.setSelectedPosition(groupPosition);
				adapter.setFlag(0);
				adapter.notifyDataSetInvalidated();
				// The child adapter fixes its group index when it is built, so switching groups
				// means a new adapter.
				childAdapter = new JyjFtzChildAdapter(JyjFtzActivity.this,adapter,orgsData,groupPosition,isShowDel,checkMap);
				lvChildTongZhi.setAdapter(childAdapter);
				// Reapplies the quarter and three-quarter split and replays the slide-in each time
				// a group is picked.
				menu.setLayoutParams(menuParams);
				content.getLayoutParams().width = screenWidth/4;
				menu.getLayoutParams().width = screenWidth - screenWidth/4;
				Animation tr = AnimationUtils.loadAnimation(JyjFtzActivity.this, R.anim.from_right);
				menu.startAnimation(tr);
			}
		});
		lvChildTongZhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The child list has no header, so position indexes the current group's members
				// directly.
				boolean c = checkMap.get(groupPosition).get(position);
				checkMap.get(groupPosition).put(position, !c);
				childAdapter.notifyDataSetChanged();
			}
		});
		btnAllselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replacing the whole map sets exactly one flag per member of the current group.
				// Other groups keep their flags.
				Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
				for(int j = 0;j<orgsData.get(groupPosition).size();j++){
					map.put(j, true);
				}
				checkMap.put(groupPosition, map);
				childAdapter.notifyDataSetChanged();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
				for(int j = 0;j<orgsData.get(groupPosition).size();j++){
					map.put(j, false);
				}
				checkMap.put(groupPosition, map);
				childAdapter.notifyDataSetChanged();
			}
		});
		btnInvalite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds one list per group in group order, holding only the checked members. A
				// group with nothing checked still adds an empty list. For example, groups [A,B]
				// and [C] with only B checked give [[B],[]].
				List<List<OrgObject>> orgss = new ArrayList<List<OrgObject>>();
				for(int i = 0;i<orgsData.size();i++){
					List<OrgObject> orgs = new ArrayList<OrgObject>();
					for(int j=0;j<orgsData.get(i).size();j++){
						if(checkMap.get(i).get(j)){
							orgs.add(orgsData.get(i).get(j));
						}
					}
					orgss.add(orgs);
				}
				Intent data = new Intent();
				// ArrayList is Serializable, which lets the nested list travel as a single extra.
				data.putExtra("orgs", (Serializable) orgss);
				setResult(JYJFTZ,data);
				finish();
			}
		});
	}
}
