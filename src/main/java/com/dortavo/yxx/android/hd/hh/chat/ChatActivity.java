/*
 * Shows one conversation, either with a single friend or with a group, as chosen by the int extra
 * under HUIHUA_TYPE. onCreate reads the extras and binds the views. When a friend or group
 * arrived, it also loads history and wires the listeners. Messages live in the static mDataArrays
 * list behind ChatMsgViewAdapter: a page comes from the local DBHelperChat table first, then a
 * ProgressExecutor asks the friend or group history service for more rows, stores them and hands
 * the new entities to handlerNotification, which merges them on the main thread. Live messages
 * reach onMessageReceive once onResume registers with IMManager, and are appended and stored as
 * well. Sending text, images, files and voice is handed to the ChatSend helpers, which are given
 * the same list and database helper.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.ReceiveActivity;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrOAStep;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.jsxx.imc.service.MessageObjectService;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.HuDongLianXiRenCallPhone;
import com.dortavo.yxx.android.hd.hh.chat.ChatMsgViewAdapter.ViewHolder;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DownloadManager;
import com.dortavo.yxx.android.utils.SoundMeter;
import com.dortavo.yxx.android.view.BottomPopmenu;
import com.dortavo.yxx.android.view.HuDongShowImage;
import com.dortavo.yxx.im.service.IMCYxxQunService;
import com.dortavo.yxx.im.service.IMCYxxService;

import eb.android.AndroidUtils;
import eb.android.DefaultCallback;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;
import eb.pub.Callback;
import eb.pub.Utils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Extends ReceiveActivity so it can be passed to IMManager.registerListener and receive
 * onMessageReceive calls. The list, adapter, list views and helper are static, so they are shared
 * by every instance and reachable from the static refresh, getViewHolder and MyHandler code.
 * onCreate and chatExit both clear the list so one chat's messages do not carry over into the
 * next.
 */
@SuppressLint("SimpleDateFormat")
public class ChatActivity extends ReceiveActivity {
	public static final String TAG = "ChatActivity";
	/**
	 * Key of the int extra read in initData; HUIHUA_TYPE_GR loads the "friend" extra and
	 * HUIHUA_TYPE_QUNZU the "im_Qun" extra. With any other value neither is set, so onCreate skips
	 * loading the list and wiring listeners.
	 */
	public static final String HUIHUA_TYPE = "huihuatype";// 回话类型
	public static final int HUIHUA_TYPE_GR = 0;// 与好友聊天
	public static final int HUIHUA_TYPE_QUNZU = 1;// 与群组聊天
	public static final int POS = 100;
	/**
	 * 传过来的人员
	 */
	private IM_Friend friend;
	/**
	 * 我的用户id
	 */
	protected String userId;
	/**
	 * 会话类型
	 */
	protected int hhType;
	/**
	 * 群组
	 */
	private IM_Qun im_Qun;
	/**
	 * 好友id
	 */
	protected String friendId;
	/**
	 * 输入信息
	 */
	private EditText mEditTextContent;
	/**
	 * 当前用户姓名
	 */
	protected String userName;
	/**
	 * The what code that handlerPosition acts on; RefreshTofixedPosition and the unread banner
	 * both send it, and any other code is ignored.
	 */
	protected static final int SUCCESS = 0;
	/**
	 * 列表
	 */
	private static PullToRefreshListView mListView;
	/**
	 * The ListView inside mListView, kept static so getViewHolder can map an adapter position to a
	 * visible child without an activity reference.
	 */
	private static ListView actualListView;
	/**
	 * 存放聊天记录的地址
	 */
	protected static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * 标记发送状态
	 */
	private Map<String, String> mPacket = new HashMap<String, String>();
	/**
	 * 数据库
	 */
	private static DBHelperChat helper;
	/**
	 * App URL from the parameter provider; together with userId and friendId it scopes every
	 * chat-table query and insert in this class.
	 */
	private String appid;// app标识
	/**
	 * Static so the static, public refresh() can redraw the list; it stays null until initViewData
	 * runs, and refresh checks for that.
	 */
	private static ChatMsgViewAdapter mAdapter;
	private Button mBtnBack;
	private Button mBtnSend;
	private Button mBtnCamera;
	/**
	 * Result codes; chatExit reports RESULT_BACK in both of its branches, with or without data.
	 */
	public static final int RESULT_SAVE = 1;// 保存修改
	public static final int RESULT_PARAMERROR = -1;// 参数错误
	public static final int RESULT_BACK = 9;// 返回
	public static final int RESULT_SAVEPHOTO = 20;// 保存
	/**
	 * Key under which the file chooser returns its list of paths for REQUEST_SENDFILE;
	 * onActivityResult passes that list to ChatSendFile.
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	// 语音话筒
	private TextView mBtnRcd;// 话筒
	private Button ivChatBiaoqing;
	/**
	 * Resource ids of the smiley text arrays, one per emoji page; each is passed to
	 * ChatUntils.TextToFace with its page's image ids when that page's grid is first filled.
	 */
	public static final int DEFAULT_SMILEY_TEXTS1 = R.array.default_smiley_texts1;
	public static final int DEFAULT_SMILEY_TEXTS2 = R.array.default_smiley_texts2;
	public static final int DEFAULT_SMILEY_TEXTS3 = R.array.default_smiley_texts3;
	private String[] mSmileyTexts1;
	private String[] mSmileyTexts2;
	private String[] mSmileyTexts3;
	// 左右切换按钮
	private Button chatting_mode_btn;
	/**
	 * Both panels come from ViewStubs and stay null until first shown; every show and hide method
	 * tests for null before touching them.
	 */
	private View viewBiaoqing;
	private View viewMore;
	// 设置弹出界面
	private View rcChat_popup;
	private ImageView img1;
	private ImageView sc_img1;
	private LinearLayout del_re;
	// 声音+取消+等待 布局
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_loading;
	// 读音麦克
	private SoundMeter mSensor;
	// 音量图片
	private ImageView volume;
	// 拍照
	public final static int REQUEST_CAMERA = 0;
	/**
	 * Request codes that onActivityResult uses to route a returned result to the gallery, camera
	 * or file path.
	 */
	public final static int REQUEST_XC = 1;// 相册请求码
	public final static int REQUEST_SENDFILE = 3;
	// 声音变换中间值
	private boolean btn_vocie = false;
	// 键盘
	private InputMethodManager imm;
	/**
	 * When true and voice mode is off, a touch down that reaches onTouchEvent hides the soft
	 * keyboard.
	 */
	private boolean btn_imm_hide = false;
	// 语音分贝
	private static final int POLL_INTERVAL = 300;

	/**
	 * Recording state shared by onTouchEvent and mPollTask; it starts at 1 so the first press
	 * inside the voice button can begin a recording.
	 */
	private int flag = 1;

	/**
	 * Runs mPollTask and the 200 ms hint swap on the main thread; onDestroy removes mPollTask from
	 * it so polling does not outlive the screen.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Image paths handed to HuDongShowImage and shared with the adapter and ChatSendImg;
	 * localToEntity rebuilds it through a HashSet to drop duplicates, which also loses its order.
	 */
	private List<String> listContent = new ArrayList<String>();// 大图地址
	/**
	 * Set from the "sendPicture" and "path" extras; isSendPicture sends that path once a network
	 * load has finished.
	 */
	private boolean sendPicture = false;// 有无发送图片地址。
	private String picturePath;
	/**
	 * When true, chatExit fills the result intent with the last message and finishes; when false
	 * it sets a result without data.
	 */
	protected boolean send;

	protected int position;// 从图片预览页面转发图片过来时，position为100，因为我在别的页面不会用这个值，所以这里只是验证
	protected boolean isZx;// 是否在职校里面直接打开
	/**
	 * Works as a busy flag for loads: initViewData clears it before loading, and pullRefresh
	 * starts a new load only while it is true. Network callbacks, offline local loads and
	 * doException set it back.
	 */
	protected boolean isSuccess = true;// 是否查询完了数据库
	private String forwardPath;
	/**
	 * Output file handed to the camera intent in showViewMore; on REQUEST_CAMERA it goes to
	 * setFromCamera, which falls back to AppMethod.getCameraPath when it is empty.
	 */
	private String fn;// 相机拍照返回地址
	/**
	 * One DownloadManager per application: the first ChatActivity creates it and registers its
	 * MyHandler, and later ones take the stored instance.
	 */
	private DownloadManager manager;// 下载管理器

	/**
	 * Set at the end of each network load's execute; when true, doResult starts one more load of
	 * older history.
	 */
	private boolean isLoadFileHZTime = false;// 加载文件回执通知时间
	/**
	 * Set when a row leaves both cmeList and the list empty, and cleared by every row that is not
	 * a file receipt for another user; together with FileHzChattime it decides the chained load.
	 */
	private boolean onlyFlag = false;

	private LinearLayout llUnReadMsgContainer;// 未读消息窗体
	private TextView tvUnReadMsg;// 未读消息提示文字
	/**
	 * Unread count from the "newMsg" extra, 0 by default; initViewData shows the banner above 8,
	 * and the banner click scrolls back by this many rows.
	 */
	private int UnReadMsgNum;// 从消息盒子打开此窗体传来未读消息的条数
	private ImageButton ibtnUnReadMsgClose;// 未读消息窗口关闭按钮

	/**
	 * Chattime of the last file-receipt row for another user; a nonzero value makes the next
	 * older-history query start from it instead of from the list. Any other row resets it to 0.
	 */
	private long FileHzChattime = 0;// 文件回执时间
	private OAProcessInst inst;
	/**
	 * Rows asked from the local table, and with getNewMsgCheckNum added, from the server. When msg
	 * is set and href is non-empty, each network load adds 30, so the size goes 15, 45, 75;
	 * otherwise every load sets it back to 15. It also caps handlerPosition's scroll.
	 */
	private int pageSize = 15;// 加载分页每页显示数量
	private IMMsg msg = null;
	/**
	 * Stays empty unless the group message from the intent has an NrOAStep with the matching pid.
	 * When set, loads keep only entities carrying this href.
	 */
	private String href = "";
	/**
	 * Every localToEntity call clears it and adds the entity it builds, so after any load it holds
	 * at most one entity: the last one built. getChattimeFromLocal and loadFromNetwork fall back
	 * to it when mDataArrays is empty.
	 */
	private List<ChatMsgEntity> tzDataArrays = null;
	private Button btnRight;// 小人按钮
	/**
	 * Extra rows requested beyond pageSize (15 + 7 = 22 per query). It is also the number of
	 * leading entries getChattimeFromLocal skips when scanning backwards, and the number of
	 * leading rows compared with the list when href is set.
	 */
	private int getNewMsgCheckNum = 7;// 校验消息数量
	private TextView tvTitle;
	private TextView tvBack;
	private Button btnCallPhone;

	/**
	 * Merges the entities of one network load on the main thread. arg2 is the list size when that
	 * load started. An isUp load inserts at that index, so live messages appended meanwhile stay
	 * after the loaded ones: with 20 entries at the start and 2 arrived since, insertion is at 20
	 * of 22. Older history goes to the front.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerNotification = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;

			List<ChatMsgEntity> tempDataArrays = (List<ChatMsgEntity>) map.get("entity");
			boolean isUp = (Boolean) map.get("isUp");
			boolean isNotifyAdapter = (Boolean) map.get("isNotifyAdapter");
			if (isUp) {
				// An arg2 equal to or above the current size, as after the list shrank, appends at
				// the end instead.
				if (msg.arg2 < mDataArrays.size()) {
					mDataArrays.addAll(msg.arg2, tempDataArrays);
				} else {
					mDataArrays.addAll(tempDataArrays);
				}
			} else {
				mDataArrays.addAll(0, tempDataArrays);
			}
			// Pull-refresh loads pass false and let their callback notify the adapter instead.
			if (isNotifyAdapter) {
				mAdapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Scrolls the pull-to-refresh list to row arg1 but no further than pageSize: 4 gives row 4,
	 * and 40 gives row 15.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerPosition = new Handler() {
		public void handleMessage(Message msg) {
			int num = msg.arg1;
			switch (msg.what) {
			case SUCCESS:
				if (num < pageSize) {
					mListView.setSelection(num);
				} else {
					mListView.setSelection(pageSize);
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZnpcApplication.getInstance().addActivity(this);
		// The theme is set before setContentView so the inflated layout uses it.
		if (AppMethod.isBlueTheme()) {
			setTheme(R.style.blueTheme);
		} else {
			setTheme(R.style.redTheme);
		}
		// Registers this instance with the application; onDestroy sets it back to null.
		ZnpcApplication.setChatActivity(this);
		ZnpcApplication.getInstance().addActivity(this);
		setContentView(R.layout.chat_main);
		// helper is static and each new chat replaces it; the adapter and send helpers created
		// later receive this instance.
		helper = new DBHelperChat(this);
		helper.wsytest();
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		// Only the first chat creates and stores a manager with its download handler; later ones
		// reuse the stored manager as it is.
		if (myApp.getManager() == null) {
			manager = new DownloadManager(ChatActivity.this);
			manager.addDownloadHandler(new MyHandler(this, friendId));
			myApp.setManager(manager);
		} else {
			manager = myApp.getManager();
		}
		// Opens with the keyboard hidden; the input's click listener shows it on demand.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initData must run before initView, since initView uses hhType to show the phone button,
		// and both must precede initViewData, which reads the views and the extras.
		initData();
		initView();
		// The static list can still hold another chat's entries; clearing it here, before the
		// first load, keeps them out.
		mDataArrays.clear();
		// Without a friend or group the views exist, but no history is loaded and no listener is
		// attached.
		if (im_Qun != null || friend != null) {
			initViewData();
			initListener();
		}
	}

	protected void onResume() {
		isStop = false;
		isDestroy = false;
		// Registration stays in place through onStop, and onDestroy removes it, so messages for
		// this chat keep being added and stored while the screen is in the background.
		IMManager.registerListener(this, this);
		super.onResume();
	}

	/**
	 * Reads the extras. For a friend chat it zeroes that friend's cached unread count and sets
	 * IMManager.curChatUser to the friend id. For a group it does the same with the group id and,
	 * when a "msg" extra arrived, scans its content for the href used to filter the list.
	 */
	private void initData() {
		appid = ParamProviderFactory.getParamProvider().getAppURL();
		// 回话类型
		Bundle bundle = getIntent().getExtras();
		hhType = bundle.getInt(HUIHUA_TYPE);
		sendPicture = bundle.getBoolean("sendPicture");
		picturePath = bundle.getString("path");
		position = bundle.getInt("position");
		isZx = bundle.getBoolean("isZx");
		if (hhType == HUIHUA_TYPE_GR) {
			friend = (IM_Friend)getIntent().getSerializableExtra("friend");
			UnReadMsgNum = getIntent().getIntExtra("newMsg", 0);
			IM_Friend f = IMFriendCache.cache.getFriend(friend.getFriendid());
			if (f != null) {
				f.setNewMsgNum(0);
			}
			IMManager.curChatUser = friend.getFriendid();
		} else if (hhType == HUIHUA_TYPE_QUNZU) {
			msg = (IMMsg) getIntent().getSerializableExtra("msg");
			if(msg != null){
				inst = msg.getInst();
				MsgParse parse = new MsgParse();
				parse.setBody(msg.getContent());
				List<NrObject> list = parse.list();
				Iterator<NrObject> iter = list.iterator();
				while (iter.hasNext()) {
					NrObject nr = (NrObject) iter.next();
					if(NrOAStep.isMe(nr.getId())){
						NrOAStep nos = NrOAStep.copyFrom(nr);
						// The loop does not break, so when several NrOAStep objects carry this pid
						// the last one's href is kept; steps with another pid leave href empty.
						if(nos.getParam("pid").equals("72988f1b55aa4e2d8183edf947a9cdd6")){
							href = nos.getHref();
						}
					}
				}
			}
			
			im_Qun = (IM_Qun)getIntent().getSerializableExtra("im_Qun");
			UnReadMsgNum = getIntent().getIntExtra("newMsg", 0);
			IM_Qun q = IMQunAndDiscusCache.cache.getQun(im_Qun.getQid());
			if (q != null) {
				q.setNewMsgNum(0);
			}
			IMManager.curChatUser = im_Qun.getQid();
		}

		// 用户信息
		if (userName == null) {
			// A failing lookup shows a toast and leaves userName null, which then becomes the name
			// on this user's own messages.
			try {
				userName = MyLoginUser.getClientUser().getUserName();
			} catch (Exception e) {
				DialogUtils.showLongToast(ChatActivity.this,e.getMessage());
			}
		}
		userId = MyLoginUser.getUserid();
		// Falls back to the "userId" extra only when the login holder has no id.
		if (userId == null && getIntent().hasExtra("userId")) {
			userId = getIntent().getStringExtra("userId");
		}
	}

	public void initView() {

		tvUnReadMsg = (TextView) findViewById(R.id.tv_unread_msg);
		ibtnUnReadMsgClose = (ImageButton) findViewById(R.id.ibtn_unread_close);
		llUnReadMsgContainer = (LinearLayout) findViewById(R.id.ll_unread_msg);

		tvTitle = (TextView) findViewById(R.id.tv_chat_main_title);

		btnRight = (Button) findViewById(R.id.right_btn);
		// 聊天列表
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// 按钮
		mBtnSend = (Button) findViewById(R.id.btn_send);// 发送
		mBtnCamera = (Button) findViewById(R.id.bt_chat_camera);// 相机
		mBtnBack = (Button) findViewById(R.id.btn_back);// 返回
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);// 语音
		chatting_mode_btn = (Button) findViewById(R.id.ivPopUp);// 按钮文字改变
		volume = (ImageView) findViewById(R.id.volume);// 麦克风
		// 设置弹出界面
		rcChat_popup = (View) findViewById(R.id.rcChat_popup);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		// 声音+取消+等待 布局
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);

		mSensor = new SoundMeter();

		// 输入框
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		ivChatBiaoqing = (Button) findViewById(R.id.iv_chat_biaoqing);

		tvBack = (TextView) findViewById(R.id.tv_hudong_tip);
		
		btnCallPhone = (Button) findViewById(R.id.phone_btn);
		// Only a friend chat shows the phone button, since the popup menu reads
		// friend.getMobile().
		if (hhType == HUIHUA_TYPE_GR) {
			btnCallPhone.setVisibility(View.VISIBLE);
		} else {
			btnCallPhone.setVisibility(View.GONE);
		}
		chatFrame = (FrameLayout) findViewById(R.id.framelayout_chat);
	}

	/**
	 * 初始化页面数据
	 */
	private void initViewData() {

		// The unread banner appears only for more than 8 unread messages: 9 shows it, 8 hides it.
		if (UnReadMsgNum > 8) {
			llUnReadMsgContainer.setVisibility(View.VISIBLE);
			tvUnReadMsg.setText("你还有" + UnReadMsgNum + "条消息未读,点击查看");
		} else {
			llUnReadMsgContainer.setVisibility(View.GONE);
		}
		// 给用户赋值
		if (hhType == HUIHUA_TYPE_GR) {
			// friendId becomes the friend id or the group id. Together with userId and appid it
			// keys every chat-table query, and it is passed to every sender.
			if (friend != null) {
				friendId = friend.getFriendid();
				tvTitle.setText(friend.getXm());
			} else {
				tvTitle.setText("未知好友");
			}
		} else if (im_Qun != null) {
			friendId = im_Qun.getQid();
			tvTitle.setText(im_Qun.getMc());
			// This one group id gets a fixed title instead of the group's name.
			if(im_Qun.getQid().equals("zzjg_199s_oa")){
				tvTitle.setText("通知");
			}
		} else {
			tvTitle.setText("未知群组");
		}
		// Read once; both the forward below and the first network load use this value.
		boolean isNet = AndroidUtils.isNetworkConnect(ChatActivity.this);
		// A position of 100, the value of POS, marks an arrival from the image preview with
		// "forwardPath" and a "type" of "img" or "file". The item is sent before history is
		// loaded, and any other type sends nothing.
		if (position == 100) {
			forwardPath = getIntent().getExtras().getString("forwardPath");
			String type = getIntent().getExtras().getString("type");
			if (isNet) {
				if (type.equals("img")) {
					
					ChatSendImg sendImg = new ChatSendImg(ChatActivity.this,
							mDataArrays, listContent, friendId, helper,inst);
					sendImg.sendPicture(forwardPath, appid);

				} else if (type.equals("file")) {
					ChatSendFile chatFile = new ChatSendFile(ChatActivity.this,
							mDataArrays, listContent, friendId, helper);
					List<String> listPath = new ArrayList<String>();
					listPath.add(forwardPath);
					chatFile.sendFile(listPath, appid);
				}
			} else {
				Toast.makeText(getBaseContext(), "网络不给力",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Marks a load in progress; the network callback below sets it back.
		isSuccess = false;
		Log.i("TAG", "mDataArrays.size=" + mDataArrays.size());
		// 消息载入
		mAdapter = new ChatMsgViewAdapter(ChatActivity.this, mDataArrays,
				listContent, helper, userId, appid,
				getDefaultDownloadStatus(),friend,im_Qun,this);
		actualListView = mListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// The adapter was built on the same mDataArrays and listContent objects, so later changes
		// to them show after notifyDataSetChanged.
		actualListView.setAdapter(mAdapter);
		// Reads the newest local page synchronously on the main thread; with no callback it
		// neither scrolls nor touches isSuccess.
		loadFromLocal(null);

		// Online, an isUp load asks the server for messages newer than those just read, then
		// redraws and sends any pending picture. Offline, the list just scrolls to row pageSize.
		if (isNet) {
			Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(
					null) {
				@Override
				public void onSuccess(Integer result) {
					isSuccess = true;
					mAdapter.notifyDataSetChanged();
					isSendPicture();
				}
			};
			loadFromNetwork(networkLoadFinish, true, true);
		} else {
			RefreshTofixedPosition(pageSize);
		}
	}

	/**
	 * Loads one older page from the chat table into the front of mDataArrays. The boundary is 0
	 * for an empty list, otherwise the chattime found by getChattimeFromLocal(false, true). Rows
	 * become entities through localToEntity, and each is inserted at index 0, so the last row
	 * returned ends up on top.
	 */
	private void loadFromLocal(Callback<Integer> loadFinishCallback) {
		long chattime = 0;
		if (!mDataArrays.isEmpty()) {
			chattime = getChattimeFromLocal(false, true);
		}

		tzDataArrays = new ArrayList<ChatMsgEntity>();
		List<Map<String, Object>> t;
		// When href is set, every row before the boundary is read, without the pageSize limit.
		if(msg != null && !Utils.isEmpty(href)){//查处所有图纸回执之下的聊天记录
			t = helper.queryChatAllTz(userId, appid, friendId,
					chattime);
		}else{
			t = helper.queryChat(userId, appid, friendId,
					chattime, pageSize);
		}
	
		int num = 0;
		if (t != null) {
			num = t.size();

			if (num > 0) {
				for (int i = 0; i < num; i++) {
					Map<String, Object> map = t.get(i);
					ChatMsgEntity cme = localToEntity(map, false);
					// A null from localToEntity drops the row, so num counts rows read, not
					// entities added.
					if (cme != null) {
						mDataArrays.add(0, cme);// 从头插入，保证聊天记录方向的正确
					}

				}
				mAdapter.notifyDataSetChanged();
			}
		}
		// With a callback and a network, num is passed on; when href is set num is forced to 0, so
		// pullRefresh goes on to the network. Offline, this method ends the refresh itself and
		// scrolls to row num.
		if (loadFinishCallback != null) {
			if (AndroidUtils.isNetworkConnect(ChatActivity.this)) {
				if(msg != null && !Utils.isEmpty(href)){
					num = 0;
				}
				loadFinishCallback.onSuccess(num);
			} else {
				mListView.onRefreshComplete();
				RefreshTofixedPosition(num);
				isSuccess = true;
			}
		}
	}

	/**
	 * 本地读取最后一次时间
	 * 
	 * @param isUp
	 * @return 时间
	 */
	private long getChattimeFromLocal(boolean isUp, boolean ischattime) {
		// Picks the time boundary from the in-memory list, or from tzDataArrays when the list is
		// empty. With isUp it walks from the newest entry down to index getNewMsgCheckNum (0 for
		// fewer than 7 entries) and stops at the first with status 1 and isReceiveMsg 1. Otherwise
		// it walks from the oldest entry and stops at the first with status 1. With no match it
		// uses the last entry visited, e.g. index 7 of a 20-entry list. The chosen list must not
		// be empty, since cme is read after the loop.
		ChatMsgEntity cme = null;
		List<ChatMsgEntity> tempDataArrays = new ArrayList<ChatMsgEntity>();
		if(mDataArrays.size() == 0 && tzDataArrays.size() != 0){
			tempDataArrays = tzDataArrays;
		}else{
			tempDataArrays = mDataArrays;
		}
		if (isUp) {
			int getNumSize = 0;
			if (tempDataArrays.size() >= getNewMsgCheckNum) {
				getNumSize = getNewMsgCheckNum;
			} else if (tempDataArrays.size() > 0) {
				getNumSize = 0;
			}
			for (int i = tempDataArrays.size() - 1; i >= getNumSize; i--) {
				cme = tempDataArrays.get(i);
				if (cme.getStatus() == 1 && cme.getIsReceiveMsg() == 1) {
					break;
				}
			}

		} else {
			for (int i = 0; i < tempDataArrays.size(); i++) {
				cme = tempDataArrays.get(i);
				if (cme.getStatus() == 1) {
					break;
				}
			}
		}
		long chattime;
		// ischattime selects the device-side date; false selects the server time, which the
		// network queries use.
		if (ischattime) {
			chattime = cme.getDate();
		} else {
			chattime = cme.getServertime();
		}
		return chattime;
	
	}

	/**
	 * 从网络加载信息
	 * 
	 * @param loadFinishCallback
	 */
	private void loadFromNetwork(Callback<Integer> loadFinishCallback,
			final boolean isUp, final boolean isNotifyAdapter) {
		// isUp true asks for messages after the newest local one. False asks for history before
		// the oldest one, or before FileHzChattime once a file receipt was seen.
		// The load runs off the UI thread, where arriving messages join mDataArrays, so it
		// compares the rows it gets against this copy.
		final List<ChatMsgEntity> dataArrays = new ArrayList<ChatMsgEntity>(mDataArrays);
		// execute picks the time boundary and asks the friend or group service for pageSize +
		// getNewMsgCheckNum rows. readHistoryFromNetWork stores each row and collects the entities
		// to show, and those go to handlerNotification. The raw row count is returned to doResult.
		ProgressExecutor<Integer> pe = new ProgressExecutor<Integer>(null) {

			@Override
			public Integer execute() throws Exception {
				final PagingResultSetData prs;
				long chattime;

				// List size when the load starts; it becomes arg2, the insertion point for an isUp
				// load.
				int size = mDataArrays.size();
				if (size > 0) {
					// Newer loads start after the newest suitable entry's server time. Older loads
					// start before the oldest entry's, unless a file-receipt time is pending.
					if (isUp) {
						chattime = getChattimeFromLocal(isUp, false);
					} else {
						if (FileHzChattime == 0) {
							chattime = getChattimeFromLocal(isUp, false);
						} else {
							chattime = FileHzChattime;
						}
					}

				} else {
					// With an empty list the boundary comes from a pending receipt time, from
					// tzDataArrays when the intent carried a msg, or is 0 otherwise.
					if (isLoadFileHZTime) {
						if (FileHzChattime == 0) {
							chattime = getChattimeFromLocal(false, false);
						} else {
							chattime = FileHzChattime;
						}
					} else if(msg != null && tzDataArrays.size() > 0){//查处所有图纸回执之下的聊天记录
						chattime = getChattimeFromLocal(false, false);
					}else{
						chattime = 0;
					}
				}
				// Here a set href grows the page by 30 on every load; otherwise it is reset to 15.
				if(msg != null && !Utils.isEmpty(href)){//查处所有图纸回执之下的聊天记录
					pageSize = pageSize + 30;
				}else{
					pageSize = 15;
				}
				if (hhType == HUIHUA_TYPE_GR) {
					IMCYxxService service = ClientFactory
							.createService(IMCYxxService.class);
					// Both ids are converted with IMManager.getImUserid before the call; with
					// pageSize 15 it asks for 22 rows.
					prs = service.queryHistoryMessage(
							IMManager.getImUserid(MyLoginUser.getUserid()),
							IMManager.getImUserid(friend.getFriendid()), isUp,
							chattime, pageSize + getNewMsgCheckNum);
				} else if (hhType == HUIHUA_TYPE_QUNZU) {
					IMCYxxQunService service = ClientFactory
							.createService(IMCYxxQunService.class);

					prs = service.queryHistoryQunMessage(im_Qun.getQid(),
							isUp, chattime, pageSize + getNewMsgCheckNum);
				} else {
					// Any other session type queries nothing, so num stays 0 and nothing is
					// posted.
					prs = null;
				}
				int num = 0;
				if (prs != null) {

					BaseRowSet brs = prs.getData().toBaseRowSet();
					num = brs.getRowCount();
					Log.i("push", "PrsNum:" + num);
					final List<ChatMsgEntity> cmeList = new ArrayList<ChatMsgEntity>();
					List<ChatMsgEntity> tempDataArrays = new ArrayList<ChatMsgEntity>();
					int checkSize = 0;
					int inSize = 0;

					// Compares against the snapshot taken before the executor started, or against
					// tzDataArrays when that snapshot is empty.
					if(dataArrays.size() == 0 && tzDataArrays.size() != 0){
						tempDataArrays = tzDataArrays;
					}else{
						tempDataArrays = dataArrays;
					}
					// When the intent carried a msg and tzDataArrays is not empty, it counts in
					// inSize how many of the first getNewMsgCheckNum rows already appear in that
					// list by packet id, and reads every row as older history.
					if(msg != null && tzDataArrays.size() > 0){//查处所有图纸回执之下的聊天记录
						while (brs.next()) {
							checkSize++;
							if(checkSize <= getNewMsgCheckNum){
								String packetid = brs.getString("packet_id");
								for (ChatMsgEntity msg : tempDataArrays) {
									if(packetid.equals(msg.getId())){
										inSize++;
										break;
									}
								}
							}
							readHistoryFromNetWork(brs, cmeList, false);
							
						}
						
					}else if (!isUp) {
						// Rows are read in order, and each kept entity goes to the front of
						// cmeList, so the last row ends up first.
						while (brs.next()) {
							readHistoryFromNetWork(brs, cmeList, isUp);
						}
					} else {

						// For newer messages the rows are walked from index num - 1 down to 0 and
						// appended, so cmeList ends in the reverse of the row order.
						for (int i = num - 1; i >= 0; i--) {
							brs.move(i);
							readHistoryFromNetWork(brs, cmeList, isUp);
						}
					}
					// The handler was created on the main thread, so posting through it runs the
					// merge there; the extra thread only sends the message.
					new Thread(new Runnable() {
						public void run() {
							Message msg = handlerNotification.obtainMessage();
							Map<String, Object> maps = new HashMap<String, Object>();
							maps.put("isNotifyAdapter", isNotifyAdapter);
							maps.put("isUp", isUp);
							maps.put("entity", cmeList);
							maps.put("size", size);
							msg.obj = maps;
							msg.arg2 = size;
							msg.sendToTarget();
						}
					}).start();
				}

				// Asks doResult for one more older load when rows came back, a receipt time is
				// pending and onlyFlag was left true by the rows.
				if (num != 0 && FileHzChattime != 0 && onlyFlag) {
					isLoadFileHZTime = true;
				} else {
					isLoadFileHZTime = false;
				}
				return num;
			}

			@Override
			public void doResult(final Integer t) {
				// The chained load asks for older history starting at FileHzChattime; the original
				// callback still runs right after with this load's count.
				if (isLoadFileHZTime) {
					Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(
							null) {
						@Override
						public void onSuccess(Integer result) {
							mAdapter.notifyDataSetChanged();
							isSuccess = true;
							isSendPicture();
						}
					};
					loadFromNetwork(networkLoadFinish, false, true);
				}

				if (loadFinishCallback != null) {
					loadFinishCallback.onSuccess(t);
				}
			}

			@Override
			public void doException(final Exception ex) {
				super.doException(ex);
				// Clears the busy flag so pull refresh can start again; no callback is called on
				// failure.
				isSuccess = true;

			}
		};
		pe.start();

	}

	/**
	 * Turns one history row into a chat-table row and, when it is to be shown, an entity in
	 * cmeList. For newer messages chattime is the device's current time and servertime the row's
	 * send_time; for older ones both are send_time. A duplicate by packet id and sender is not
	 * inserted again, and only its server time is updated.
	 */
	private void readHistoryFromNetWork(BaseRowSet brs,
			List<ChatMsgEntity> cmeList, boolean isUp) {

		String senderId = brs.getString("sender_id");
		// Converts the row's sender address to the app user id used everywhere else in this class.
		senderId = com.dortavo.jsxx.imc.android.IMMsg.getAppUserid(senderId);
		final String content;
		String packetid;
		int showHz;
		long chattime;
		long servertime;

		if (isUp) {
			chattime = System.currentTimeMillis();
			servertime = brs.getLong("send_time");
		} else {
			chattime = brs.getLong("send_time");
			servertime = chattime;
		}
		content = brs.getString("content");
		packetid = brs.getString("packet_id");
		Log.e("aaaaaaaaaaaa", "chatactivity-readHistoryFromNeWork,content:"+ content + ", pid:" + packetid
				+ ", sendtime:" + brs.getLong("send_time"));
		boolean isMsgRepeate = helper.IsMsgRepeate(userId, appid, friendId,
				packetid, senderId);
		MsgParse msg = new MsgParse();
		boolean isFinishUpload = true;
		msg.setBody(content);
		// ChatUntils.getNr picks the NrObject that supplies the type id, the href, the "jsz"
		// parameter and the voice length "s".
		final NrObject nr = ChatUntils.getNr(msg);
		String id = nr.getId();
		String objid = nr.getHref();
		String path = "";
		String jsz = nr.getParam("jsz");

		int voiceTime = nr.getInt("s");
		// For a message with an attachment, the upload state is asked from MessageObjectService,
		// one blocking call per row on the worker thread. A failing call keeps isFinishUpload
		// true, and upload is stored as 2 for finished and 1 for not.
		if (objid != null && !"".equals(objid)) {
			MessageObjectService service = ClientFactory.createService(MessageObjectService.class);
			try {
				isFinishUpload = service.isUploadFinish(objid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			path = ChatUntils.getPath(objid);

		} else {
			objid = "";
		}

		int upload;
		if (isFinishUpload) {
			upload = 2;
		} else {
			upload = 1;
		}
		
		final ChatMsgEntity cme;
		
		// Starting value: 0 when href is set and jsz is this user, else 1. The non-receipt branch
		// below overwrites it with 0 or 3.
		if(msg != null && !Utils.isEmpty(href) && userId.equalsIgnoreCase(jsz)){//查处所有图纸回执之下的聊天记录
			showHz = 0;
		}else{
			showHz = 1;
		}
		Map<String, Object> map; 
		// A file receipt for another user, and not for "yxx_all", is never added to cmeList. Its
		// chattime goes to FileHzChattime so the next older load can start from it, and a bare
		// entity is built only to fill the stored row.
		if (NrSysFile.isMe(id) && !userId.equalsIgnoreCase(jsz) && !jsz.equalsIgnoreCase("yxx_all")) {
			FileHzChattime = chattime;
			cme = new ChatMsgEntity();
			cme.setObjid(objid);
			cme.setHhType(hhType);
			cme.setFriendid(friendId);
			cme.setSenderid(senderId);
			cme.setText(content);
			cme.setPath(path);
			cme.setServertime(servertime);
		} else {
			// Every other row clears the pending receipt time and onlyFlag. A file receipt for
			// this user or for all is stored with showHz 0, and all other messages with 3.
			if (NrSysFile.isMe(id)) {
				// 如果是好友自己的回执，就不显示
				showHz = 0;
			} else {
				showHz = 3;
			}
			onlyFlag = false;
			FileHzChattime = 0;
			
			map = new HashMap<String, Object>();
			map.put("senderId", senderId);
			map.put("chattime", chattime);
			map.put("servertime", servertime);
			map.put("content", content);
			map.put("packedId", packetid);
			// Stored as short 1 so localToEntity parses it to status 1.
			map.put("sendStatus", (short) 1);
			map.put("path", path);
			map.put("isShowHz", showHz);
			map.put("isReceiveMsg", 1);
			cme = localToEntity(map, true);
			if(!isMsgRepeate){
				// Kept when no href is set or when the entity's href equals it; newer rows are
				// appended and older ones go to the front.
				if ((!Utils.isEmpty(href) && cme.getHref().equals(href)) || Utils.isEmpty(href)) {

					if (isUp) {
						cmeList.add(cme);
					} else {
						cmeList.add(0, cme);
					}
				}
			}
			
		}
		// Checked after every row: nothing collected yet and an empty list mean only hidden
		// receipts so far.
		if (Utils.isEmpty(cmeList) && Utils.isEmpty(mDataArrays)) {
			onlyFlag = true;
		}
		// With tzDataArrays filled and an empty list, the boundary follows each row's chattime and
		// ends at the last row read.
		if (!Utils.isEmpty(tzDataArrays) && Utils.isEmpty(mDataArrays)) {
			FileHzChattime = chattime;
		}

		// noSendTimeMap keeps packet ids whose send_time was zero or negative, and drops an id
		// once a positive time arrives for it.
		if (!isMsgRepeate) {
			ContentValues values = ChatUntils.putContentValues(cme,
					Long.toString(chattime), userId, packetid, appid, upload,
					0, voiceTime, 1, showHz, 1);
			helper.insert(values, "chattable");
			if(brs.getLong("send_time")<=0){
				noSendTimeMap.put(packetid, new StringBuilder().append(brs.getLong("send_time")).toString());
			}else{
				noSendTimeMap.remove(packetid);
			}
		} else {
			Log.e("push", "ChatActivity.readHistoryFromNetWork()网络获取消息重复，不进行插入数据库，改为修改消息服务器时间");
			helper.updateReceiveMsg(1, packetid,servertime);
		}
		
	}
	private Map<String, String> noSendTimeMap = new HashMap<String, String>();
	private FrameLayout chatFrame;
	
	/**
	 * Sends SUCCESS with num to handlerPosition from a short-lived thread, so the scroll itself
	 * runs on the main thread.
	 */
	private void RefreshTofixedPosition(final int num) {

		new Thread(new Runnable() {
			public void run() {
				Message msg = handlerPosition.obtainMessage();
				msg.what = SUCCESS;
				msg.arg1 = num;
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * 列表下拉刷新
	 */
	private void pullRefresh() {
		// One load at a time: while busy it just ends the refresh animation. Otherwise it reads an
		// older local page first, and asks the network for older history only when that page
		// yields 0, as when all local rows are already shown. Both paths scroll to the count of
		// rows read.
		if (isSuccess) {
			isSuccess = false;
			Callback<Integer> localLoadFinish = new DefaultCallback<Integer>(
					null) {
				@Override
				public void onSuccess(Integer result) {
					if (result == 0) {
						Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(
								null) {
							@Override
							public void onSuccess(Integer result) {
								mListView.onRefreshComplete();
								mAdapter.notifyDataSetChanged();
								RefreshTofixedPosition(result);
								isSuccess = true;
							}
						};
						// isNotifyAdapter is false here because this callback redraws instead.
						loadFromNetwork(networkLoadFinish, false, false);
					} else {
						mListView.onRefreshComplete();
						mAdapter.notifyDataSetChanged();
						RefreshTofixedPosition(result);
						isSuccess = true;
					}
				}

			};
			loadFromLocal(localLoadFinish);

		} else {
			RefreshTofixedPosition(0);
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}

	}

	/**
	 * 默认下载状态
	 * 
	 * @return map
	 */
	private Map<String, String> getDefaultDownloadStatus() {
		// Per-type download settings from AppMethod under "img", "voice" and "file", handed to the
		// adapter.
		Map<String, String> mDownloadStatus = new HashMap<String, String>();
		mDownloadStatus.put("img", AppMethod.getImgStatus(this));
		mDownloadStatus.put("voice", AppMethod.getVoiceStatus(this));
		mDownloadStatus.put("file", AppMethod.getFileStatus(this));
		return mDownloadStatus;
	}

	/**
	 * Builds an entity from a row map, as written by readHistoryFromNetWork or read from the chat
	 * table. Missing values fall back to "", 0 and isShowHz 3. sendStatus must be present and
	 * numeric, since it goes through Short.parseShort. isSaveToLocal false, used for table rows,
	 * lets the NrOAStep check below drop the entity by returning null.
	 */
	private ChatMsgEntity localToEntity(Map<String, Object> map, boolean isSaveToLocal) {
		if(tzDataArrays != null && tzDataArrays.size() > 0)
			tzDataArrays.clear();
		Object obj = map.get("senderId");
		String senderId = obj == null ? "" : obj.toString();
		obj = map.get("chattime");
		long chattime = Long.parseLong(obj == null ? "0" : obj.toString());
		obj = map.get("servertime");
		long servertime = Long.parseLong(obj == null ? "0" : obj.toString());
		obj = map.get("content");
		String content = obj == null ? "" : obj.toString();
		obj = map.get("packedId");
		String packedId = obj == null ? "" : obj.toString();
		obj = map.get("sendStatus");
		String status = obj == null ? "" : obj.toString();
		Log.e("push", "chatActivity().LoadMshEntity()->content:" + content
				+ ", packageId:" + packedId);
		obj = map.get("path");
		String path = obj == null ? "" : obj.toString();
		obj = map.get("isShowHz");
		int isShowHz = Integer.parseInt(obj == null ? "3" : obj.toString());
		obj = map.get("isReceiveMsg");
		int isReceiveMsg = Integer.parseInt(obj == null ? "0" : obj.toString());
		MsgParse parse = new MsgParse();
		parse.setBody(content);
		NrObject nr = ChatUntils.getNr(parse);
		String jsz = nr.getParam("jsz");

		String id = nr.getId();
		String objid = nr.getHref();
		if (objid == null) {
			objid = "";
		}
		// For an image whose stored local path has an image extension and exists, that path joins
		// listContent, the list handed to the preview.
		if (NrImage.isMe(id) && objid != null) {
			String localpath = helper.getPath(objid, userId, appid, friendId);
			if (localpath != null
					&& (localpath.endsWith(".jpg")
							|| localpath.endsWith(".png")
							|| localpath.endsWith(".gif")
							|| localpath.endsWith(".jpeg")
							|| localpath.endsWith(".bmp") || localpath
								.endsWith(".pic"))
					&& new File(localpath).exists()) {
				// The network load calls this off the UI thread, where the adapter and the send
				// classes use the image list, so the list is changed there.
				runOnUiThread(new Runnable() {
					public void run() {
						listContent.add(localpath);
						Set<String> h = new HashSet<String>(listContent);
						listContent.clear();
						listContent.addAll(h);
					}
				});
			}
		}
		boolean isSend;
		int msgType;
		String name;
		// Compared with the logged-in id to decide the side, the message type and the shown name.
		if (senderId.equalsIgnoreCase(MyLoginUser.getUserid())) {
			isSend = true;
			msgType = ChatMsgEntity.SendTypeForChat(id, jsz);
			name = userName;
		} else {
			isSend = false;
			msgType = ChatMsgEntity.ReceiveTypeForChat(id, jsz);
			name = getFromMsgName(senderId, chattime);
		}
		int voiceTime = nr.getInt("s");
		Timestamp Date = new Timestamp(chattime);
		ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(msgType,
				parse, path, packedId, voiceTime, Date, isSend,
				name, hhType, senderId, friendId, objid,
				servertime,isReceiveMsg);

		short intStatus = Short.parseShort(status);
		// A stored status of 0 is shown as 9, the value onMessageReceive gives to failed sends.
		if (intStatus == 0) {
			intStatus = 9;
		}

		entity.setStatus(intStatus);
		entity.setIsShowHz(isShowHz);
		// Defaults to this activity's href; a NrOAStep in the body replaces it with the step's own
		// href.
		entity.setHref(href);
		tzDataArrays.add(entity);
		List<NrObject> list = parse.list();
		Iterator<NrObject> iter = list.iterator();
		while (iter.hasNext()) {
			NrObject nrs = (NrObject) iter.next();
			if (NrOAStep.isMe(nrs.getId())) {
				NrOAStep nos = NrOAStep.copyFrom(nrs);
				entity.setHref(nos.getHref());
				// For rows from the table only the first NrOAStep counts. Its pid must equal the
				// constant read in initData and its href this activity's href, or the row is
				// dropped. A kept row gets msg attached when the step has a "flowid". Bodies
				// without any NrOAStep are always kept.
				if(!isSaveToLocal){
					if(nos != null){
						String pid = nos.getParam("pid");
						if(pid.equals("72988f1b55aa4e2d8183edf947a9cdd6")){
							if(nos.getHref().equals(href)){
								if(msg != null && !Utils.isEmpty(nos.getParam("flowid"))){
									entity.setImMsg(msg);
								}
							}else{
								entity = null;
							}
						}else{
							entity = null;
						}
						break;
					}
				}
			}
		}
		return entity;
	}
	
	/**
	 * Friend chat: the friend's name. Group chat: the member's name from the group cache. Failing
	 * that, the sender id stored for this chattime is looked up in the friend cache, and the id
	 * itself becomes the name when that fails too. Other session types give null.
	 */
	private String getFromMsgName(String senderId, long chattime) {
		String name = null;
		if (hhType == HUIHUA_TYPE_GR) {
			if (friend != null) {
				name = friend.getXm();
			} else {
				String senderIds = helper.querySenderId(userId, appid,
						friendId, Long.toString(chattime));
				IM_Friend f = IMFriendCache.cache.getFriend(senderIds);
				if (f == null) {
					name = senderIds;
				} else {
					name = f.getXm();
				}
			}

		} else if (hhType == HUIHUA_TYPE_QUNZU) {
			IM_Qun_Member qunName = IMQunAndDiscusCache.cache.getMember(im_Qun.getQid(), senderId);
			if (qunName != null) {
				name = qunName.getXm();
			} else {
				String senderIds = helper.querySenderId(userId, appid,
						friendId, Long.toString(chattime));
				IM_Friend f = IMFriendCache.cache.getFriend(senderIds);
				if (f == null) {
					name = senderIds;
				} else {
					name = f.getXm();
				}
			}

		}
		return name;
	}

	/**
	 * 初始化监听器
	 */
	@SuppressLint("NewApi")
	public void initListener() {
		// 顶部返回按钮监听
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both back controls run chatExit and then finish, so the activity closes even
				// when chatExit does not finish it.
				chatExit();
				finish();
			}
		});
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatExit();
				finish();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Person info for a friend, member list for a group; the group screen also gets
				// the intent's msg.
				Intent intent = null;
				if(hhType == HUIHUA_TYPE_GR){
					intent  = new Intent(getBaseContext(),InfoPerson.class);
					intent.putExtra("friend", friend);
				}else if(hhType == HUIHUA_TYPE_QUNZU){
					intent  = new Intent(getBaseContext(),QunZuChengyuanActivity.class);
					intent.putExtra("im_Qun", im_Qun);
					intent.putExtra("msg", msg);
				}
				ChatActivity.this.startActivity(intent);
			}
		});
		// 发送
		mBtnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is the switch: afterTextChanged sets it to "发送" for non-empty input
				// and clears it otherwise, so an empty box opens the extra panel instead of
				// sending.
				boolean isSend = mBtnSend.getText().equals("发送");

				if(isSend){
					String contString = mEditTextContent.getText().toString();
					ChatSendText sendText = new ChatSendText(ChatActivity.this, mDataArrays, mPacket, friendId, helper);
					sendText.send(contString, null, false, null, appid);
				}else{
					showViewMore();
					showViewBiaoqingNormal();
				}

			}
		});

		// 语音/文字输入切换
		chatting_mode_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// btn_vocie true means voice mode. Leaving it shows and focuses the input, opens
				// the keyboard and scrolls to the bottom; entering it shows the record button that
				// onTouchEvent tracks.
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					mEditTextContent.setFocusable(true);
					mEditTextContent.setFocusableInTouchMode(true);
					mEditTextContent.requestFocus();
					imm.showSoftInput(mEditTextContent, 0);

					mListView.setSelection(mListView.getCount());
					btn_vocie = false;
					chatting_mode_btn
							.setBackgroundResource(R.drawable.voice);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mEditTextContent.setVisibility(View.GONE);
					chatting_mode_btn.setBackgroundResource(R.drawable.write);
					btn_vocie = true;
				}
				showViewBiaoqingNormal();
				showViewMoreNormal();
			}
		});

		// 语音按钮监听
		mBtnRcd.setOnTouchListener(new OnTouchListener() {

			// Returning false leaves the press unconsumed so it reaches the activity's
			// onTouchEvent, where recording starts and stops.
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 表情发送监听
		ivChatBiaoqing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches back to text mode first, since the emoji grid writes into the input.
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatting_mode_btn
							.setBackgroundResource(R.drawable.voice);
				}
				showViewBiaoqing();
				showViewMoreNormal();

			}
		});

		// 输入框监听
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			CharSequence str;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				str = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					Drawable d = getResources().getDrawable(
							R.drawable.chat_send_btn);
					mBtnSend.setBackgroundDrawable(d);
					mBtnSend.setText("发送");
				} else {
					Drawable d = getResources().getDrawable(
							R.drawable.type_select_btn_nor);
					mBtnSend.setBackgroundDrawable(d);
					mBtnSend.setText("");
				}

			}
		});

		// 输入框点击回调
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showViewBiaoqingNormal();
				showViewMoreNormal();
				imm.showSoftInput(mEditTextContent, 0);

				mListView.setSelection(mListView.getCount());
			}
		});

		// Photos are taken through the camera entry of the extra panel instead.
		mBtnCamera.setVisibility(View.GONE);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getBaseContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Rebuilds the static helper when its database handle is gone, before reading more
				// pages.
				if (helper.db == null) {
					helper = new DBHelperChat(ChatActivity.this);
				}
				pullRefresh();
			}

		});

		tvUnReadMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llUnReadMsgContainer.setVisibility(View.GONE);

				new Thread(new Runnable() {
					public void run() {
						Message msg = handlerPosition.obtainMessage();
						msg.what = SUCCESS;
						// Scrolls to the first unread row, list size minus the unread count,
						// capped by handlerPosition: 30 entries and 12 unread give 18, which
						// becomes row 15.
						msg.arg1 = mDataArrays.size() - UnReadMsgNum;
						handlerPosition.sendMessage(msg);
					}
				}).start();

			}
		});

		ibtnUnReadMsgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llUnReadMsgContainer.setVisibility(View.GONE);

			}
		});
		
		btnCallPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The menu's buttons call itemsOnClick; it is anchored at the bottom centre of the
				// chat frame.
				menuWindow = new BottomPopmenu(ChatActivity.this, itemsOnClick);
				menuWindow.showAtLocation(chatFrame, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
				
			}
		});
		mListView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps and touches on the list hide the keyboard; the touch listener returns false
				// so scrolling still works.
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

	}

	private BottomPopmenu menuWindow;
	//为弹出窗口实现监听类    
	private OnClickListener  itemsOnClick = new OnClickListener(){
	
		public void onClick(View v) {
			// Closes the menu first; the phone and text buttons differ only in the action passed
			// on.
			menuWindow.dismiss();    
		    if(v.getId() == R.id.btn_bottomdialog_phone){
		    	CallPhoneOrSendMsg(Intent.ACTION_CALL);
		    }else if(v.getId() == R.id.btn_bottomdialog_text){  
		    	CallPhoneOrSendMsg(Intent.ACTION_SENDTO);
		    }else{  
		    	DialogUtils.showShortToast(ChatActivity.this, "其他");
		    }   
		}
		
		private void CallPhoneOrSendMsg(String intentName){
			// The mobile field may list several numbers separated by commas. One number opens the
			// dialer (ACTION_CALL only selects this branch) or an SMS compose screen. Several,
			// e.g. two numbers giving a two-element array, open HuDongLianXiRenCallPhone with
			// "phonelist", plus an empty "sms_body" for texting.
			String phoneNumber = friend.getMobile();
			Intent intent = null;
			if(!Utils.isEmpty(phoneNumber)){
				if(phoneNumber.indexOf(",") == -1){
					if(intentName.equals(Intent.ACTION_CALL)){
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}else{
						intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
						intent.putExtra("sms_body", "");
					}
				}else{
					if(intentName.equals(Intent.ACTION_CALL)){
						String[] strarrayPhone = phoneNumber.split(",");
						intent = new Intent(ChatActivity.this, HuDongLianXiRenCallPhone.class);
						intent.putExtra("phonelist", strarrayPhone);
					}else{
						String[] strarrayPhone = phoneNumber.split(",");
						intent = new Intent(ChatActivity.this, HuDongLianXiRenCallPhone.class);
						intent.putExtra("phonelist", strarrayPhone);
						intent.putExtra("sms_body", "");
					}
				}
				startActivity(intent);
			}else{
				DialogUtils.showShortToast(ChatActivity.this, "该用户没有登记电话号码");
			}
			
			if(menuWindow != null){
				menuWindow.closePopupWindow();
			}
		}
		
	};
	
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		// Any exception from these paths, including a failing gallery query, is printed and the
		// result is ignored.
		try {

			// 相机
			if (requestCode == REQUEST_CAMERA) {
				if (resultCode == Activity.RESULT_OK) {
					setFromCamera(fn);
				}
			}

			// 相册
			if (requestCode == REQUEST_XC) {
				if (resultCode == Activity.RESULT_OK) {
					setFromGallery(data);
				}
			}
			if (resultCode == RESULT_CANCELED) {

			} else if (resultCode == Activity.RESULT_OK
					&& requestCode == REQUEST_SENDFILE) {
				// 把返回的文件位置传给listview并刷新列表
				if (ChatUntils.isNetworkConnected(getBaseContext())) {
					// Closes the extra panel, then sends every chosen path in one ChatSendFile
					// call.
					showViewMoreNormal();
					ChatSendFile chatFile = new ChatSendFile(ChatActivity.this,
							mDataArrays, listContent, friendId, helper);
					List<String> listPath = data
							.getStringArrayListExtra(EXTRA_FILE_CHOOSER);

					chatFile.sendFile(listPath, appid);
				} else {
					Toast.makeText(getBaseContext(), "网络不佳",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens HuDongShowImage with the picked path and the whole image list, then finishes this
	 * activity. The extras carry the keys initData reads: friend, im_Qun, huihuatype and msg.
	 */
	private void skipToShowImg(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("isSign", true);
		intent.putExtra("friend", friend);
		intent.putExtra("im_Qun", im_Qun);
		intent.putExtra("huihuatype", hhType);
		intent.putStringArrayListExtra("imgTotalNumPath",
				(ArrayList<String>) listContent);
		intent.putExtra("position", 0);
		intent.putExtra("msg", msg);
		intent.setClass(ChatActivity.this, HuDongShowImage.class);
		ChatActivity.this.startActivity(intent);
		finish();
	}

	/**
	 * 相机回退
	 */
	private void setFromCamera(String path) throws Exception {
		// An empty or null fn falls back to AppMethod.getCameraPath.
		if (path == null || path.equals("")) {
			path = AppMethod.getCameraPath(getBaseContext(), "");
		}

		skipToShowImg(path);

	}

	/**
	 * 相册回退
	 */
	private void setFromGallery(Intent data) throws Exception {
		// Resolves the picked content Uri to a file path through the MediaStore DATA column; the
		// cursor is closed even when reading fails, and a null intent does nothing.
		if (data != null) {
			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.getBaseContext().getContentResolver()
					.query(uri, filePathColumn, null, null, null);
			String picturePath;
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
			showViewMoreNormal();
			skipToShowImg(picturePath);

		}
	}

	private void isSendPicture() {
		// Runs from network-load callbacks, so the picture is sent after the loaded history.
		if (sendPicture) {
			boolean isNet = ChatUntils.isNetworkConnected(this);
			if (isNet) {
				ChatSendImg sendImg = new ChatSendImg(ChatActivity.this,
						mDataArrays, listContent, friendId, helper, inst);
				sendImg.sendPicture(picturePath, appid);
			} else {
				Toast.makeText(getBaseContext(), "网络不给力", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	// 获取存储路径
	public static String getMsgObjDir() throws Exception {
		return IMManager.getMsgObjDir();
	}

	// 刷新列表并滚动到底部
	public static void refresh() {

		// Redraws and scrolls to the last row; before any chat has built its adapter it only
		// prints a message.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount());
		} else {
			System.out.println("mAdapter is null");
		}
	}

	/**
	 * Exposed through isStop() and isDestroy(); onResume clears both.
	 */
	private boolean isStop;
	private boolean isDestroy;

	@Override
	protected void onStop() {
		isStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		// Undoes onResume's registration and initData's curChatUser, and removes a pending poll so
		// a recording stops updating.
		IMManager.unregisterListener(this, this);
		IMManager.curChatUser = null;
		ZnpcApplication.setChatActivity(null);
		mHandler.removeCallbacks(mPollTask);
		super.onDestroy();
	}
	
	public boolean isStop(){
		return isStop;
	}
	
	public boolean isDestroy(){
		return isDestroy;
	}

	@Override
	public boolean onMessageReceive(com.dortavo.jsxx.imc.android.IMMsg msg) {
		// Returns false for anything that is not a message or that belongs to another chat, and
		// true once handled.
		if(!msg.isMessage()){
			return false;
		}else{
			// Send-status reports record "1" or "0" for the packet id in mPacket and update every
			// matching entity, searching from the newest end.
			if(msg.isSendStatusMessage()){
				//发送状态消息
				String id = msg.getId();
				if(id == null){
					return true;
				}
				
				mPacket.put(id, msg.isSendSuccess()?"1":"0");
				int size = mDataArrays.size() - 1;
				if (size >= 0) {
					for (int i = size; i >= 0; i--) {
						ChatMsgEntity sendEntity = mDataArrays.get(i);

						String id0 = sendEntity.getId();

						String objid = sendEntity.getObjid();
						if (objid == null) {
							objid = "";
						}
						if (id0 == null || "".equals(id0)) {
							id0 = "";
						} else {

							// A failed send, or any report while IMManager says the login is gone,
							// marks the entity 9 in memory and in the table and redraws.
							if (id0.equals(id) && (msg.isSendFailed() || !IMManager.isLogin())) {
								sendEntity.setId(id);
								sendEntity.setStatus((short) 9);
								helper.updateSendStatus(
										9,
										sendEntity.getDate(), "", userId,
										sendEntity.getFriendid());
								refresh();
							}
							// Success sets status 1 in memory; updatePackid then writes the
							// entity's current status, objid and ids for its row.
							if (id0.equals(id)) {
								if (msg.isSendSuccess()) {
									sendEntity.setId(id);
									sendEntity
											.setStatus((short) 1);
								} else if (msg.isSendFailed()) {
									sendEntity.setId(id);
									sendEntity.setStatus((short) 9);
									helper.updateSendStatus(
											9,
											sendEntity.getDate(), "", userId,
											sendEntity.getFriendid());
									refresh();
								}
								helper.updatePackid(id0, sendEntity.getStatus(),
										sendEntity.getDate(), objid,
										sendEntity.getSenderid(),
										sendEntity.getFriendid());
							}
						}
						
					}
				}
				
				return true;
			}
		}
		String senderId, xm, listContent;
		// 获取发送人信息
		boolean isSend = false;
		String from = msg.getFrom();
		senderId = com.dortavo.jsxx.imc.android.IMMsg.getAppUserid(from);
		// Group messages count only when the sender address is this group. The member id is the
		// resource part of the address, converted and cut at a "~" after position 0, so "a~b"
		// gives "a".
		if (msg.isQunMessage()) {
			// 群消息
			IM_Qun qun;
			if (im_Qun != null && im_Qun.getQid().equalsIgnoreCase(senderId)) {
				qun = IMQunAndDiscusCache.cache.getQun(im_Qun.getQid());
				if (qun == null) {
					return false;
				}
				qun.setNewMsgNum(0);
				IM_Qun_Member m;
				senderId = StringUtils.parseResource(msg.getFrom());
				if (senderId == null || "".equals(senderId)) {
					return false;
				}
				senderId = com.dortavo.jsxx.imc.android.IMMsg.getAppUserid(senderId);
				int idx = senderId.indexOf("~");
				if (idx > 0) {
					senderId = senderId.substring(0, idx);
				}

				m = IMQunAndDiscusCache.cache.getMember(senderId);
				if (m == null) {
					m = IMQunAndDiscusCache.cache.getMember(senderId);
				}
				if (m == null) {
					xm = senderId;
				} else {
					xm = m.getXm();
				}
				// Own messages echoed back through the group are shown on the sending side.
				isSend = false;
				if (senderId.equalsIgnoreCase(MyLoginUser.getUserid())) {
					isSend = true;
				}
				
			} else {
				return false;
			}
		} else {
			// In a friend chat, this user's own message counts only when addressed to this friend;
			// a message from anyone else must come from the friend.
			if (senderId.equalsIgnoreCase(MyLoginUser.getUserid())) {
				if (friend != null && friend.getFriendid().equalsIgnoreCase(
						com.dortavo.jsxx.imc.android.IMMsg.getAppUserid(msg.getTo()))) {
					xm = userName;
					isSend = true;
				} else {
					return false;
				}
			} else {
				if (friend != null && friend.getFriendid().equalsIgnoreCase(senderId)) {
					IM_Friend im_f = IMFriendCache.cache.getFriend(friendId);
					if (im_f != null) {
						im_f.setNewMsgNum(0);
					}
					xm = getFromMsgName(senderId, 0);
				} else {
					return false;
				}
			}
		}

		listContent = msg.getBody();

		int MsgType = 0;
		MsgParse parse = new MsgParse();
		parse.setBody(listContent);
		List<NrObject> vNr = parse.list();
		NrObject nr = null;
		String id = "", objid = "", jsz = "";
		// An empty body gives message type 0 and empty ids.
		if (vNr == null || vNr.isEmpty()) {
			objid = "";
			id = "";
		} else {
			nr = vNr.get(0);
			id = nr.getId();
			jsz = nr.getParam("jsz");
			objid = nr.getHref();
			if (isSend) {
				MsgType = ChatMsgEntity.SendTypeForChat(id, jsz);
			} else {
				MsgType = ChatMsgEntity.ReceiveTypeForChat(id, jsz);
			}
		}

		Log.i("push", "本机时间：" + System.currentTimeMillis());
		Log.i("push", "sendTime：" + msg.getSendTime().getTime());
		// The send time serves as both the date and the server time, and isReceiveMsg is 0.
		ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(MsgType,
				parse, "", "", 0, msg.getSendTime(), isSend, xm,
				hhType, senderId, friendId,objid,msg.getSendTime().getTime(),
				0);

		entity.setStatus((short) 1);
		
		// Shown right away; the table insert follows only when the packet id is new.
		mDataArrays.add(entity);
		Log.i("push", "OnMsgRec:" + entity.getText() + "-->" + entity.getDate());
		refresh();
		String packId = msg.getId();
		boolean isRepeate = helper.IsMsgRepeate(userId, appid, friendId,
				packId, senderId);
		Log.i("push", "isRepeate:" + isRepeate);

		if (!isRepeate) {
			String sendTime = String.valueOf(msg.getSendTime().getTime());
			
			int showHz;
			int voiceTime = 0;
			
			// System messages get 2 when jsz is this user, else 1; voice messages get 3 plus their
			// length "s"; all others get 3. Rows are stored with upload 2.
			if (NrSys.isMe(id)) {
				if(jsz.equals(userId)){
					showHz = 2;
				}else{
					showHz = 1;
				}
			}else if(NrSound.isMe(id)){
				voiceTime = nr.getInt("s");
				showHz = 3;
			}else{
				showHz = 3;
			}
			ContentValues values = ChatUntils.putContentValues(
					entity, sendTime,
					userId, packId, appid,
					2, 0, voiceTime, 1, showHz,entity.getIsReceiveMsg());
			helper.insert(values, "chattable");
		}
		return true;
	}

	/**
	 * 录音方法
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed arrive here. Without external storage nothing is recorded
		// and the event is reported as unhandled.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		} else {
			if (btn_vocie) {
				// Window coordinates of the record button and of the cancel area, compared with
				// the event position below.
				int[] location = new int[2];
				mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
				int[] del_location = new int[2];
				del_re.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_x = del_location[0];

				// flag 1 means idle and 2 means recording. A press counts only inside the
				// button's bounds in window coordinates.
				if ((event.getAction() == MotionEvent.ACTION_DOWN) && flag == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG)
								.show();
						return false;
					}
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X
							&& event.getY() < btn_rc_Y + mBtnRcd.getHeight()
							&& event.getX() < btn_rc_X + mBtnRcd.getWidth()) {//判断手势按下的位置是否是语音录制按钮的范围内
						mBtnRcd.setBackgroundResource(R.drawable.voice_pressed);
						mBtnRcd.setTextColor(getResources().getColor(R.color.wh));
						mBtnRcd.setPadding(0, 0, 0, 0);
						rcChat_popup.setVisibility(View.VISIBLE);
						voice_rcd_hint_loading.setVisibility(View.VISIBLE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						// Reset before each recording; mPollTask adds 0.3 per poll.
						recordTime = 0;
						// After 200 ms the loading hint gives way to the recording hint.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding
										.setVisibility(View.VISIBLE);
							}
						}, 200);
						img1.setVisibility(View.VISIBLE);
						del_re.setVisibility(View.GONE);
						// The clip is named yyyyMMdd_HHmmss.amr, so two recordings started in the
						// same second share one file name.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyyMMdd_HHmmss");
						String timeStamp = format.format(new Date());
						voiceName = timeStamp + ".amr";

						try {
							// start catches its own failures, so flag still becomes 2 and the
							// release goes through the usual path.
							start(PictureUtils
									.getSaveTemp(LoginUser.userDir, "voice"),
									voiceName);
						} catch (Exception e) {
							e.printStackTrace();
						}

						flag = 2;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& flag == 2) {//判断手势是否松开
					mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
					mBtnRcd.setTextColor(getResources().getColor(R.color.gray));
					rcChat_popup.setVisibility(View.GONE);
					// Release stops polling and the recorder before deciding whether to cancel or
					// send.
					stop();
					//获取滑动位置是否在取消的范围内
					if ((event.getY() >= del_Y && event.getY() <= del_Y
							+ del_re.getHeight())
							&& (event.getX() >= del_x && event.getX() <= del_x
									+ del_re.getWidth())) {
						// Releasing over the cancel area deletes the clip and sends nothing.
						rcChat_popup.setVisibility(View.GONE);
						img1.setVisibility(View.VISIBLE);
						del_re.setVisibility(View.GONE);
						flag = 1;
						try {
							File file = new File(PictureUtils.getSaveTemp(
									LoginUser.userDir, "voice") + "/" + voiceName);
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						flag = 1;
						// recordTime grows by the poll interval in seconds per poll, and time is
						// floor(recordTime) + 2. Anything under 3 means under 1 s: 0.9 gives 2
						// and is rejected, while 1.2 gives 3 and is sent.
						int time = (int) Math.floor(recordTime) + 2;
						if (time < 3) {
							Toast.makeText(getBaseContext(), "录制时间太短",
									Toast.LENGTH_SHORT).show();
							return false;
						}
						// 发送语音
						try {
							// Offline, the clip stays on disk and is not sent.
							if (!ChatUntils.isNetworkConnected(getBaseContext())) {

								DialogUtils.showShortToast(
										getBaseContext(),
										"网络不佳");

							} else {

								ChatSendVoice chatVoice = new ChatSendVoice(
										ChatActivity.this, 
										mDataArrays,
										mPacket, friendId,
										helper);
								chatVoice
										.sendVoice(
												time,
												PictureUtils
														.getSaveTemp(
																LoginUser.userDir,
																"voice") + "/"
														+ voiceName, appid);

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						rcChat_popup.setVisibility(View.GONE);
					}
				}

				// Runs for every event in voice mode: a finger above the record button shows the
				// cancel area and highlights it while over it, otherwise the normal hint returns.
				if (event.getY() < btn_rc_Y) {
					Animation mLitteAnimation = AnimationUtils.loadAnimation(
							this, R.anim.cancel_rc);
					Animation mBigAnimation = AnimationUtils.loadAnimation(
							this, R.anim.cancel_rc2);

					img1.setVisibility(View.GONE);
					del_re.setVisibility(View.VISIBLE);
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
					// 判断指头滑动是否划过文字按钮
					if ((event.getY() >= del_Y && event.getY() <= del_Y
							+ del_re.getHeight())
							&& (event.getX() >= del_x && event.getX() <= del_x
									+ del_re.getWidth())) {
						del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
						sc_img1.startAnimation(mLitteAnimation);
						sc_img1.startAnimation(mBigAnimation);
					}

				} else {

					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					del_re.setBackgroundResource(0);
				}
			} else if (btn_imm_hide) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
			}

		}
		return super.onTouchEvent(event);
	}

	/**
	 * 录音方法调用
	 */
	private void start(String paths, String name) {
		// Starts the recorder into paths and name, then schedules the first poll after
		// POLL_INTERVAL ms; if the recorder fails, polling is never scheduled.
		try {
			mSensor.start(paths, name);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 录音方法停止
	 */
	private void stop() {
		// Removes both tasks first so no poll runs against a stopped recorder, then resets the
		// volume image.
		try {
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();
			volume.setImageResource(R.drawable.amp1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	private String voiceName;

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();

		}
	};
	/**
	 * Seconds recorded so far, in steps of 0.3.
	 */
	private float recordTime;

	/**
	 * Reschedules itself before the limit check, and stop() removes that pending run. recordTime
	 * grows by POLL_INTERVAL in seconds per poll, so 58 is reached after about 58 seconds. The
	 * clip is then sent and flag goes back to 1, so the later release is ignored.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			recordTime += POLL_INTERVAL / 1000f;
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

			// 录音时间到达上限时自动停止并发送
			if (recordTime >= 58) {
				stop();
				mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
				mBtnRcd.setTextColor(getResources().getColor(R.color.gray));
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				flag = 1;
				// At the limit, recordTime is just past 58, e.g. 58.2, so time is 58 + 2 = 60.
				int time = (int) Math.floor(recordTime) + 2;
				try {
					if (!ChatUntils.isNetworkConnected(getBaseContext())) {

						DialogUtils.showShortToast(
								getBaseContext(),
								"网络不佳");

					} else {
						ChatSendVoice chatVoice = new ChatSendVoice(
								ChatActivity.this, 
								mDataArrays,
								mPacket, friendId,
								helper);
						chatVoice
								.sendVoice(
										time,
										PictureUtils
												.getSaveTemp(
														LoginUser.userDir,
														"voice") + "/"
												+ voiceName, appid);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				rcChat_popup.setVisibility(View.GONE);
			}

		}
	};

	private void updateDisplay(double signalEMA) {

		// Truncates the amplitude and maps pairs to seven images: 0–1 gives amp1 up to 10–11
		// giving amp6, and anything else, negatives included, gives amp7. For example 5.7 becomes
		// 5 and shows amp3.
		switch ((int) signalEMA) {

		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
	
	private void showViewBiaoqing() {
		// The panel is inflated from its stub once, and later calls only show it. Only the first
		// grid is filled here; GuidePageChangeListener fills the other two on first selection.
		if(viewBiaoqing != null){
			viewBiaoqing.setVisibility(View.VISIBLE);
		}else{
			final ViewStub stub = (ViewStub)findViewById(R.id.viewstub_showbiaoqing);
			viewBiaoqing = stub.inflate();
			ImageView page0 = (ImageView) viewBiaoqing.findViewById(R.id.page0_select);
			ImageView page1 = (ImageView) viewBiaoqing.findViewById(R.id.page1_select);
			ImageView page2 = (ImageView) viewBiaoqing.findViewById(R.id.page2_select);
			
			ViewPager viewPager = (ViewPager) viewBiaoqing.findViewById(R.id.viewpager);
			LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);

			final ArrayList<GridView> grids = new ArrayList<GridView>();
			GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
			GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
			GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
			ChatUntils.TextToFace(mSmileyTexts1, DEFAULT_SMILEY_TEXTS1,
					Expressions.DEFAULT_SMILEY_RES_IDS, gView1,
					mEditTextContent,ChatActivity.this);
			grids.add(gView1);
			grids.add(gView2);
			grids.add(gView3);
			// The pages are the three grids themselves, so isViewFromObject compares identities
			// and instantiateItem returns the grid it adds.
			PagerAdapter mPagerAdapter = new PagerAdapter() {
				// GridView作为一个View对象添加到ViewPager集合中
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				// 获取当前窗体界面数
				@Override
				public int getCount() {
					return grids.size();
				}

				// 删除滑动出屏幕外边的页卡
				@Override
				public void destroyItem(View container, int position,
						Object object) {
					((ViewPager) container).removeView(grids.get(position));
				}

				// 这个方法用来实例化页卡
				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(grids.get(position));
					return grids.get(position);
				}

			};
			viewPager.setAdapter(mPagerAdapter);
			GuidePageChangeListener guide = new GuidePageChangeListener(page0,page1,page2,gView2,gView3);
			viewPager.setOnPageChangeListener(guide);
		}
		
		
	}
	
	/**
	 * Moves the selected dot with ChatUntils.setDottedBg, passing the selected page's dot first,
	 * and fills grids 2 and 3 on their first selection; the two booleans keep that to once per
	 * grid.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		private boolean view2Chaged = false;
		private boolean view3Chaged = false;
		private ImageView page0;
		private ImageView page1;
		private ImageView page2;
		private GridView gView2;
		private GridView gView3;
		public GuidePageChangeListener(ImageView page0, ImageView page1, ImageView page2, GridView gView2, GridView gView3) {
			this.page0 = page0;
			this.page1 = page1;
			this.page2 = page2;
			this.gView2 = gView2;
			this.gView3 = gView3;
			
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				ChatUntils.setDottedBg(page0,page1,page2,ChatActivity.this);
				break;
			case 1:
				ChatUntils.setDottedBg(page1,page0,page2,ChatActivity.this);
				if(!view2Chaged){
					view2Chaged = true;
					ChatUntils.TextToFace(mSmileyTexts2, DEFAULT_SMILEY_TEXTS2,
							Expressions.DEFAULT_SMILEY_RES_IDS2, gView2,
							mEditTextContent,ChatActivity.this);
				}
				break;
			case 2:
				ChatUntils.setDottedBg(page2,page1,page0,ChatActivity.this);
				if(!view3Chaged){
					view3Chaged = true;
					ChatUntils.TextToFace(mSmileyTexts3, DEFAULT_SMILEY_TEXTS3,
							Expressions.DEFAULT_SMILEY_RES_IDS3, gView3,
							mEditTextContent,ChatActivity.this);
				}
				break;

			default:
				break;
			}

		}
		
	}
	
	private void showViewBiaoqingNormal() {
		// Hides the emoji panel and the keyboard; the extra panel keeps its visibility.
		if(viewBiaoqing != null){
			viewBiaoqing.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(viewBiaoqing.getWindowToken(),
					0); // 强制隐藏键盘
			
		}
		if(viewMore != null){
			imm.hideSoftInputFromWindow(viewMore.getWindowToken(),
					0); // 强制隐藏键盘
		}
	}
	
	private void showViewMore() {
		// Builds the extra panel once, with three items for gallery, file chooser and camera,
		// matched by grid position in the click handler.
		if(viewMore == null){
			final ViewStub stub = (ViewStub)findViewById(R.id.viewstub_showmore);
			viewMore = stub.inflate();
			GridView gvAddMore = (GridView) viewMore.findViewById(R.id.gv_chat_addmore);
			List<Map<String, Object>> gvInfo = new ArrayList<Map<String,Object>>();
			String[] title = {"图库","文件","照相"};
			Object[] img = {BitmapFactory.decodeResource(getResources(), R.drawable.tuku)
					,BitmapFactory.decodeResource(getResources(), R.drawable.file)
					,BitmapFactory.decodeResource(getResources(), R.drawable.photo)};
			for(int i=0; i<title.length; i++){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title[i]);
				map.put("img", img[i]);
				gvInfo.add(map);
			}
			AddMoreGridViewAdapter gvAdapter = new AddMoreGridViewAdapter(getBaseContext(), gvInfo);
			gvAddMore.setAdapter(gvAdapter);
			gvAddMore.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					switch (position) {
					case 0://图片
						Intent picintent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picintent, REQUEST_XC);
						break;
					case 1://文件

						Intent fileChooserIntent = new Intent(ChatActivity.this,
								FileChooserActivity.class);
						fileChooserIntent.putExtra("path", "");
						// The chooser starts only while external storage is mounted.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							startActivityForResult(fileChooserIntent,
									REQUEST_SENDFILE);
						} else {
							DialogUtils.showShortToast(getBaseContext(), "您的SD卡不可用");
						}
						break;
					case 2://拍照
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						try {
							// fn is stored before launch so onActivityResult can pass the same
							// file to setFromCamera.
							fn = PictureUtils.getImagePath(LoginUser.userDir);
							AppMethod.getCameraPath(ChatActivity.this, fn);
							// 将拍摄的照片传到临时文件
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(fn)));
							intent.putExtra(
									MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
							startActivityForResult(intent, REQUEST_CAMERA);

						} catch (Exception e) {
							DialogUtils.showLongToast(ChatActivity.this,"异常：" + e);
						}
						break;

					default:
						break;
					}
					
				}
			});
			
		}else{
			viewMore.setVisibility(View.VISIBLE);
		}
	}
	
	private void showViewMoreNormal() {
		// Mirror of showViewBiaoqingNormal: hides the extra panel and the keyboard, leaving the
		// emoji panel's visibility alone.
		if(viewMore != null){
			viewMore.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(viewMore.getWindowToken(),
					0); // 强制隐藏键盘
		}
		if(viewBiaoqing != null){
			imm.hideSoftInputFromWindow(viewBiaoqing.getWindowToken(),
					0); // 强制隐藏键盘
		}
	}

	public void onBackPressed() {
		// Back first closes an open panel; otherwise chatExit decides whether the activity
		// finishes.
		if ((viewBiaoqing != null && viewBiaoqing.getVisibility() == View.VISIBLE) || (viewMore != null && viewMore.getVisibility() == View.VISIBLE)) {
			showViewBiaoqingNormal();
			showViewMoreNormal();
		} else {
			chatExit();
		}
	}

	public void chatExit() {
		// Stops playback started from the list before leaving.
		if (ChatUntils.getmMediaPlayer().isPlaying()) {
			ChatUntils.getmMediaPlayer().stop();
		}
		if (send) {
			Intent intent = new Intent();
			IMMsg imMsg = new IMMsg();
			// The result carries the last entry as an IMMsg only when its status is 1, with ty 0
			// for a friend chat and 2 for a group. An empty list or another status gives a null
			// imMsg.
			if (mDataArrays.isEmpty()) {
				setBundle(intent,null);
			} else {
				ChatMsgEntity entity = mDataArrays
						.get(mDataArrays.size() - 1);
				if (entity.getStatus() == 1) {
					if (hhType == HUIHUA_TYPE_GR) {
						imMsg.setTy((short) 0);
					} else if (hhType == HUIHUA_TYPE_QUNZU) {
						imMsg.setTy((short) 2);
					}
					imMsg.setContent(entity.getText());
					imMsg.setFriendid(friendId);
					if (entity.isSend()) {
						imMsg.setSenderid(MyLoginUser.getUserid());
					} else {
						imMsg.setSenderid(friendId);

					}
					long time = entity.getDate();
					Timestamp sj = new Timestamp(time);
					imMsg.setSj(sj);
					setBundle(intent,imMsg);
				} else {
					setBundle(intent,null);
				}
			}
			setResult(RESULT_BACK, intent);
			finish();
		} else {
			setResult(RESULT_BACK, null);
		}
		// Clears the static list before the next chat opens.
		mDataArrays.clear();
		// 判断是否是从职校大厅进来的
		if (isZx) {
			// When opened with isZx, it sets the application's tag and open flags, then brings
			// back the main activity with its own intent and no animation, or starts MainActivity
			// with type "huihua" when none is registered.
			ZnpcApplication myApp = (ZnpcApplication) getApplication();
			myApp.setTag("互动");
			myApp.setOpenType(1);
			myApp.setNotifiyEnter(true);
			Activity activity = ZnpcApplication.getMainActivity();
			if (activity != null) {
				Intent intent = activity.getIntent();
				// 取消动画
				overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);// 启动时不显示切换动画
				finish();
				overridePendingTransition(0, 0);// 取消动画
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.putExtra("type", "huihua");
				finish();
				startActivity(intent);
			}
		}
	}
	public void setBundle(Intent intent,IMMsg imMsg){
		// imMsg may be null; it is stored under "imMsg" either way.
		Bundle bundle = new Bundle(); 
		bundle.putSerializable("imMsg", imMsg);
		intent.putExtras(bundle);
	}

	private static ViewHolder getViewHolder(final String objid, int position) {
		// Maps an adapter position to a visible row. Header views shift it, so one header and
		// position 5 give 6, and with first visible row 3 that is child 3. The holder is returned
		// only when its objid equals the download's, so a recycled row showing another message is
		// left alone; off-screen rows give null.
		int firstVisible = actualListView.getFirstVisiblePosition();
		int lastVisible = actualListView.getLastVisiblePosition();
		if (actualListView.getHeaderViewsCount() > 0) {
			position += actualListView.getHeaderViewsCount();
		}
		if (position > lastVisible || position < firstVisible) {
			return null;
		}
		final int wantedChild = position - firstVisible;
		if (wantedChild < 0) {
			return null;
		}
		View tmp = actualListView.getChildAt(wantedChild);
		if (tmp == null) {
			return null;
		}
		Object ttt = tmp.getTag();
		if (ttt instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) ttt;
			if (holder != null && !Utils.isEmpty(holder.objid)
					&& holder.objid.equals(objid)) {
				return holder;
			}
		}

		return null;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	static class MyHandler extends MyBaseHandler {

		/**
		 * The id goes to MyBaseHandler through setId; the activity is not stored here.
		 */
		public MyHandler(ChatActivity activity, String id) {
			setId(id);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			HashMap<String, Object> callbackObjs = null;
			switch (msg.what) {

			case -2:// 下载失败
				downloadFailOpt(msg, callbackObjs);
				break;

			case 2:// 下载成功
				downloadSuccessOpt(msg, callbackObjs);

				break;
			case 3:// 下载进度改变
				downloadProgressChangedOpt(msg, callbackObjs);
				break;

			default:
				break;

			}
		}

		private void downloadSuccessOpt(Message msg,
				HashMap<String, Object> callbackObjs) {
			int position = 0;
			String flagStart = "";
			String objid = "";
			String path;
			// msg.obj must be a HashMap with a numeric "position"; "flagStart" becomes the tip
			// text and "objid" selects the row.
			if (msg.obj instanceof HashMap<?, ?>) {
				callbackObjs = (HashMap<String, Object>) msg.obj;
				position = Integer.parseInt(String.valueOf(callbackObjs
						.get("position")));
				flagStart = String.valueOf(callbackObjs.get("flagStart"));
				objid = String.valueOf(callbackObjs.get("objid"));
				path = String.valueOf(callbackObjs.get("filePath"));

			}
			ViewHolder holder = getViewHolder(objid, position);

			// Success hides the progress bar and the reload button on the visible row.
			if (holder != null && callbackObjs != null) {
				if (holder.tvTipForDownload != null) {
					holder.tvTipForDownload.setText(flagStart);
				}
				holder.pbJd.setVisibility(View.GONE);
				holder.btnReload.setVisibility(View.GONE);
			}

		}

		private void downloadProgressChangedOpt(Message msg,
				HashMap<String, Object> callbackObjs) {
			// arg1 and arg2 become the bar's progress and maximum.
			int progress = msg.arg1;
			int total = msg.arg2;

			int position = 0;
			String flagStart = "";
			String objid = "";
			if (msg.obj instanceof HashMap<?, ?>) {
				callbackObjs = (HashMap<String, Object>) msg.obj;
				position = Integer.parseInt(String.valueOf(callbackObjs
						.get("position")));
				flagStart = String.valueOf(callbackObjs.get("flagStart"));
				objid = String.valueOf(callbackObjs.get("objid"));
			}

			ViewHolder holder = getViewHolder(objid, position);

			if (holder != null && callbackObjs != null) {
				if (holder.objid.equals(objid)) {
					if (holder.tvTipForDownload != null) {
						holder.tvTipForDownload.setText(flagStart);
					}
					holder.btnReload.setVisibility(View.GONE);
					holder.pbJd.setVisibility(View.VISIBLE);

					holder.pbJd.setMax(total);
					holder.pbJd.setProgress(progress);
				} else {
					Log.d("ChatActivity", "错位");
					holder.pbJd.setVisibility(View.GONE);
				}
			}

		}

		private void downloadFailOpt(Message msg,
				HashMap<String, Object> callbackObjs) {
			int position = 0;
			String flagStart = "";
			String objid = "";
			if (msg.obj instanceof HashMap<?, ?>) {
				callbackObjs = (HashMap<String, Object>) msg.obj;
				position = Integer.parseInt(String.valueOf(callbackObjs
						.get("position")));
				flagStart = String.valueOf(callbackObjs.get("flagStart"));
				objid = String.valueOf(callbackObjs.get("objid"));
			}

			ViewHolder holder = getViewHolder(objid, position);

			if (holder != null && callbackObjs != null) {
				if (holder.tvTipForDownload != null) {
					holder.tvTipForDownload.setText(flagStart);
				}
				holder.pbJd.setVisibility(View.GONE);
				holder.btnReload.setVisibility(View.VISIBLE);
				// Failure shows the reload button and, only for a row on screen, marks that list
				// entry 9 when the position lies inside the list, then redraws.
				short status = 9;
				if (mDataArrays.size() - 1 >= position) {
					mDataArrays.get(position).setStatus(status);
				}
				refresh();

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not key repeats; other keys return false without
		// going to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if((viewBiaoqing != null && viewBiaoqing.getVisibility() == View.VISIBLE) || (viewMore != null && viewMore.getVisibility() == View.VISIBLE)){
				showViewBiaoqingNormal();
				showViewMoreNormal();
			}else{
				chatExit();
				finish();
			}
			return true;
		}
		return false;
	}

	public IM_Friend getFriend() {
		return friend;
	}

	public void setFriend(IM_Friend friend) {
		this.friend = friend;
	}

	public int getHhType() {
		return hhType;
	}

	public void setHhType(int hhType) {
		this.hhType = hhType;
	}

	public IM_Qun getIm_Qun() {
		return im_Qun;
	}

	public void setIm_Qun(IM_Qun im_Qun) {
		this.im_Qun = im_Qun;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public EditText getmEditTextContent() {
		return mEditTextContent;
	}

	public void setmEditTextContent(EditText mEditTextContent) {
		this.mEditTextContent = mEditTextContent;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public PullToRefreshListView getmListView() {
		return mListView;
	}

	/**
	 * These setters write static fields, so they change what every ChatActivity and the static
	 * methods see.
	 */
	public void setmListView(PullToRefreshListView mListView) {
		ChatActivity.mListView = mListView;
	}

	public List<ChatMsgEntity> getmDataArrays() {
		return mDataArrays;
	}

	public void setmDataArrays(List<ChatMsgEntity> mDataArrays) {
		ChatActivity.mDataArrays = mDataArrays;
	}

	public Map<String, String> getmPacket() {
		return mPacket;
	}

	public void setmPacket(Map<String, String> mPacket) {
		this.mPacket = mPacket;
	}

	public DBHelperChat getHelper() {
		return helper;
	}

	public void setHelper(DBHelperChat helper) {
		ChatActivity.helper = helper;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public OAProcessInst getInst() {
		return inst;
	}

	public void setInst(OAProcessInst inst) {
		this.inst = inst;
	}

}
