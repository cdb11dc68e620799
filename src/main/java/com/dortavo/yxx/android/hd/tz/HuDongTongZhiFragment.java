package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrOAStep;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.oa.im.entity.FormVal;
import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.oa.im.entity.OAProcessInstFlow;
import com.dortavo.oa.im.service.OAService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.hd.hh.HuDongHuihuaFragment;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.DataAccessException;
import eb.dao.paging.PagingResultSetData;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class HuDongTongZhiFragment extends ReceiveFragment{
	public static final int RESULT = 4;
	/**
	 * 从 Bundle 中获取fragment的 position
	 */
	private static final String ARG_POSITION = "position";

	/**
	 * 是否加载过数据
	 */
	private boolean mHasLoadedOnce;
	
	/**
	 * 是否准备好了，等待初始化视图完成
	 */
	private boolean isPrepared;

	/**
	 * 展示界面
	 */
	private View mFragmentView;
	
	private SwipeRefreshLayout mSwipeLayout;
	private ListView mListView;
	
	private HuDongTongZhiGroupAdapter groupAdapter;
	private String userId;

	private String appId;

	private AlarmManager am;
	private PendingIntent pi;

	private DBHelper helper;

	public static HuDongTongZhiFragment newInstance(int position) {
		HuDongTongZhiFragment f = new HuDongTongZhiFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * 可见状态，会自动调用
	 */
	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.hd_main_tz, container, false);
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	/**
	 * 使用标志位控制，第一次用户可见时才加载数据
	 */
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		initView();
		initValues();
		initViewData();
		initListener();
		// 数据是否加载过置为true
		mHasLoadedOnce = true;
	}
	/**
	 * 初始化界面
	 */
	@SuppressLint("InlinedApi")
	private void initView() { 
		mListView = (ListView) mFragmentView.findViewById(R.id.lv_main_tz);
		mSwipeLayout = (SwipeRefreshLayout)mFragmentView.findViewById(R.id.srl_main_tz);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		groupAdapter=new HuDongTongZhiGroupAdapter(getActivity(),null);
	}
	private void initValues() {
		am = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
		Intent intent = new Intent("ELITOR_CLOCK");
		// 设置要发送的消息 
		intent.putExtra("msg", "你有新的作业或紧急通知！");
		// 获取PendingIntent 
		pi = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
		helper = new DBHelper(getActivity());
	}

	/**
	 * 转义 SQL 字符串中的单引号
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 初始化数据
	 */
	private void initViewData() { 
		appId = ParamProviderFactory.getParamProvider().getAppURL();  
		userId=LoginUser.getUserid();
		mSwipeLayout.setRefreshing(true);
		ProgressExecutor<PagingResultSetData> getAllTz = 
				new ProgressExecutor<PagingResultSetData>(null) { 		
			@Override
			public PagingResultSetData execute() throws Exception {
				PagingResultSetData data = IMManager.imAppProvider.createIMCService()
				.queryPushHistoryTys(IMManager.getImUrl(), true, 0, Integer.MAX_VALUE);
				return data;
			}		
			@Override
			public void doResult(PagingResultSetData result) { 
				List<GroupBean> groups=new ArrayList<GroupBean>();
				try {
					BaseRowSet brs = result.getData().toBaseRowSet();	
					while (brs.next()) {
						GroupBean bean=new GroupBean();
						int ty = brs.getInt("TY");
						int nums = brs.getInt("NUMS");
						bean.setTy(ty);
						bean.setNums(nums);
						String sql="select count(*) from msg where userId='"+escapeSql(userId)+"' and appid='"+escapeSql(appId)+"' " +
								"and msgtype="+ty;
						int noReadNums = helper.rawQuery(sql).getColumnIndex("count(*)");
						bean.setNoReadNums(noReadNums);
						groups.add(bean);
					}
				} catch (DataAccessException e) {
					e.printStackTrace();
				}
				groupAdapter=new HuDongTongZhiGroupAdapter(getActivity(), groups);
				mListView.setAdapter(groupAdapter);
				mSwipeLayout.setRefreshing(false);
			}
			@Override
			public void doException(Exception ex) {
				groupAdapter=new HuDongTongZhiGroupAdapter(getActivity(), null);
				mListView.setAdapter(groupAdapter);
				mSwipeLayout.setRefreshing(false);
				super.doException(ex);
			}
		};
		getAllTz.start();
	}
	
	private void initListener() {
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { 
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				GroupBean bean=(GroupBean) parent.getItemAtPosition(position);
				bean.setNoReadNums(0);
				groupAdapter.notifyData();
				if(bean==null){
					DialogUtils.showShortToast(getActivity(), "找不到该类型的通知");
				}else{
					Intent intent=new Intent(getActivity(),HuDongTongZhiChildActivity.class);
					intent.putExtra("groupbean", bean);
					startActivity(intent);
				}
			}
		});
	}

	private void refresh() {
		ProgressExecutor<PagingResultSetData> getAllTz = 
				new ProgressExecutor<PagingResultSetData>(null) {
			@Override
			public PagingResultSetData execute() throws Exception {
				PagingResultSetData data = IMManager.imAppProvider.createIMCService()
				.queryPushHistoryTys(IMManager.getImUrl(), true, 0, Integer.MAX_VALUE);
				return data;
			}

			@Override
			public void doResult(PagingResultSetData result) { 
				List<GroupBean> groups=new ArrayList<GroupBean>();
				try {
					BaseRowSet brs = result.getData().toBaseRowSet();
					while (brs.next()) {
						GroupBean bean=new GroupBean();
						int ty = brs.getInt("TY");
						int nums = brs.getInt("NUMS");
						
						String sql="select count(*) from msg where userId='"+escapeSql(userId)+"' and appid='"+escapeSql(appId)+"' " +
								"and msgtype="+ty;
						int noReadNums = helper.rawQuery(sql).getColumnIndex("COUNT");
						bean.setNoReadNums(noReadNums);
						
						bean.setTy(ty);
						bean.setNums(nums);
						
						groups.add(bean);
					}
				} catch (DataAccessException e) {
					e.printStackTrace();
				}
				mSwipeLayout.setRefreshing(false);
				groupAdapter=new HuDongTongZhiGroupAdapter(getActivity(), groups);
				mListView.setAdapter(groupAdapter);
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(getActivity(), ex.getMessage());
				mSwipeLayout.setRefreshing(false);
				Log.i("TAG","",ex);
			}
		};
		getAllTz.start();
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		boolean handle=false;
		if(msg.isPushMessage()){
			PushMsg pm = new PushMsg();
			pm.setId(msg.getId());
			pm.setBody(msg.getBody());
			if (pm.isSysMessage()) {//系统消息
				SysMsg sm = SysMsg.init(pm);
				String ty = sm.getType();
				 if (ty != null) {
					 if (ty.equals("friend_pass")) {
						IMFriendCache.cache.clear();
						IMManager.resetUserName();
					} else if (ty.equals("qun_remove")
							|| ty.equals("qun_member_invite_reject")
							|| ty.equals("qun_member_invite")
							|| ty.equals("qun_member_join_reject")) {
						//被邀请加入群、拒绝群邀请、移出群
						IMQunAndDiscusCache.cache.clear();
						String qid=sm.getQid();
						IM_Qun qun=IMQunAndDiscusCache.cache.get(qid);
						if(qun!=null)
						try {
							IMManager.joinQun(getActivity(), qid);
						} catch (Exception e) {
							Log.d("群系统消息通知",e.getMessage(),e);
						}
						IMManager.resetQunName();
					}
				}
			} else if (pm.isTargetActivity()) {
				String zy_type = pm.getParam("zy_type"); 
				
				if (pm.getTy() == 21 && "zysj".equals(zy_type)) {
					DBHelperTiSheng helpers=new DBHelperTiSheng(getActivity());
					String key = pm.getParam("zy_key");
					boolean flag = helpers.isRepeate(MyLoginUser.getUserid(), key);
					if (!flag) {
						String title = pm.getParam("zy_bt");
						ContentValues cv = new ContentValues();
						cv.put("key", key);
						cv.put("bt", title);
						cv.put("userid", MyLoginUser.getUserid());
						helpers.insert(cv, "tstable");
					}
				}
			}
			refresh();
			handle=true;
		}else if(msg.isQunMessage()){
			 String content = msg.getBody();  
		     NrOAStep nos=null;
			 MsgParse parse=new MsgParse();
			 parse.setBody(content);
			 boolean isSys=HuDongHuihuaFragment.isSysMsgICannotSee(content);
			 if(!isSys){//是否屏蔽系统消息
				 for(NrObject it : parse.list()){
					 if (NrOAStep.isMe(it.getId())) { 
						 nos=NrOAStep.copyFrom(it); 
						 String flowid=nos.getParam("flowid");
						 String sign=nos.getParam("pid");
						 if(!Utils.isEmpty(flowid)&&sign.equals("72988f1b55aa4e2d8183edf947a9cdd6")){
					    	  String zt=isXgr(nos.getInstId());
					    	  if(Utils.isEmpty(zt)){
					    		  return false;
					    	  }
					      }
						 break;
					 } 
				 }
			 } 
			 if (nos != null) {
					com.dortavo.jsxx.imp.bean.IMMsg imMsg = new com.dortavo.jsxx.imp.bean.IMMsg();
					String friendId = null;
					String from = null;
					if (msg.isSendStatusMessage()) {
						from = MyLoginUser.getUserid();
					} else {
						from = msg.getFrom();
					}
					String f = IMMsg.getAppUserid(from);
					String t = IMMsg.getAppUserid(msg.getTo());

					String senderId = f;
					if (f != null) { 
						if (f.equals("zzjg_199s_oa")) {
							senderId = getUserIDFrom(msg.getFrom());
						}
						if (f.equals(LoginUser.getUserid())) {
							friendId = t;
						} else {
							friendId = f;
						}
					}

					imMsg.setTy((short) 2);
					imMsg.setContent(msg.getBody());
					imMsg.setFriendid(friendId);
					imMsg.setSenderid(senderId);
					imMsg.setSj(msg.getSendTime());
					
					ZnpcApplication myApp=(ZnpcApplication)getActivity().getApplication();
					myApp.setOpenType(1);
					myApp.setMsg(imMsg);
					refresh();
					handle= true;
				} else {
					handle= false;
				}
		     
		}
		return handle;
	}
	
	private String isXgr(String href){
		try {
			OAProcessInst process = ClientFactory.createService(OAService.class).getProcessInst(href);
			List<OAProcessInstFlow> listProcess=process.getFlowList();
			if(listProcess!=null){
				for (OAProcessInstFlow it : listProcess) {
					if(userId.equalsIgnoreCase(it.getSpr())||userId.equalsIgnoreCase(it.getCjr())){
						FormVal fval = new FormVal(process.getFormval()); 
						return (String) fval.getMap().get("xyqr");
					}
				}
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		} 
		return "";
	}

	public static String getUserIDFrom(String from) {

		String res = StringUtils.parseResource(from);
		String imUserid = "";
		if (res != null) {
			int i = res.lastIndexOf('~');
			if (i > -1) {
				imUserid = res.substring(0, i);
			} else
				imUserid = res;
		}
		return imUserid;
	}
}
