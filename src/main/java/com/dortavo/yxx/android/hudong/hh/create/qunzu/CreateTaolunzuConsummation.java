/*
 * Finishes creating a group chat by collecting a name and a join mode, then submitting them
 * together with the member list held on the IMApplication instance. A click first checks that
 * members exist and that the name is non-empty. It then runs IMCQunService.addQun inside a
 * ProgressExecutor: execute() builds the request, doResult gets the returned group id and
 * doException gets any thrown error. On success the group cache is refreshed, the new group is
 * joined if the cache now holds it, and every activity registered through addCreateActivity is
 * closed, this one included.
 */
package com.dortavo.yxx.android.hudong.hh.create.qunzu;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;

import eb.android.DialogUtils;
import eb.android.EBApplication;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

public class CreateTaolunzuConsummation extends SwipeBackActivity {
	private EditText etName;
	private RadioGroup rgWay;
	private RadioButton rbNotVerify;
	private RadioButton rbVerify;
	private RadioButton rbHost;
	private Button btnConsummation;
	/**
	 * Copied from the name field when the button is clicked and read later by execute(), so it
	 * must be set before createQz() runs.
	 */
	protected String mc;
	protected short wayType; // 0-无验证、1-需验证、2-管理员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here is what lets closeCreateActivity() in doResult finish this screen along
		// with the rest of the creation flow.
		IMApplication.getInstance().addCreateActivity(this);
		setContentView(R.layout.activity_createqunzu_consummation);
		// initListener() must run after initView(), because it attaches listeners to the views
		// that initView() looks up.
		initTitle();
		initView();
		initListener();
	}

	private void initTitle() {
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.tv_top_title)).setText("完成创建");
		// The top-right confirm button is hidden, so the bottom button is the only way to submit.
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.et_create_taolunzu_consummation_name);
		rgWay = (RadioGroup) findViewById(R.id.rg_create_taolunzu_consummation_jointheway);
		
		rbNotVerify = (RadioButton) findViewById(R.id.rb_create_taolunzu_consummation_not_verify);
		// setChecked runs before initListener() attaches the group listener, so no change event
		// fires here and wayType has to be set by hand to match.
		rbNotVerify.setChecked(true);
		wayType = 0;
		rbVerify = (RadioButton) findViewById(R.id.rb_create_taolunzu_consummation_verify);
		rbHost = (RadioButton) findViewById(R.id.rb_create_taolunzu_consummation_only_host);
		btnConsummation = (Button)findViewById(R.id.btn_create_taolunzu_consummation);
	}

	private void initListener() {
		rgWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Any checked id that matches none of the three buttons leaves wayType at its
				// previous value.
				if(checkedId == rbNotVerify.getId()){
					wayType = 0;
				}else if(checkedId == rbVerify.getId()){
					wayType = 1;
				}else if(checkedId == rbHost.getId()){
					wayType = 2;
				}
			}
		});
		btnConsummation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 校验并完成创建
				 */
				if (IMApplication.getInstance().getIm_friends() == null || IMApplication.getInstance().getIm_friends().isEmpty()) {
					// The member list is checked before the name, so when both are missing only
					// the member toast appears.
					DialogUtils.showShortToast(CreateTaolunzuConsummation.this, "请选择成员");
					return;
				}
				// Only an empty string is rejected; a name made only of spaces passes and is sent
				// unchanged.
				mc = etName.getText() == null ? "" : etName.getText().toString();
				if (mc.isEmpty()) {
					DialogUtils.showShortToast(CreateTaolunzuConsummation.this, "请输入群组名称");
					return;
				}
				createQz();
			}
		});
		
	}

	protected void createQz() {
		// The loading drawable is passed so the executor can show progress while the request runs.
		ProgressExecutor<String> addQun=new ProgressExecutor<String>(this, R.drawable.progress_bar_loading){
			@Override
			public String execute() throws Exception {
				IM_Qun qun=new IM_Qun();
				qun.setMc(mc);
				List<IM_Qun_Member> vMember=new ArrayList<IM_Qun_Member>();
				// Each selected friend becomes one member, carrying its friendid as userid and its
				// name, in list order.
				for(IM_Friend f:IMApplication.getInstance().getIm_friends()){
					IM_Qun_Member member=new IM_Qun_Member();
					member.setUserid(f.getFriendid());
					member.setXm(f.getXm());
					vMember.add(member);
				}
				qun.setMember(vMember);
				// wayType is read when execute() runs, not when the button was pressed.
				qun.setJrfs(wayType);
				return ClientFactory.createService(IMCQunService.class).addQun(qun);
			}
			
			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(CreateTaolunzuConsummation.this, "建群失败");
				super.doException(ex);
			}
			@Override
			public void doResult(String qid) {
				// The cache is refreshed before the lookup so the new qid can be found; if it is
				// still missing, the join is skipped but success is still reported.
				IMQunAndDiscusCache.cache.refresh();
				IMManager.resetQunName();
				IM_Qun qun = IMQunAndDiscusCache.cache.get(qid);
				if (qun != null) {
					try {
						// A failed join only shows a dialog and does not stop the success toast or
						// the closing of the flow.
						IMManager.joinQun(EBApplication.app, qid);
					} catch (Exception e) {
						DialogUtils.showDLog("群系统消息通知", e.getMessage(), e);
					}
				}
				
				DialogUtils.showShortToast(CreateTaolunzuConsummation.this, "建群成功");
				IMApplication.getInstance().closeCreateActivity();
			}
		};
		addQun.start();
	}
}
