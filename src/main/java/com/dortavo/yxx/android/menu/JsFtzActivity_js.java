/*
 * Lets the user pick notification recipients from a three-level TreeModel tree passed in the
 * "tzdxList" extra. Top-level types appear as radio buttons, the chosen type's groups fill the
 * left list, and the chosen group's children fill the right list, where taps toggle selection.
 * onCreate calls the init steps in a fixed order: initData must run before anything reads
 * tzdxList, and initValues must create the adapters before initListener uses them. The listeners
 * share and update tzdx, goup, tzdxGoupList and tzdxChildList. The confirm button returns the
 * chosen ids with result code JSFTZ and finishes.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.im.ts.model.TreeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsFtzActivity_js extends BaseActivity {
	private RadioGroup rgDxlx;
	private ListView lvGroup;
	private ListView lvChild;
	private Button btnSend;
	private RelativeLayout rlRelative;
	private LinearLayout.LayoutParams menuParams;
	private TongzhiDuixiangGroupAdapter groupadapter;
	private TongzhiDuixiangChildAdapter childAdapter;
	private List<TreeModel> tzdxList;
	private List<TreeModel> tzdxGoupList;
	private List<TreeModel> tzdxChildList;
	private TreeModel tzdx, goup, child;
	private int screenWidth;
	private View content, menu;
	private boolean isMenuVisible = false;
	private TranslateAnimation translate;
	/**
	 * Passed to setResult as the result code instead of RESULT_OK, so the caller must compare
	 * against 3.
	 */
	public static int JSFTZ = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView. The custom title layout can
		// only be installed after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_fatongzhi_js_shaixuan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		initTitle();
		initData();
		initView();
		initViewData();
		initValues();
		initListener();
	}
	private void initTitle() {
		Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsFtzActivity_js.this.onBackPressed();
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_top_title);
		title.setText("选择通知对象");
		btnSend = (Button) findViewById(R.id.btn_top_ok);
		btnSend.setText("确定");
	}
	@SuppressWarnings("unchecked")
	private void initData() {
		tzdxList = (List<TreeModel>) getIntent().getExtras().get("tzdxList");
	}
	public void initView() {
		rgDxlx = (RadioGroup) findViewById(R.id.rg_ftz_dx);
		lvGroup = (ListView) findViewById(R.id.lv_ftz_grouplist);
		lvChild = (ListView) findViewById(R.id.lv_ftz_childlist);
		rlRelative = (RelativeLayout) findViewById(R.id.relative);
		rlRelative.setVisibility(View.GONE);
	}
	private void initValues() {
		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();
		// Starts at x = screenWidth and ends at half of it over 1000 ms; with a width of 1080 that
		// is 1080 to 540.
		translate = new TranslateAnimation(screenWidth, screenWidth / 2, 0, 0);
		translate.setDuration(1000);
		content = findViewById(R.id.ftz_content);
		menu = findViewById(R.id.ftz_menu);
		content.setBackgroundColor(getResources().getColor(R.color.gray_e6));
		// Content and menu each take half the screen, e.g. 540 px each on a 1080 px display.
		content.getLayoutParams().width = screenWidth / 2;
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		menuParams.width = screenWidth / 2;
		menuParams.leftMargin = 0;
		menu.setLayoutParams(menuParams);
		Animation tr = AnimationUtils.loadAnimation(this, R.anim.from_right);
		menu.startAnimation(tr);
		// Initially shows the first type's groups. With no types, the group list is empty.
		if (tzdxList != null && !tzdxList.isEmpty()) {
			tzdx = tzdxList.get(0) ;
			tzdxGoupList = tzdx.getChildren();
		} else {
			tzdxGoupList = new ArrayList<TreeModel>();
		}
		groupadapter = new TongzhiDuixiangGroupAdapter(getApplicationContext(),
				tzdxGoupList);
		lvGroup.setAdapter(groupadapter);
		// Highlights the first group only when at least one exists.
		if(groupadapter.getCount()>0){
			groupadapter.setSelectedPosition(0);
		}
		
		// The first group's children fill the right list. This falls back to an empty list when
		// there are no groups, or when getChildren returned null.
		if (tzdxGoupList != null && !tzdxGoupList.isEmpty()) {
			tzdxChildList = tzdxGoupList.get(0).getChildren();
		} else {
			tzdxChildList = new ArrayList<TreeModel>();
		}
		childAdapter = new TongzhiDuixiangChildAdapter(JsFtzActivity_js.this,
				tzdxChildList);
		lvChild.setAdapter(childAdapter);
	}
	@SuppressLint("NewApi")
	private void initViewData(){
		// Adds one button per type, labelled with getMc. The check listener maps a checked button
		// back to its type by comparing this text, so two types with the same name resolve to the
		// first one.
		for(int i=0;i<tzdxList.size();i++){
			RadioButton rb = new RadioButton(JsFtzActivity_js.this);
			rb.setText(tzdxList.get(i).getMc());
			rb.setButtonDrawable(android.R.color.transparent);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {//16
				rb.setBackground(getResources().getDrawable(
						R.drawable.radiobutton_center_bg));
			}else {
				rb.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radiobutton_center_bg));
			}
			rb.setPadding(60, 30, 60, 30);
			
			// The null button drawable removes the radio circle, so only the background drawable
			// shows the checked state.
			rb.setButtonDrawable(null);
			rgDxlx.addView(rb);
		}
		// This runs before initListener attaches the check listener, so checking the first button
		// fires no callback; the initial lists come from initValues instead.
		if (tzdxList != null && !tzdxList.isEmpty()) {
			((RadioButton) rgDxlx.getChildAt(0)).setChecked(true);
		}
	}
	private void initListener() {
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gathers every selected leaf in every type and group, not only those on screen,
				// because selection flags live on the shared TreeModel objects.
				List<TreeModel> sendChilds = new ArrayList<TreeModel>();
				for(TreeModel tzdx : tzdxList){
					List<TreeModel> gbs = tzdx.getChildren();
					if(gbs != null){
						for(TreeModel gb : gbs){
							List<TreeModel> cbs = gb.getChildren();
							if(cbs != null){
								for(TreeModel cb : cbs){
									if(cb.isSelected()){
										sendChilds.add(cb);
									}
								}
							}
						}
					}
				}
				String jsids = "";
				List<TreeModel> tzdxchildbeanList = new ArrayList<TreeModel>();
				// Both beans are captured before the fallback below may assign goup. The returned
				// group bean is therefore the one chosen by a tap or a type switch, and may be
				// null.
				TreeModel tzdxbean = tzdx;
				TreeModel tzdxgroupbean = goup;
				// When no leaf is selected, jsids falls back to the current group's id. Without a
				// current group it uses the type's first group, or the type's own id when the type
				// has no groups.
				if(sendChilds.isEmpty()){
					if(goup == null){
						if(tzdx.getChildren() == null || tzdx.getChildren().isEmpty()){
							jsids = tzdx.getId();
						}else{
							goup = tzdx.getChildren().get(0);
							jsids = goup.getId();
						}
					}else{
						jsids = goup.getId();
					}
				}else{
					// Joins ids with commas and no trailing comma, e.g. a, b, c gives "a,b,c".
					for(int i=0;i<sendChilds.size();i++){
						if(i < sendChilds.size()-1){
							jsids += sendChilds.get(i).getId()+",";
						}else{
							jsids += sendChilds.get(i).getId();
						}
					}
					tzdxchildbeanList = sendChilds;
				}
				Intent intent = new Intent();
				intent.putExtra("jsids", jsids);
				intent.putExtra("tzdxbean", tzdxbean);
				intent.putExtra("tzdxgroupbean", tzdxgroupbean);
				intent.putExtra("tzdxchildbeanList", (Serializable)tzdxchildbeanList);
				setResult(JSFTZ, intent);
				JsFtzActivity_js.this.finish();
			}
		});
		
		rgDxlx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Find the type whose name matches the checked radio button
				for (int i = 0; i < tzdxList.size(); i++) {
					if (tzdxList.get(i) != null
							&& (RadioButton) group.findViewById(checkedId) != null) {
						// If no label matches, tzdx keeps its previous value and the lists below
						// are rebuilt for that type.
						if (((RadioButton) group.findViewById(checkedId))
								.getText().equals(tzdxList.get(i).getMc())) {
							tzdx = tzdxList.get(i);
							break;
						}
					}
				}
				// goup is reset to the first group when the new type has groups; otherwise it is
				// cleared.
				if (tzdx != null) {
					goup = null;
					if (tzdx.getChildren()!=null) {
						tzdxGoupList = tzdx.getChildren();
						if (!tzdxGoupList.isEmpty()) {
							goup = tzdxGoupList.get(0);
						}
					}else{
						tzdxGoupList = new ArrayList<TreeModel>();
					}
					if (tzdxGoupList != null && !tzdxGoupList.isEmpty()) {
						tzdxChildList = tzdxGoupList.get(0).getChildren();
					} else {
						tzdxChildList = new ArrayList<TreeModel>();
					}
					// The new type always starts on its first group, so the highlight is reset to
					// 0 and both adapters receive the new lists.
					groupadapter.setSelectedPosition(0);
					groupadapter.myNotify(tzdxGoupList);
					childAdapter.myNotify(tzdxChildList);
				}
			}
		});
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped group becomes goup, which confirm uses as the fallback id, and its
				// children replace the right list.
				goup = tzdxGoupList.get(position);
				groupadapter.setSelectedPosition(position);
				groupadapter.setFlag(0);
				groupadapter.notifyDataSetInvalidated();
				tzdxChildList = goup.getChildren();
				childAdapter.myNotify(tzdxChildList);
				// isMenuVisible is only ever false in this class, so every group tap reapplies the
				// half-width layout and replays the slide-in animation.
				if (!isMenuVisible) {
					menu.setLayoutParams(menuParams);
					content.getLayoutParams().width = screenWidth / 2;
					Animation tr = AnimationUtils.loadAnimation(
							JsFtzActivity_js.this, R.anim.from_right);
					menu.startAnimation(tr);
				}
			}
		});
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the flag on the shared TreeModel in place. Selections therefore survive
				// switching groups or types and are all collected on confirm.
				child = tzdxChildList.get(position);
				child.setSelected(!child.isSelected());
				childAdapter.myNotify(tzdxChildList);
			}
		});
	}
}
