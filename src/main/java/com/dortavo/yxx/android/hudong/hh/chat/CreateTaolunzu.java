package com.dortavo.yxx.android.hudong.hh.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTaolunzu extends BaseActivity {

	private ListView lvGroupTaoLunZu;
	private ListView lvChildTaoLunZu;
	private ListView lvSearchContent;
	private LinearLayout llContentMenu;
	private Map<String,List<ListViewSelected>> selected;
	private boolean isMenuVisible=false;
	private CreateTaolunzuGroupAdapter groupadapter;
	private CreateTaolunzuChildAdapter childAdapter;
	private CreateTaolunzuSearchAdapter searchAdapter;
	private IM_Group group;
	/**
	 * Static so the static chip helpers can reach it; it holds the views of the activity created
	 * last.
	 */
	private static LinearLayout llTextViewContainer;
	private Button btnAllChoose,btnAllClear,btnSearchClear;
	private EditText etSearch;
	private Map<String,List<ListViewSelected>> searchSelected;
	/**
	 * Static, so it is shared by every instance and by the static chip helpers; initData resets it
	 * per launch type.
	 */
	private static List<IM_Friend> friendList;
	private View content,menu;
	private List<IM_Group> listGroup;
	private LinearLayout.LayoutParams menuParams;
	private int screenWidth;
	private short qunJrfs;
	private String mc;
	private IM_Qun qun;
	private Button ibBack;
	private Button btnOk;
	private Button btnInvalite;
	private TextView tvTitle;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chuangjian_taolunzhu);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_invitation);//加载自定义标题栏
		selected = new HashMap<String, List<ListViewSelected>>();
		initView();
		initValues();
		initData();
		initListener();
	}
	private void initValues() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		translate = new TranslateAnimation(screenWidth,screenWidth/2, 0, 0);
		translate.setDuration(1000);
		content = findViewById(R.id.taolunzu_content);
		menu = findViewById(R.id.taolunzu_menu);
		
        content.setBackgroundColor(getResources().getColor(R.color.gray));
        // The screen is split evenly: on a 1080-pixel-wide screen, content and menu are each 540.
        content.getLayoutParams().width = screenWidth/2;
		menuParams=(LinearLayout.LayoutParams) menu.getLayoutParams();//得到菜单显示内容的布局
    	menuParams.width=screenWidth/2;//设置宽
    	menuParams.leftMargin=0;//设置左边距
    	menu.setLayoutParams(menuParams);//设置菜单显示内容的布局参数
    	Animation tr = AnimationUtils.loadAnimation(this, R.anim.from_right);
    	menu.startAnimation(tr);
		//加载分组的人员数据
		List<IM_Group> vGroup= IMFriendCache.cache.sequenceValues();
		groupadapter = new CreateTaolunzuGroupAdapter(getApplicationContext(),menuParams,content,menu,screenWidth);
		listGroup=initGroupAdapter(vGroup);
        groupadapter.setvGroup(listGroup);
        groupadapter.setSelectedPosition(0);               //通过自定义适配器进行初始化
		lvGroupTaoLunZu.setAdapter(groupadapter);
		// Assumes at least one top-level group; an empty list throws here.
		group=listGroup.get(0); 
		initChildAdapter(listGroup); 	
		if(group!=null){
			childAdapter=new CreateTaolunzuChildAdapter(CreateTaolunzu.this, selected, group.getZid());
			lvChildTaoLunZu.setAdapter(childAdapter);
			   
		}
		
	}
	
	/**
	 * Keeps only groups whose getGroups() is null; a null input gives an empty list.
	 */
	private List<IM_Group> initGroupAdapter(
			List<IM_Group> vGroup) {
		List<IM_Group> finalGroup=new ArrayList<IM_Group>();
		if(vGroup!=null){
			for(IM_Group g : vGroup){
				if(g.getGroups()==null){
					finalGroup.add(g);
				}
			}
			return finalGroup;
		}
		
		
		return finalGroup;
		
	}
	
					
	/**
	 * Uses the same filter as initGroupAdapter, so every group in listGroup has an entry in
	 * selected under its zid, with entries in the same order as group.listFriend().
	 */
	private Map<String, List<ListViewSelected>> initChildAdapter(List<IM_Group> vGroup) {
		
		if(vGroup!=null){
			for (IM_Group im_Group : vGroup) {
				List<ListViewSelected> listSelected = new ArrayList<ListViewSelected>();
				if(im_Group.getGroups()==null){
					selected.put(im_Group.getZid(), createListSelected(im_Group, listSelected));
				}
			}
			
			return selected;
		}
		return null;
	}
	/**
	 * One entry per friend in list order, all unselected at start; the click handlers rely on
	 * entry i matching friend i.
	 */
	private List<ListViewSelected> createListSelected(IM_Group group,
			List<ListViewSelected> listSelected) {
		List<IM_Friend> vFriend = group.listFriend();
		for (int i = 0; i < vFriend.size(); i++) {
			ListViewSelected select = new ListViewSelected();
			IM_Friend friend =vFriend.get(i);
			select.setFriend(friend);
			select.setSelected(false);
			if(friend.isOnline()){
				select.setOnline(true);
			}else{
				select.setOnline(false);
			}
			listSelected.add(select);
		}
		return listSelected;
	}
	private TranslateAnimation translate;
	private void initView() {
		lvGroupTaoLunZu=(ListView)findViewById(R.id.lv_hudong_chuangjian_taolunzhu_grouplist);
		lvChildTaoLunZu=(ListView)findViewById(R.id.lv_hudong_chuangjian_taolunzhu_childlist);
		lvSearchContent=(ListView)this.findViewById(R.id.lv_hudong_chuangjian_taolunzhu_search);
		llContentMenu = (LinearLayout)this.findViewById(R.id.ll_hudong_chuangjian_taolunzhu_container);
		llTextViewContainer=(LinearLayout)this.findViewById(R.id.ll_textview_container);
		btnAllChoose=(Button)findViewById(R.id.btn_hudong_cjtlz_xzqb);
		btnAllClear=(Button)findViewById(R.id.btn_hudong_cjtlz_qxqx);
		btnSearchClear=(Button)findViewById(R.id.btn_hudong_chuangjian_taolunzhu_search_clear);
		ibBack=(Button)findViewById(R.id.ib_top_back);
		btnOk=(Button)findViewById(R.id.btn_top_ok);
		btnInvalite=(Button)findViewById(R.id.btn_top_invalite);
		etSearch=(EditText)findViewById(R.id.et_hudong_chuangjian_taolunzhu_search);
		tvTitle=(TextView)findViewById(R.id.tv_top_title);
	}
	
	private void initData(){
		// The "type" extra is required: "cjq" creates a group, "yqr" invites into the qun passed
		// as extra, "ftz" picks notice recipients, starting from any friendList passed in.
		String type= getIntent().getExtras().getString("type");
		if(type.equals("cjq")){
			friendList=new ArrayList<IM_Friend>();
			btnInvalite.setVisibility(View.GONE);
			btnOk.setVisibility(View.VISIBLE);
			tvTitle.setText("创建群组");
		}else if(type.equals("yqr")){
			friendList=new ArrayList<IM_Friend>();
			qun=(IM_Qun) getIntent().getExtras().get("qun");
			btnOk.setVisibility(View.GONE);
			btnInvalite.setVisibility(View.VISIBLE);
			tvTitle.setText("邀请好友");
		}else if(type.equals("ftz")){
			if(getIntent().getExtras().get("friendList")!=null){
				friendList = (List<IM_Friend>)getIntent().getExtras().get("friendList");
			}else{
				friendList=new ArrayList<IM_Friend>();
			}
			btnOk.setVisibility(View.GONE);
			btnInvalite.setVisibility(View.VISIBLE);
			btnInvalite.setText("完成");
			tvTitle.setText("通知对象");
		}
	}
	private void initListener() {
		ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断当现是否处于搜索状态
				if(etSearch.getText().toString().length()>0){
					etSearch.setText("");
					btnSearchClear.setVisibility(View.GONE);
					llContentMenu.setVisibility(View.VISIBLE);
					lvSearchContent.setVisibility(View.GONE);
					btnAllChoose.setVisibility(View.VISIBLE);
					btnAllClear.setVisibility(View.VISIBLE);
					childAdapter.notifyDataSetChanged();
				}else{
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
				 group = listGroup.get(position);
				 if(group!=null){
					    // The new adapter shares the same selected map, so choices made in other
					    // groups persist when switching.
					    childAdapter=new CreateTaolunzuChildAdapter(CreateTaolunzu.this, selected, group.getZid());
					    lvChildTaoLunZu.setAdapter(childAdapter);
					    if(isMenuVisible==false){
					      menu.setLayoutParams(menuParams);
					      content.getLayoutParams().width = screenWidth/2;
					      	Animation tr = AnimationUtils.loadAnimation(CreateTaolunzu.this, R.anim.from_right);
					      	menu.startAnimation(tr);
					    }
				 }
			}
		});
		lvChildTaoLunZu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IM_Friend friend = group.listFriend().get(position);
				// Chip, friendList and selection flag change together so the three stay in step.
				if(selected.get(group.getZid()).get(position).isSelected()==true){
					removeTextView(friend);
					selected.get(group.getZid()).get(position).setSelected(false);
				}else{
					isCreateTextView(friend,getApplicationContext(),llTextViewContainer);
					selected.get(group.getZid()).get(position).setSelected(true);
				}
				childAdapter.notifyDataSetChanged();
			}
		});
		lvSearchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Search entries are the same ListViewSelected objects held in selected, so
				// toggling one here also changes its state in the group list.
				IM_Friend friend = searchSelected.get("search").get(position).getFriend();
				if(searchSelected.get("search").get(position).isSelected()==true){
					removeTextView(friend);
					searchSelected.get("search").get(position).setSelected(false);
					// Positions in the search list and the group list differ; selected is touched
					// directly only when the same friend sits at the same index in the current
					// group.
					if(position<group.listFriend().size()&&group.listFriend().get(position)==friend){
						selected.get(group.getZid()).get(position).setSelected(false);
					}
				}else{
					isCreateTextView(friend,getApplicationContext(),llTextViewContainer);
					searchSelected.get("search").get(position).setSelected(true);
					if(position<group.listFriend().size()&&group.listFriend().get(position)==friend){
					   selected.get(group.getZid()).get(position).setSelected(true);
					}
				}
				searchAdapter.notifyDataSetChanged();
			}
		});
		//全选
		btnAllChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IM_Friend friend;
				// isCreateTextView skips friends that already have a chip, so choosing all twice
				// adds nobody twice.
				int size=selected.get(group.getZid()).size();
				for(int i = 0;i<size;i++){
					friend=group.listFriend().get(i);
					selected.get(group.getZid()).get(i).setSelected(true);
					isCreateTextView(friend,CreateTaolunzu.this,llTextViewContainer);	
				}
				childAdapter.notifyDataSetChanged();
			}
		});
		//清全选
		btnAllClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IM_Friend friend;
				int size = selected.get(group.getZid()).size();
				for(int i=0;i<size;i++){
					friend = group.listFriend().get(i);
					selected.get(group.getZid()).get(i).setSelected(false);
					removeTextView(friend);
				}
				childAdapter.notifyDataSetChanged();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(friendList!=null&&friendList.size()>0){
					View view = LayoutInflater.from(CreateTaolunzu.this).inflate(R.layout.create_qun, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(CreateTaolunzu.this);
					builder.setTitle("创建群");
					builder.setView(view);
					Button btnCreate = (Button)view.findViewById(R.id.btn_dialog_ok);
					Button btnCancel = (Button)view.findViewById(R.id.btn_dialog_cancel);
					RadioGroup rgJrfs = (RadioGroup)view.findViewById(R.id.rg_qun_jrfs);
					final RadioButton rbBxyyz = (RadioButton)view.findViewById(R.id.rb_qun_jrfs_bxyyz);
					// qunJrfs starts at 0, which matches this preselected button; the listener
					// maps the buttons to 0, 1 and 2.
					rbBxyyz.setChecked(true);
					final RadioButton rbXysh = (RadioButton)view.findViewById(R.id.rb_qun_jrfs_xysh);
					final RadioButton rbQzjr = (RadioButton)view.findViewById(R.id.rb_qun_jrfs_qzjr);
					rgJrfs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if(checkedId==rbBxyyz.getId()){
								qunJrfs = 0;
							}else if(checkedId==rbXysh.getId()){
								qunJrfs = 1;
							}else if(checkedId==rbQzjr.getId()){
								qunJrfs = 2;
							}
						}
					});
					
					final Dialog dlg = builder.create();
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
					final EditText etMc = (EditText)view.findViewById(R.id.et_create_qun_mc);
					etMc.setHint(mc);
					btnCreate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An empty name leaves mc as it was, so the group is still created; on
							// first open mc is its initial null.
							if(etMc.getText()!=null&&!"".equals(etMc.getText().toString())){
								mc = etMc.getText().toString();
								createQz();
								dlg.dismiss();
							}else{
								createQz();
								dlg.dismiss();
							}
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
				}else{
					DialogUtils.showLongToast(CreateTaolunzu.this, "请先选择成员再创建群组！");
				}
				
				
			}
		});
		
		btnInvalite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isEmpty(friendList)) {
					Toast.makeText(getBaseContext(), "请选择好友", Toast.LENGTH_SHORT).show();
				} else {
					String type = getIntent().getExtras().getString("type");
					if(type.equals("yqr")){//邀请群成员
						inviteJoinQun();
					}else if(type.equals("ftz")){ //选择发布对象用的
						
						Intent data = new Intent();
						data.putExtra("friendList", (Serializable) friendList);
						// A result code of 0 is RESULT_CANCELED, so the caller must read the
						// returned friendList from the intent data rather than rely on RESULT_OK.
						CreateTaolunzu.this.setResult(0, data);
						CreateTaolunzu.this.finish();
					}
					
				}
			}
		});

		//搜索监听框
		etSearch.addTextChangedListener(new TextWatcher() {
			// Set in beforeTextChanged, which always runs before afterTextChanged, so it is never
			// null when read there.
			CharSequence lastText;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text does not rebuild the results; afterTextChanged restores the group
				// view instead.
				if (!Utils.isEmpty(s.toString())) {
					searchSelected = search(s.toString());
					lvSearchContent.setVisibility(View.VISIBLE);
					btnAllChoose.setVisibility(View.GONE);
					btnAllClear.setVisibility(View.GONE);
					searchAdapter=new CreateTaolunzuSearchAdapter(getBaseContext(),searchSelected,"search");
					lvSearchContent.setAdapter(searchAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				lastText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text hides the group and member lists; empty text brings them back and
				// refreshes the member list, since search toggles may have changed it.
				if (lastText.length() > 0) {
					btnSearchClear.setVisibility(View.VISIBLE);
					llContentMenu.setVisibility(View.GONE);
				}else{
					btnSearchClear.setVisibility(View.GONE);
					llContentMenu.setVisibility(View.VISIBLE);
					lvSearchContent.setVisibility(View.GONE);
					btnAllChoose.setVisibility(View.VISIBLE);
					btnAllClear.setVisibility(View.VISIBLE);
					childAdapter.notifyDataSetChanged();
				}
			}
		});
		
		//搜索清空键监听
		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				btnSearchClear.setVisibility(View.GONE);
				llContentMenu.setVisibility(View.VISIBLE);
				lvSearchContent.setVisibility(View.GONE);
				btnAllChoose.setVisibility(View.VISIBLE);
				btnAllClear.setVisibility(View.VISIBLE);
				// Clearing the search also hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
					      INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					btnSearchClear.setVisibility(View.GONE);
					childAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Chips are keyed by display name (getXm), not friend id: a friend is added to friendList only
	 * when no chip with that name exists yet, so two friends sharing a name get one chip and one
	 * list entry. The lookup uses the passed layout, but createTextView always adds to the static
	 * llTextViewContainer.
	 */
	public static void isCreateTextView(IM_Friend friend, Context context,LinearLayout layout) {
		
		TextView tv = (TextView)layout.findViewWithTag(friend.getXm());
		if (tv == null) {
			createTextView(friend.getXm(), context);
			friendList.add(friend);
		}
	}
	
	public static void createTextView(String name,Context context) {
		TextView tv = new TextView(context);
		tv.setTag(name);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 5, 0);
		tv.setLayoutParams(params);
		tv.setPadding(5, 5, 5, 5);//设置内边距
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.bl));
		tv.setText(name);
		tv.setBackgroundResource(R.drawable.textview_taolunzu_mingdan_style);
		llTextViewContainer.addView(tv);
	}
	
	public static void removeTextView(IM_Friend friend) {
		
		TextView tv = (TextView)llTextViewContainer.findViewWithTag(friend.getXm());
		llTextViewContainer.removeView(tv);
		// Matches by name, the same key used for the chip tag.
		for(int i=0;i<friendList.size();i++){
			String name = friendList.get(i).getXm();
			if(name.equals(friend.getXm())){
				friendList.remove(i);
			}
		}
	}
	private void createQz() {
		ProgressExecutor<String> addQun = new ProgressExecutor<String>(this){

			@Override
			public String execute() throws Exception {
				IM_Qun qun = new IM_Qun();
				qun.setMc(mc);
		        for(IM_Friend f : friendList){
		        	IM_Qun_Member member = new IM_Qun_Member();
		        	member.setUserid(f.getFriendid());
		        	member.setXm(f.getXm());
		        	qun.addMember(member);
		        }
				return ClientFactory.createService(IMCQunService.class).addQun(qun);
			}

			@Override
			public void doResult(String t) {
				// The qun cache is refreshed before finishing so the caller sees the new group.
				IMQunAndDiscusCache.cache.refresh();
				IMQunAndDiscusCache.cache.listQun();
				CreateTaolunzu.this.finish();
			}
			
		};
		// Checked again because friendList can change between opening the dialog and pressing
		// create.
		if(friendList!=null&&friendList.size()>0){
			addQun.start();
		}else {
			DialogUtils.showShortToast(this, "请选择成员");
		}
		
	}
	public void inviteJoinQun(){
		final ProgressExecutor<Integer> joinQun = new ProgressExecutor<Integer>(this){

			@Override
			public Integer execute() throws Exception {
				Log.i("TAG", "qun.getLx()="+qun.getLx());
				short type=qun.getLx();
				Log.i("TAG", "MyLoginUser.getUserid()="+MyLoginUser.getUserid());
				Log.i("TAG", "qun.getQms()="+qun.getQms());
				String bz="您的好友"+MyLoginUser.getUserid().toString()+"邀请您进入"+qun.getMc().toString();
				Log.i("TAG", "bz="+bz);
				// Lx 0 invites into a group and Lx 1 into a discussion group; any other value
				// returns null.
				if(type==0){//邀请好友加入群
					String fid = "";
					// Ids are joined with commas and no trailing comma: friends a, b and c give
					// "a,b,c".
					for (int i = 0;  i < friendList.size(); i++) {
						if (i == friendList.size() - 1) {
							fid += friendList.get(i).getFriendid();
						} else {
							fid += friendList.get(i).getFriendid() + ",";
						}
					}
					IMManager.imAppProvider.createIMCQunService().inviteJoinQun(qun.getQid(), fid, bz);
					return 0;
				}else if(type==1){//邀请好友加入讨论组
					String fid = "";
					for (int i = 0;  i < friendList.size(); i++) {
						if (i == friendList.size() - 1) {
							fid += friendList.get(i).getFriendid();
						} else {
							fid += friendList.get(i).getFriendid() + ",";
						}
					}
					IMManager.imAppProvider.createIMCQunService().inviteJoinDiscus(qun.getQid(), fid);
					return 1;
				}
				
				return null;
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				DialogUtils.showShortToast(CreateTaolunzu.this, "邀请失败："+ex);
			}

			@Override
			public void doResult(Integer t) {
				// 0 and 1 are the values returned by execute for the two invite kinds.
				if(t==0){
					IMQunAndDiscusCache.cache.refresh();
					DialogUtils.showShortToast(CreateTaolunzu.this, "已邀请好友加入该群！");
					CreateTaolunzu.this.finish();
				}else if(t==1){
					IMQunAndDiscusCache.cache.refresh();
					DialogUtils.showShortToast(CreateTaolunzu.this, "已邀请好友加入该讨论组！");
					CreateTaolunzu.this.finish();
				}else{
					DialogUtils.showShortToast(CreateTaolunzu.this, "邀请失败");
					CreateTaolunzu.this.finish();
				}
			}
			
		};
		joinQun.start();
		
	}
	/*
	 * 搜索方法    返回值 Map<String, List<ListViewSelected>>
	 */
	@SuppressLint("DefaultLocale")
	public Map<String, List<ListViewSelected>> search(String key) {
		// Returns a map with the single key "search". If no group has members, that key is never
		// put, so callers reading "search" get null.
		Map<String, List<ListViewSelected>> vResult = new HashMap<String, List<ListViewSelected>>();
		List<ListViewSelected> listSelected = new ArrayList<ListViewSelected>();
		if (key== null || "".equals(key)) {
			return vResult;
		}
		// Only the key is lowercased; friend id and name are compared as stored. A match on id,
		// name or first-letter pinyin adds the entry once, checked in that order.
		key = key.toLowerCase();
		for (IM_Group g : listGroup) {
			List<ListViewSelected> listSelect = selected.get(g.getZid());
			for (int i = 0; i < listSelect.size(); i++) {
				ListViewSelected select = listSelect.get(i);
				if (select.getFriend().getFriendid().indexOf(key) >= 0) {
					listSelected.add(select);
				} else if (select.getFriend().getXm().indexOf(key) >= 0) {
					listSelected.add(select);
				} else if (ChineseWord.getFirstPinYin(select.getFriend().getXm())
						.indexOf(key) >= 0) {
					listSelected.add(select);
				}
				vResult.put("search", listSelected);
			}
		}
		return vResult;
	}

}
