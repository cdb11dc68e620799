/*
 * Runs the chat screen for a one-to-one conversation (type 0) or a group (type 1), acting as the
 * view half of ChatContract while a ChatPresenter does the sending and loading. onCreate calls
 * initView, initData, initPresenter, loadData and initListener in that order, because each step
 * reads widgets or fields set by the one before it. The presenter is registered on AppBus and
 * IMManager in onCreate and removed in onDestroy. Voice recording is a touch-driven state machine
 * in onTouchEvent, keyed on the field flag. Picked pictures, photos, files and mention targets
 * come back through onActivityResult and are forwarded to the presenter.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.allutils.SDCardUtils;
import com.android.controls.bottompopmenu.BottomMenuFragment;
import com.android.controls.bottompopmenu.MenuItem;
import com.android.controls.bottompopmenu.MenuItemOnClickListener;
import com.android.controls.permission.PermissionsUtil;
import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.utils.UriUtils;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.hudong.hh.chat.AddMoreGridViewAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.ChatBiaoQingAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.hudong.hh.chat.Expressions;
import com.dortavo.yxx.android.hudong.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hudong.hh.chat.InfoPerson;
import com.dortavo.yxx.android.hudong.hh.chat.QunZuChengyuanActivity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.at.AtQunMemberActivity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.at.AtUtils;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongLianXiRenCallPhone;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.utils.SavePath;
import com.dortavo.yxx.android.utils.SoundMeter;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshBase.Mode;
import eb.android.view.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends SwipeBackActivity implements ChatContract.View {
	
	/**
	 * Request code for the group-member picker that goAt starts; its result refills mListQunMember
	 * and cidNameMap in onActivityResult.
	 */
	private static final int CODE_PERSON = 111;
	/**
	 * 传递的bundle的Extra
	 */
	public static final String EXTRA_BUNDLE = "launchBundle";
	/**
	 * 聊天类型，1群聊，0：个人
	 */
	public static final String HUIHUA_TYPE = "huihuatype";

	// 界面控件
	private Handler mHandler = new Handler();
	protected RelativeLayout mRlContainer;
	protected ImageButton mChangeChatTypeButton,mBiaoqingButton;
	/**
	 * Hold-to-talk area, visible only in voice mode; its window bounds decide in onTouchEvent
	 * whether a press starts a recording.
	 */
	protected TextView mPressRecordVoiceButton;
	protected Button mBtnSendChat;
	private Button mBtnCamera;
	private ImageView mBtnBack;
	private View mLinearLayoutRcChat_popup;
	/**
	 * Cancel target shown while recording; releasing the finger inside its bounds cancels the
	 * voice message instead of sending it.
	 */
	private LinearLayout mLinearLayoutVoice_rcd_cancel;
	protected EditText mEditTextContent;
	/**
	 * 0 for one-to-one, 1 for group, read from HUIHUA_TYPE; it picks the peer id, the call
	 * button's visibility and which info screen the right button opens.
	 */
	protected int mHhType;
	private ListView mChatMsgListView;
	// 录音的波形等控件
	private LinearLayout mLinearLayoutVoice_rcd_hint_rcding_v2, mLinearLayoutVoice_rcd_hint_loading_v2;
	// 动画控件
	private ImageView mImageViewVolumnImg, mImageViewCancelVoiceAndDeleteImg, mImageViewScImg;
	/**
	 * True while voice input is shown instead of the text box; onTouchEvent tracks recording
	 * gestures only in this mode.
	 */
	protected boolean mPressedVocieBtnFlag = false;
	// 数据源
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Used once in onCreate to pass the current peer or group id to the session helper.
	 */
	private DBHelperSession helperSession;
	// 请求码

	public static final int REQUEST_RENRADOR = 4;
	/**
	 * Request codes matched in onActivityResult; camera and gallery results go to the image
	 * preview, which returns under REQUEST_SENDPIC.
	 */
	public static final int REQUEST_SENDFILE = 4;
	public static final int REQUEST_SENDPIC = 3;
	public static final int REQUEST_XC = 1;
	public static final int REQUEST_CAMERA = 0;

	public static final int RESULT_SAVE = 1, RESULT_BACK = 9,RESULT_PARAMERROR = -1;
	private TextView mTitleTextView;
	protected Button btnRight;
	/**
	 * Extra key under which the file chooser returns its list of picked paths.
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	protected Button btnCallPhone;

	
	private InputMethodManager mInputMethodManager;
	/**
	 * Marks a forwarding launch: when the bundle's position equals 22, loadData sends the
	 * forwarded image or file at once.
	 */
	public static final int POS = 22;
	/**
	 * Read only in onTouchEvent: when true and voice mode is off, a touch-down hides the soft
	 * keyboard.
	 */
	private boolean btn_imm_hide = false;
	/**
	 * Recording state for onTouchEvent: 1 idle, 2 recording. A DOWN starts only at 1 and an UP
	 * finishes only at 2, so an UP without a started recording is ignored.
	 */
	private int flag = 1;
	protected int pos = 0;
	protected IM_Qun mQun = null;
	protected IM_Friend mFriend = null;
	/**
	 * Forwarded payload kind ("img" or "file") and its path, read by loadData; the empty defaults
	 * let equals run when the extras are absent.
	 */
	private String mType = "", mForwardPath = "";
	private String fileName = "";

	private boolean isContainAt = false;
	/**
	 * Ids picked for @ mentions; sent with every text message and handed to the adapter, and
	 * replaced by the picker's list when it returns.
	 */
	public ArrayList<String> mListQunMember = new ArrayList<String>();
	private View mMoreLayoutView;
	private View mBiaoqingLayoutView;

	private FrameLayout chatFrame;
	private ImageButton btnTuku, btnWenJian, btnZhaoXiang;
	/**
	 * Created only for group chats in initData; used when the member picker returns.
	 */
	private AtUtils atUtils;
	private IMApplication imApplication;
	/**
	 * True between onResume and onPause; the presenter reads it through isWindowVisible.
	 */
	private boolean mWindowVisible;
	// 保存拍照的路径
	protected String mTackPhotoSaveFilePath;
	protected PullToRefreshListView mPullToRefreshListView;
	/**
	 * The repeating volume-meter task; kept in a field so it can repost itself and so
	 * removeCallbacks can stop it.
	 */
	private Runnable mPollTask;
	
	private ChatContract.Presenter mPresenter;
	private boolean immIsVisible = false;
	
	/**
	 * Mentioned member id to name map, filled by atUtils when the picker returns; its keys are
	 * sent back to the picker as the current selection.
	 */
	private Map<String, String> cidNameMap = new HashMap<String, String>();

	/**
	 * Checked before voice recording, gallery picks and photos; as used here PermissionChecker
	 * returns true when something is lacking, and the action goes ahead only on false.
	 */
	protected static final String[] PERMISSIONS = {
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.SEND_SMS",
			"android.permission.RECORD_AUDIO",
			"android.permission.CAMERA",
			"android.permission.CALL_PHONE"
	};
	/**
	 * Smaller permission set checked before the call and SMS menu is shown.
	 */
	static final String[] CALLPHONEPERMISSION=new String[]{"android.permission.CALL_PHONE","android.permission.SEND_SMS"};
	/**
	 * Cached result of the permission check in onTouchEvent; once true, every touch skips
	 * recording until onActivityResult sees the permission request result and resets it.
	 */
	boolean isLack = false;
	
	/**
	 * Registered in onCreate for two actions and unregistered in onDestroy; only "textissuccess"
	 * causes any work.
	 */
	private TextSuccessBroadcastReceiver textSuccessBroadcastReceiver = new TextSuccessBroadcastReceiver();
	
	/**
	 * Builds the screen, binds the conversation to the presenter and hooks the presenter into the
	 * message bus and the IM message handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Records this activity in the application as the current chat screen.
		imApplication = (IMApplication) getApplication();
		imApplication.setChatActivity(this);
		IMApplication.getInstance().addActivity(this);
		imApplication.setOpenType(1);
		
		View view = View.inflate(this, R.layout.chat_main, null);
		setContentView(view);
		
		// 软键盘默认隐藏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Resets IM notifications on entering the chat.
		IMManager.resetNotify();
		
		// The order matters: initView binds the widgets that initData touches, initData sets
		// mHhType, mFriend and mQun for initPresenter, and loadData and initListener read
		// mPresenter, which is only ever assigned through setPresenter.
		initView();
		initData();
		initPresenter();
	
		loadData();
		
		initListener();
		
		helperSession = DBHelperSession.getInstance(this);
		// getFriendId can return null here when the object matching mHhType is absent.
		helperSession.setSessionIsDelete(getFriendId());

		// Paired with the unregister and removeMsgHandler calls in onDestroy; the cast requires
		// the presenter to also implement MsgReceiveHandler.
		AppBus.getInstance().register(mPresenter);
		IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
		
		try {
			checkAndRemoneNotify();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both actions reach TextSuccessBroadcastReceiver, which acts only on "textissuccess".
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dortavo.yxx.hudonghuihua.newmsg");
		filter.addAction("textissuccess");
		registerReceiver(textSuccessBroadcastReceiver, filter);
		
	}
	
	private void checkAndRemoneNotify() throws Exception, Error{
        
	}
	
	/**
	 * Chooses the conversation id from mHhType: the friend id for 0, the group id otherwise, or an
	 * empty string when that object is missing, unlike getFriendId, which yields null.
	 */
	private void initPresenter(){
		String userId = LoginUser.getUserid();
		
		String friendid = "";
        if(mHhType == 0){
        	if(mFriend != null){
        		friendid = mFriend.getFriendid();
        	}
        }else {
        	if(mQun != null){
        		friendid = mQun.getQid();
        	}
        }
        
        // The repository gets this activity as context and the user, peer and type before the
        // presenter is built over it.
        ChatRepository chatRepository = Injection.provideChatRepository(getApplicationContext());
        chatRepository.setContext(this);
        HuDongHuiHuaRepository huDongHuiHuaRepository = Injection.provideHuDongHuiHuaRepository(getApplicationContext());
        chatRepository.initParams(userId, friendid, mHhType);
        new ChatPresenter(this, chatRepository, huDongHuiHuaRepository, userId, friendid, mHhType);
	}
	
	/**
	 * Reads the launch extras either nested under EXTRA_BUNDLE or at the top level. With neither,
	 * bundle is null and getInt throws, so callers must supply one form.
	 */
	private void initData() {
		Bundle bundle = null;
		if (getIntent().hasExtra(EXTRA_BUNDLE)) {
			bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
		} else {
			bundle = getIntent().getExtras();
		}

		// getInt returns 0 for a missing key, so an absent type means one-to-one.
		mHhType = bundle.getInt(HUIHUA_TYPE);
		if(mHhType == 0){
			btnCallPhone.setVisibility(View.VISIBLE);
		}else{
			btnCallPhone.setVisibility(View.GONE);
		}

		// Presence is checked on either the intent or the bundle, but the value is always read
		// from the bundle.
		if (getIntent().hasExtra("friend") || bundle.containsKey("friend")) {
			mFriend = (IM_Friend) bundle.getSerializable("friend");
		}
		if (getIntent().hasExtra("im_Qun") || bundle.containsKey("im_Qun")) {
			mQun = (IM_Qun) bundle.getSerializable("im_Qun");
		}

		if (getIntent().hasExtra("position")) {
			pos = bundle.getInt("position");
		}

		// When both objects are present the friend wins the title; the @ mention filter and
		// AtUtils are set up only for a group without a friend.
		if (mFriend != null) {
			mTitleTextView.setText(mFriend.getXm());
		} else if (mQun != null) {
			mTitleTextView.setText(mQun.getMc());
			atUtils = new AtUtils(getBaseContext(), mEditTextContent);
			mEditTextContent.setFilters(new InputFilter[] { new MyInputFilter() });
		}
	
	}
	
	/**
	 * Builds the message adapter and, for a forwarding launch, sends the forwarded content
	 * straight away.
	 */
	private void loadData() {
		// Stays true unless only a group is present, telling the adapter whether this is a
		// one-to-one chat.
		boolean isGr = true;
		if(mFriend != null){
			isGr = true;
		}else if(mQun != null){
			isGr = false;
		}
		mAdapter = new ChatMsgViewAdapter(this, mPresenter, isGr, mListQunMember);
		mChatMsgListView.setAdapter(mAdapter);

		if (pos == POS) {

			IMApplication.getInstance().closeLianXiRenActivity();

			if (getIntent().hasExtra("type")) {
				mType = getIntent().getExtras().getString("type");
			}

			if (getIntent().hasExtra("forwardPath")) {
				mForwardPath = getIntent().getExtras().getString("forwardPath");
			}

			if (getIntent().hasExtra("fileName")) {
				fileName = getIntent().getExtras().getString("fileName");
			}

			// Any other type, including the empty default, sends nothing.
			if (mType.equals("img")) {
				sendImage(mForwardPath);
			} else if (mType.equals("file")) {
				sendFile(mForwardPath, fileName);
			}
		}

	}
	
	public void showToast(String text) {
		DialogUtils.showShortToast(this, text);
	}

	/**
	 * Returns the friend id for type 0 or the group id for type 1, and null for any other type or
	 * a missing object; onCreate and onDestroy both use it.
	 */
	private String getFriendId(){
		String friendId = null;
		if(mHhType == 0){
			if(mFriend != null){
				friendId = mFriend.getFriendid();
			}
			
		}else if(mHhType == 1){
			if(mQun != null){
				friendId = mQun.getQid();
			}
			
		}
		return friendId;
	}
	
	/**
	 * No trimming or empty check here: the raw text goes to the presenter along with the current
	 * mention list.
	 */
	protected void sendText(String content,ArrayList<String> atCidList){
		mPresenter.sendTextMessage(content, atCidList);
	}
	
	private void sendImage(String path){
		mPresenter.sendImageMessage(path);
	}
	
	private void sendFile(String path){
		mPresenter.sendFileMessage(path);
	}

	/**
	 * Used for forwarded files so the original display name travels with the path.
	 */
	private void sendFile(String path,String fileName){
		mPresenter.sendFileMessage(path, fileName);
	}
	
	/**
	 * Opens the member picker with the current selection: keys {"x1","x2"} become "x1 x2 "
	 * (HashMap order). It reads mQun, so it is reached only from group chats, where MyInputFilter
	 * is installed.
	 */
	private void goAt(){
		StringBuffer tmp = new StringBuffer();
		for(Map.Entry<String, String> entry: cidNameMap.entrySet()){
			tmp.append(entry.getKey()+" ");
		}
		
		Intent intent = new Intent(this, AtQunMemberActivity.class);
		intent.putExtra("selected", tmp.toString());
		intent.putExtra("qid", mQun.getQid());
		startActivityForResult(intent, CODE_PERSON);
	}

	/**
	 * Handles voice recording gestures when in voice mode. The record button's own touch listener
	 * consumes nothing, and every path still passes the event to super.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once a permission is found lacking, no recording is attempted until onActivityResult
		// clears isLack.
		if (isLack) {
			return super.onTouchEvent(event);
		} else {
			isLack = PermissionsUtil.PermissionChecker(ChatActivity.this, PERMISSIONS);
			if (isLack) {
				return super.onTouchEvent(event);
			}
			if (!SDCardUtils.checkSDCardAvailable()) {
				return super.onTouchEvent(event);
			}
			if (mPressedVocieBtnFlag) {
				// Window positions of the record button and the cancel area, compared below with
				// the event's coordinates.
				int[] location = new int[2];
				mPressRecordVoiceButton.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];

				int[] del_location = new int[2];
				mLinearLayoutVoice_rcd_cancel.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_x = del_location[0];
				// The press must land strictly inside the button: at (100,1700) sized 300x120, a
				// DOWN at (150,1750) starts recording, while (150,1690) does not.
				if (event.getAction() == MotionEvent.ACTION_DOWN && flag ==1) {
					if (!SDCardUtils.checkSDCardAvailable()) {
						mLinearLayoutRcChat_popup.setVisibility(View.GONE); 
						return super.onTouchEvent(event);
					}
					
					// Only a press inside the button's bounds starts recording.
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X
							&& event.getY() < btn_rc_Y + mPressRecordVoiceButton.getHeight()
							&& event.getX() < btn_rc_X + mPressRecordVoiceButton.getWidth()) {// 判断手势按下的位置是否是语音录制按钮的范围内
						mPressRecordVoiceButton.setBackgroundResource(R.drawable.voice_pressed);
						mPressRecordVoiceButton.setTextColor(getResources().getColor(R.color.wh));
						mPressRecordVoiceButton.setPadding(0, 0, 0,0);
						mLinearLayoutRcChat_popup.setVisibility(View.VISIBLE); 	
						mLinearLayoutVoice_rcd_hint_loading_v2.setVisibility(View.GONE);	
						mLinearLayoutVoice_rcd_hint_rcding_v2.setVisibility(View.VISIBLE); 
						mImageViewScImg.setVisibility(View.VISIBLE);
						mLinearLayoutVoice_rcd_cancel.setVisibility(View.GONE);
					
						// flag becomes 2 only after the presenter starts recording; on an
						// exception the UI is restored and flag stays 1, so the matching UP does
						// nothing.
						try {
							mPresenter.startRecordVoiceContent();
							flag = 2;
						} catch (Exception e) {
							e.printStackTrace();
							mPressRecordVoiceButton.setBackgroundResource(R.drawable.chat_send_voice_btn);
							mPressRecordVoiceButton.setTextColor(getResources().getColor(android.R.color.background_dark));
							mLinearLayoutRcChat_popup.setVisibility(View.GONE);
						}
						Log.v("ChatActivity", "flag:" + flag);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && flag ==2) {
					Log.v("ChatActivity", "event.getAction():" + event.getAction());
					mPressRecordVoiceButton.setBackgroundResource(R.drawable.chat_send_voice_btn);
					mPressRecordVoiceButton.setTextColor(getResources().getColor(android.R.color.background_dark));
					mLinearLayoutRcChat_popup.setVisibility(View.GONE);
					if (event.getY() >= del_Y && event.getY() <= del_Y
							+ mLinearLayoutVoice_rcd_cancel.getHeight()
							&& event.getX() >= del_x
							&& event.getX() <= del_x
									+ mLinearLayoutVoice_rcd_cancel.getWidth()) {
						Log.v("ChatActivity", "event.getY():" + event.getY());
						mLinearLayoutRcChat_popup.setVisibility(View.GONE);
						mImageViewScImg.setVisibility(View.VISIBLE);
						mLinearLayoutVoice_rcd_cancel.setVisibility(View.GONE);
						flag = 1;
						mPresenter.cacelSendVoiceMessage();
					}
					else{
						mLinearLayoutRcChat_popup.setVisibility(View.GONE);
						mLinearLayoutVoice_rcd_hint_rcding_v2.setVisibility(View.GONE); 
						flag = 1;
						mPresenter.sendVoiceMessage();
					}
					
				}
				// Runs for every action, moves included: while the finger is above the button's
				// top edge the cancel area shows and is highlighted when the finger is inside it;
				// below that it is hidden again.
				if (event.getY() < btn_rc_Y) {// 手势位置在语音录制按钮上方
					Log.v("ChatActivity", "btn_rc_Y:" + btn_rc_Y);
					Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
							R.anim.cancel_rc);
					Animation mBigAnimation = AnimationUtils.loadAnimation(this,
							R.anim.cancel_rc2);
					mImageViewScImg.setVisibility(View.GONE);
					mLinearLayoutVoice_rcd_cancel.setVisibility(View.VISIBLE);
					mLinearLayoutVoice_rcd_cancel.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
					if (event.getY() >= del_Y && event.getY() <= del_Y
							+ mLinearLayoutVoice_rcd_cancel.getHeight()
							&& event.getX() >= del_x
							&& event.getX() <= del_x
									+ mLinearLayoutVoice_rcd_cancel.getWidth()) {
						mLinearLayoutVoice_rcd_cancel.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
						mImageViewCancelVoiceAndDeleteImg.startAnimation(mLitteAnimation);
						mImageViewCancelVoiceAndDeleteImg.startAnimation(mBigAnimation);
					}
					
				} else {
					Log.v("ChatActivity", "btn_rc_Y:else");
					mImageViewScImg.setVisibility(View.VISIBLE);
					mLinearLayoutVoice_rcd_cancel.setVisibility(View.GONE);
					mLinearLayoutVoice_rcd_cancel.setBackgroundResource(0);
				}
				
			} else if (btn_imm_hide) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInput();
				}
			}
			return super.onTouchEvent(event);
		}
		
	}

	/**
	 * Focus is cleared first so the text box no longer holds the keyboard; the hide call runs only
	 * while the input method is active.
	 */
	protected void hideSoftInput() {
		
			mEditTextContent.clearFocus();
			if (mInputMethodManager.isActive()) {
		
			mInputMethodManager.hideSoftInputFromWindow(mEditTextContent.getApplicationWindowToken(), 0);
		
		}
	}
	protected void showSoftInput() {
		mInputMethodManager.showSoftInput(mEditTextContent, 0);
	}

	/**
	 * Wires every widget; called once from onCreate after the presenter exists.
	 */
	protected void initListener() {
		// Touching the list area closes the keyboard and resets the emoji and send-button states.
		mPullToRefreshListView.setHideBorderListener(new PullToRefreshListView.hideKeyBorderListener(){
			@Override
			public void hide() {
				hideSoftInput();
				showViewMoreNormal();
				showViewBiaoqingNormal();
			}
		});
		
		mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {// 点击列表项时，隐藏软键盘
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						hideSoftInput();
						showViewMoreNormal();
						showViewBiaoqingNormal();
					}
				});

		// Back arrow and title both end the chat through the presenter, as onBackPressed does when
		// no panel is open.
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPresenter.endChat();
			}
		});

		mTitleTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPresenter.endChat();
			}
		});

		// 关于更多
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Type 0 opens the person info screen with the friend, marked as coming from the
				// current chat; type 1 opens the group member list.
				if (mHhType == 0) {
					intent = new Intent(getBaseContext(), InfoPerson.class);
					intent.putExtra("friend", mFriend);
					intent.putExtra("type", "current_chat");
				} else if (mHhType == 1) {
					intent = new Intent(getBaseContext(), QunZuChengyuanActivity.class);
					intent.putExtra("im_Qun", mQun);
				}
				startActivity(intent);
			}
		});
		mBtnSendChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String contString = mEditTextContent.getText().toString();
					// The mention list goes with every send, group or not.
					sendText(contString, mListQunMember);
			}
		});
		// Toggles between text and voice input. Leaving voice mode re-enables swipe-back, shows
		// and focuses the text box, opens the keyboard and scrolls to the end; entering it
		// disables swipe-back and hides the send button.
		mChangeChatTypeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewBiaoqingNormal();
				showViewMoreNormal();
				if (mPressedVocieBtnFlag) {
					getSwipeBackLayout().setEnableGesture(true);
					mPressRecordVoiceButton.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);

					mEditTextContent.setFocusable(true);
					mEditTextContent.setFocusableInTouchMode(true);
					mEditTextContent.requestFocus();
					showSoftInput();
					DialogUtils.showILog("push", "size:" + mPullToRefreshListView.getCount());
					mPullToRefreshListView.setSelection(mPullToRefreshListView.getCount());
					mPressedVocieBtnFlag = false;
					mChangeChatTypeButton.setImageResource(R.drawable.voice);
					
		
					Drawable d = getResources().getDrawable(R.drawable.chat_send_voice_btn);
					mBtnSendChat.setBackgroundDrawable(d);
					mBtnSendChat.setPadding(0, 0, 0, 0);
					mBtnSendChat.setText(" 发送 ");
					mBtnSendChat.setVisibility(View.VISIBLE);

				} else {
					getSwipeBackLayout().setEnableGesture(false);
					mPressRecordVoiceButton.setVisibility(View.VISIBLE);
					mEditTextContent.setVisibility(View.GONE);
					mChangeChatTypeButton.setImageResource(R.drawable.writes);
					mPressedVocieBtnFlag = true;
					mBtnSendChat.setVisibility(View.GONE);
				}
			}
		});
		mPressRecordVoiceButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
		// The emoji button's Integer tag is the panel state: 0 closed, 1 open. A tap at 0 opens
		// the panel and hides the keyboard, and a tap at 1 closes it.
		mBiaoqingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnSendChat.setVisibility(View.VISIBLE);
				if (mPressedVocieBtnFlag) {// 切回文字输入
					getSwipeBackLayout().setEnableGesture(true);
					mPressRecordVoiceButton.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					mPressedVocieBtnFlag = false;
					mChangeChatTypeButton.setImageResource(R.drawable.voice);
				}

				if (mBiaoqingButton.getTag().equals(0)) {

					mBiaoqingButton.setImageResource(R.drawable.chatting_smile_face_sel);
					mBiaoqingButton.setPadding(0, 0, 0, 0);
					mBiaoqingButton.setTag(1);
					showViewBiaoqing();
					hideSoftInput();
					showViewMoreNormal();

				} else if (mBiaoqingButton.getTag().equals(1)) {
					mBiaoqingButton.setImageResource(R.drawable.chatting_smile_face);
					mBiaoqingButton.setPadding(0, 0, 0, 0);
					mBiaoqingButton.setTag(0);

					showViewMoreNormal();
					showViewBiaoqingNormal();

				}
				// 重置发送按钮的背景色
				Drawable d = getResources().getDrawable(R.drawable.chat_send_voice_btn);
				mBtnSendChat.setBackgroundDrawable(d);
				mBtnSendChat.setPadding(0, 0, 0, 0);
				mBtnSendChat.setText(" 发送 ");
			}
		});
		// Only afterTextChanged acts, resetting the send button's look on every edit.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Drawable d = getResources().getDrawable(
						R.drawable.chat_send_voice_btn);
				mBtnSendChat.setBackgroundDrawable(d);
				mBtnSendChat.setPadding(0, 0, 0, 0);
				mBtnSendChat.setText(" 发送 ");
			}
		});
		// 图库
		btnTuku.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the gallery picker only when no permission is lacking; this local isLack
				// is separate from the field.
				Intent picintent = null;
				boolean isLack = PermissionsUtil.PermissionChecker(ChatActivity.this, PERMISSIONS);
				if(!isLack){
					picintent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picintent, REQUEST_XC);
				}
			}

		});
		// 文件
		btnWenJian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser gets an empty start path and is opened only while external storage
				// is mounted.
				Intent fileChooserIntent = new Intent(ChatActivity.this,FileChooserActivity.class);
				fileChooserIntent.putExtra("path", "");
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					startActivityForResult(fileChooserIntent,REQUEST_SENDFILE);
				} else {
					DialogUtils.showShortToast(getBaseContext(),
							"您的SD卡不可用");
				}
			}

		});
		// 照相
		btnZhaoXiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo path is built in the user's directory and handed to the camera as
				// EXTRA_OUTPUT, so the camera writes there; onActivityResult reads the same
				// mTackPhotoSaveFilePath for REQUEST_CAMERA.
				boolean isLacks = PermissionsUtil.PermissionChecker(ChatActivity.this, PERMISSIONS);
				if(!isLacks){
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        try {
						mTackPhotoSaveFilePath = PictureUtils.getImagePath(LoginUser.getUserDir());
						SavePath.getCameraPath(ChatActivity.this, mTackPhotoSaveFilePath);
						Uri uri = UriUtils.makeFileToUri(ChatActivity.this, new File(mTackPhotoSaveFilePath));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// 附件的添加质量
						intent.putExtra("android.intent.extra.videoQuality", 0.3);
						startActivityForResult(intent, REQUEST_CAMERA); // 启用照相
					} catch (Exception e) {
						DialogUtils.showLongToast(ChatActivity.this, "异常：" + e);
					}
				}
				
			}
		});

		// 输入框事件，隐藏附件和表情，弹出软键盘
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text box resets the emoji button to its closed state before the
				// keyboard opens.
				mBiaoqingButton.setImageResource(R.drawable.chatting_smile_face);
				mBiaoqingButton.setPadding(0, 0, 0, 0);
				mBiaoqingButton.setTag(0);
				showViewBiaoqingNormal();
				showViewMoreNormal();
				showSoftInput();
				// 延时滑到底部
				mPullToRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mChatMsgListView.setSelection(mChatMsgListView.getCount() - 1);
					}

				}, 500);

			}
		});

		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This second registration replaces the earlier one, because a View keeps a single
				// click listener.
				Intent intent = null;
				if (mHhType == 0) {
					intent = new Intent(getBaseContext(), InfoPerson.class);
					intent.putExtra("friend", mFriend);
					intent.putExtra("type", "current_chat");
				} else if (mHhType == 1) {
					intent = new Intent(getBaseContext(), QunZuChengyuanActivity.class);
					intent.putExtra("im_Qun", mQun);

				}
				startActivity(intent);
			}
		});
		mBtnCamera.setVisibility(View.GONE);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// After sorting with ComparatorTime, element 0's packed id locates the anchor
				// message for the previous page; with no messages, loadPrePageNew receives null.
				ChatMsgEntity last = null;
				List<ChatMsgEntityVO> chatMsgEntitys = mAdapter.getData();
				Collections.sort(chatMsgEntitys, new ChatPresenter.ComparatorTime());
				if(chatMsgEntitys != null && !chatMsgEntitys.isEmpty()){
					last = mPresenter.getLastMsg(chatMsgEntitys.get(0).getPackedid());
				}
				
				mPresenter.loadPrePageNew(last);
			}
		});
		
		btnCallPhone.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("NewApi") 
			public void onClick(View view) {
				// Shows a two-entry bottom menu, call or SMS, only when the call and SMS
				// permissions are present.
				boolean isLack=PermissionsUtil.PermissionChecker(ChatActivity.this,CALLPHONEPERMISSION);
				if (!isLack) {
					BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
					List<MenuItem> menuItemList = new ArrayList<MenuItem>();
					MenuItem menuItem1 = new MenuItem();
					menuItem1.setText("拨打电话");
					menuItem1.setStyle(MenuItem.MenuItemStyle.COMMON);
					menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1){
						@Override
						public void onClickMenuItem(View v, MenuItem menuItem) {
							CallPhoneOrSendMsg(0);
						}
					});
					MenuItem menuItem2 = new MenuItem();
					menuItem2.setStyle(MenuItem.MenuItemStyle.COMMON);
					menuItem2.setText("发送信息");
					menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1){
						@Override
						public void onClickMenuItem(View v, MenuItem menuItem) {
							CallPhoneOrSendMsg(1);
						}
					});
					menuItemList.add(menuItem1);
					menuItemList.add(menuItem2);
					bottomMenuFragment.setMenuItems(menuItemList);
					bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
				}
			
			}
		});
	
	}
	/**
	 * Type 0 dials, any other type opens SMS. A comma-separated number list such as "111,222" is
	 * split into {"111","222"} and sent to the number chooser screen instead. It reads mFriend,
	 * and the button that reaches it is visible only in one-to-one chats.
	 */
	private void CallPhoneOrSendMsg(int type) {
		Intent intent = null;
		String phoneNumber = mFriend.getMobile();
		if (!Utils.isEmpty(phoneNumber)) {
			if(phoneNumber.indexOf(",")==-1){
				if(type==0){
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phoneNumber));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}else{
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ phoneNumber));
					intent.putExtra("sms_body", "");
				}
			}else{
				if(type==0){
					String[] strarrayPhone = phoneNumber.split(",");
					intent = new Intent(ChatActivity.this,HuDongLianXiRenCallPhone.class);
					intent.putExtra("phonelist", strarrayPhone);
				}else{
					String[] strarrayPhone = phoneNumber.split(",");
					intent= new Intent(ChatActivity.this, HuDongLianXiRenCallPhone.class);
					intent.putExtra("phonelist", strarrayPhone);
					intent.putExtra("sms_body", "");
				}
			}
			startActivity(intent);
		} else
			DialogUtils.showShortToast(this, "该用户没有登记电话号码");
	}
	/**
	 * Inflates the attachment stub the first time and only shows it afterwards. Grid positions 0,
	 * 1 and 2 match the title order: gallery, file, camera.
	 */
	private void showViewMore() {
		if (mMoreLayoutView != null) {
			mMoreLayoutView.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) findViewById(R.id.viewstub_showmore);
			mMoreLayoutView = stub.inflate();
			GridView gvAddMore = (GridView) mMoreLayoutView.findViewById(R.id.gv_chat_addmore);
			// 数据源
			List<Map<String, Object>> gvInfo = new ArrayList<Map<String, Object>>();
			String[] title = { "图库", "文件", "照相" };
			Object[] img = {
					BitmapFactory.decodeResource(getResources(), R.drawable.tuku),
					BitmapFactory.decodeResource(getResources(), R.drawable.file),
					BitmapFactory.decodeResource(getResources(), R.drawable.photo) };
			for (int i = 0; i < title.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title[i]);
				map.put("img", img[i]);
				gvInfo.add(map);
			}
			AddMoreGridViewAdapter gvAdapter = new AddMoreGridViewAdapter(getBaseContext(), gvInfo);
			gvAddMore.setAdapter(gvAdapter);
			gvAddMore.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					
					switch (position) {
					case 0:
						// 选择图片
						Intent picintent  = null;
						boolean isLack=PermissionsUtil.PermissionChecker(ChatActivity.this,PERMISSIONS);
						if(!isLack){
							picintent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picintent, REQUEST_XC);
						}
						break;

					case 1:
						// 文件
						Intent fileChooserIntent = new Intent(ChatActivity.this,FileChooserActivity.class);
						fileChooserIntent.putExtra("path", "");
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							startActivityForResult(fileChooserIntent,REQUEST_SENDFILE);
						} else {
							DialogUtils.showShortToast(getBaseContext(),
									"您的SD卡不可用");
						}
						break;

					case 2:
						// 照相
						isLack=PermissionsUtil.PermissionChecker(ChatActivity.this,PERMISSIONS);
						if(!isLack){
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							try {
								mTackPhotoSaveFilePath = PictureUtils.getImagePath(LoginUser.getUserDir());
								SavePath.getCameraPath(ChatActivity.this, mTackPhotoSaveFilePath);

								intent.putExtra(MediaStore.EXTRA_OUTPUT,UriUtils.makeFileToUri(ChatActivity.this, new File(mTackPhotoSaveFilePath)));
								// 附件的添加质量
								intent.putExtra(
										"android.intent.extra.videoQuality", 0.3);
								startActivityForResult(intent, REQUEST_CAMERA); 
							} catch (Exception e) {
								DialogUtils.showLongToast(ChatActivity.this,"异常：" + e);
							}
						}
							
						break;
					}
				}
			});
		}
	}

	/**
	 * Runs the request-code checks in sequence. A camera result goes to setFromCamera, then to the
	 * preview under REQUEST_SENDPIC, whose returned path is sent by sendImage. Any exception, such
	 * as null data, is printed and swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			try {
				// Camera and gallery results other than RESULT_OK return before the later checks
				// run.
				if (requestCode == REQUEST_CAMERA) {
					if (resultCode == RESULT_OK) {
						setFromCamera(mTackPhotoSaveFilePath);
					} else {
						return;
					}
				}

				if (requestCode == REQUEST_XC) {
					if (resultCode == RESULT_OK) {
						setFromGallery(data);
					} else {
						return;
					}
				}
				
				// This runs before the RESULT_CANCELED check, so it reads data whatever the result
				// code.
				if (requestCode == REQUEST_SENDPIC) {
					// 跳转到showImg
					String path = data.getExtras().getString("path");
					sendImage(path);
				}

				if (resultCode == RESULT_CANCELED) {
					return;
				}
				
				if (requestCode == REQUEST_SENDFILE) {// 文件
					showViewMoreNormal();
					for (String path : data.getStringArrayListExtra(EXTRA_FILE_CHOOSER)) // the chooser hands back the picked files
						sendFile(path);
				}
					
				// The picked member list replaces mListQunMember and atUtils updates cidNameMap; a
				// permission request result clears isLack so the next touch re-checks permissions.
				if (requestCode == CODE_PERSON) {
					mListQunMember.clear();
					mListQunMember = data.getStringArrayListExtra("map");
					atUtils.onActiviyResultBack(data, cidNameMap);
					isContainAt = true;
				}else if(requestCode == PermissionsUtil.REQUEST_CODE){
					if(resultCode == PermissionsUtil.PERMISSIONS_GRANTED || resultCode == PermissionsUtil.PERMISSIONS_DENIED){
						isLack = false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * An empty or null path falls back to the default camera path.
	 */
	private void setFromCamera(String path) throws Exception {
		// 路径为空时取默认拍照路径
		skipToShowImg((path == null || path.equals("")) ? SavePath
				.getCameraPath(getBaseContext(), "") : path);
	}

	/**
	 * Resolves the picked image Uri to a file path through the MediaStore DATA column; the cursor
	 * is closed in finally. Null data does nothing.
	 */
	private void setFromGallery(Intent data) throws Exception {
		if (data != null) {
			// 得到图片的path
			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getBaseContext().getContentResolver().query(uri,
					filePathColumn, null, null, null);
			String picturePath;
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
			// 隐藏附件
			showViewMoreNormal();
			// 跳转到showImg
			skipToShowImg(picturePath);
		}
	}

	/**
	 * Appends the path to the application-wide image list and opens the preview at position 0 with
	 * the whole list. The cast requires that list to be an ArrayList.
	 */
	private void skipToShowImg(String path) {
		// 装入图集
		imApplication.getListContent().add(path);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("path", path);
		b.putBoolean("isSign", false);
		b.putInt("position", 0);
		b.putStringArrayList("imgTotalNumPath",
				(ArrayList<String>) imApplication.getListContent());
		intent.setClass(this, HuDongShowImage.class);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_SENDPIC);
	}

	/**
	 * Restores only the send button's look; it does not hide the attachment panel.
	 */
	protected void showViewMoreNormal() {
		Drawable d = getResources().getDrawable(R.drawable.chat_send_voice_btn);
		mBtnSendChat.setBackgroundDrawable(d);
		mBtnSendChat.setPadding(0, 0, 0, 0);
		mBtnSendChat.setText(" 发送 ");
	}

	/**
	 * Inflates the emoji panel once: four grid pages in a ViewPager. Only the first grid gets its
	 * adapter here; the other three and the page indicators go to the Expression page listener.
	 */
	protected void showViewBiaoqing() {
		if (mBiaoqingLayoutView != null) {
			mBiaoqingLayoutView.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) findViewById(R.id.viewstub_showbiaoqing);
			mBiaoqingLayoutView = stub.inflate();
			ImageView page0 = (ImageView) mBiaoqingLayoutView
					.findViewById(R.id.page0_select);
			ImageView page1 = (ImageView) mBiaoqingLayoutView
					.findViewById(R.id.page1_select);
			ImageView page2 = (ImageView) mBiaoqingLayoutView
					.findViewById(R.id.page2_select);
			ImageView page3 = (ImageView) mBiaoqingLayoutView
					.findViewById(R.id.page3_select);
			ViewPager viewPager = (ViewPager) mBiaoqingLayoutView
					.findViewById(R.id.viewpager);
			LayoutInflater inflater = LayoutInflater.from(this);
			final ArrayList<GridView> grids = new ArrayList<GridView>();
			GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
			GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
			GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
			GridView gView4 = (GridView) inflater.inflate(R.layout.grid4, null);

			String[] text = getResources().getStringArray(
					Expression.DEFAULT_SMILEY_TEXTS1);
			ChatBiaoQingAdapter biaoqingAdapter = new ChatBiaoQingAdapter(this,
					text, Expressions.DEFAULT_SMILEY_RES_IDS, mEditTextContent);
			gView1.setAdapter(biaoqingAdapter);

			grids.add(gView1);
			grids.add(gView2);
			grids.add(gView3);
			grids.add(gView4);
			// 填充ViewPager的数据适配器
			PagerAdapter mPagerAdapter = new PagerAdapter() {

				// Identity comparison works because instantiateItem returns the grid view itself.
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return grids.size();
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(grids.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(grids.get(position));
					return grids.get(position);
				}
			};

			viewPager.setAdapter(mPagerAdapter);
			Expression pageListener = new Expression(this, mEditTextContent, page0,
					page1, page2, page3, gView2, gView3, gView4);

			viewPager.setOnPageChangeListener(pageListener);

		}
	}

	/**
	 * Closes the emoji panel, resets the button's tag to 0 and hides the keyboard using whichever
	 * panel windows exist.
	 */
	protected void showViewBiaoqingNormal() {
		Drawable d = getResources().getDrawable(R.drawable.chatting_smile_face);
		mBiaoqingButton.setImageDrawable(d);
		mBiaoqingButton.setPadding(0, 0, 0, 0);
		mBiaoqingButton.setTag(0);
		if (mBiaoqingLayoutView != null) {
			mBiaoqingLayoutView.setVisibility(View.GONE);
			mInputMethodManager.hideSoftInputFromWindow(
					mBiaoqingLayoutView.getWindowToken(), 0);
		}
		if (mMoreLayoutView != null) {
			mInputMethodManager.hideSoftInputFromWindow(
					mMoreLayoutView.getWindowToken(), 0);
		}
	}

	/**
	 * Binds all widgets; the Integer tags set to 0 here are what the send and emoji click handlers
	 * compare against.
	 */
	protected void initView() {
		mRlContainer = (RelativeLayout) findViewById(R.id.rl_contain);
		btnRight = (Button) findViewById(R.id.right_btn);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mChatMsgListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(mChatMsgListView);
		mBtnSendChat = (Button) findViewById(R.id.btn_send);
		mBtnSendChat.setTag(0);
		
		mBtnCamera = (Button) findViewById(R.id.bt_chat_camera);
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mPressRecordVoiceButton = (TextView) findViewById(R.id.btn_rcd);
		mChangeChatTypeButton = (ImageButton) findViewById(R.id.ivPopUp);
		mLinearLayoutRcChat_popup = findViewById(R.id.rcChat_popup);
		mLinearLayoutVoice_rcd_hint_rcding_v2 = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		mLinearLayoutVoice_rcd_hint_loading_v2 = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		mImageViewVolumnImg = (ImageView) findViewById(R.id.volume);
		mImageViewScImg = (ImageView) findViewById(R.id.img1);
		mImageViewCancelVoiceAndDeleteImg = (ImageView) findViewById(R.id.sc_img1);
		mLinearLayoutVoice_rcd_cancel = (LinearLayout) findViewById(R.id.del_re);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mBiaoqingButton = (ImageButton) findViewById(R.id.iv_chat_biaoqing);
		mBiaoqingButton.setTag(0);
		mTitleTextView = (TextView) findViewById(R.id.tv_hudong_tip);
		btnCallPhone = (Button) findViewById(R.id.phone_btn);
		chatFrame = (FrameLayout) findViewById(R.id.framelayout_chat);
		// Normal transcript mode scrolls to new rows only when the list is already at the bottom.
		mChatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mChatMsgListView.setStackFromBottom(false);
		btnTuku = (ImageButton) findViewById(R.id.iv_chat_tuku);
		btnWenJian = (ImageButton) findViewById(R.id.iv_chat_wenjian);
		btnZhaoXiang = (ImageButton) findViewById(R.id.iv_chat_zhaoxiang);
		Drawable d = getResources().getDrawable(R.drawable.chat_send_voice_btn);
		mBtnSendChat.setBackgroundDrawable(d);
		mBtnSendChat.setPadding(0, 0, 0, 0);
		mBtnSendChat.setText(" 发送 ");
	}

	   /**
	    * Back first closes an open emoji or attachment panel, and ends the chat only when neither
	    * is visible.
	    */
	   @Override
	    public void onBackPressed() {
	       if ((mBiaoqingLayoutView != null && mBiaoqingLayoutView.getVisibility() == View.VISIBLE)
	                || (mMoreLayoutView != null && mMoreLayoutView.getVisibility() == View.VISIBLE)) {
	            showViewBiaoqingNormal();
	            showViewMoreNormal();
	        } else {
	        	mPresenter.endChat();
	        }
	    }

	/**
	 * Opens the member picker when exactly one "@" or full-width "＠" is typed; pasting "a@" is a
	 * longer source and does not trigger it. The source is returned unchanged, so the character
	 * stays in the text.
	 */
	private class MyInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
				goAt();
			}
			return source;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWindowVisible = false;
	}

	@Override
	public void setPresenter(ChatContract.Presenter presenter) {
		mPresenter = presenter;
	}
	

	/**
	 * The presenter's start runs on every resume, not only the first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mPresenter.start();
		mWindowVisible = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving by the system Back key skips endChat: this chat must not stay the open one, or
		// its later messages are not counted as unread.
		ChatRepository openChat = Injection.provideChatRepository(this);
		if (getFriendId() != null && getFriendId().equalsIgnoreCase(openChat.getFriendId())) {
			openChat.clearChatInfo();
		}
		// These undo onCreate's registrations, and stopping the polling task ends its 300 ms
		// reposting. unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so that case is caught.
		AppBus.getInstance().unregister(mPresenter);
		IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
		removeHandlerFromSendVoiceMessage();
		try {
			unregisterReceiver(textSuccessBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Stamps the pull-to-refresh header with the current date and time.
	 */
	@Override
	public void setLastRefreshTime() {
		String label = DateUtils.formatDateTime(getBaseContext(), System.currentTimeMillis(), 
	            DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}
	
	/**
	 * One-to-one chats report an empty group id.
	 */
	@Override
	public String getQunid() {
		return mQun == null ? "" : mQun.getQid();
	}

	@Override
	public void finishActivity(String msg) {
		DialogUtils.showLongToast(this, msg);
		finish();
	}

	/**
	 * Duplicate messages are dropped before the adapter sees them.
	 */
	@Override
	public void setChatMessages(List<ChatMsgEntityVO> chatMsgEntitys) {
		mAdapter.setData(removeSameData(chatMsgEntitys));
	}

	/**
	 * Keeps the first message for each non-empty packed id and keeps order; null or empty ids are
	 * always kept. Example: ids [a, b, a, null, null] give [a, b, null, null].
	 */
	private List<ChatMsgEntityVO> removeSameData(List<ChatMsgEntityVO> chatMsgEntitys){
		List<ChatMsgEntityVO> msgs = new ArrayList<ChatMsgEntityVO>();
		boolean allreadyHas ;
		for(ChatMsgEntityVO pmsg: chatMsgEntitys){
			allreadyHas = false;
			for(ChatMsgEntityVO msg:msgs){
				if(pmsg.getPackedid() != null 
						&& msg.getPackedid() != null
						&& !pmsg.getPackedid().isEmpty() 
						&& !msg.getPackedid().isEmpty()
						&& pmsg.getPackedid().equals(msg.getPackedid())){
					
					allreadyHas = true;
					break;
				}
			}
			if(!allreadyHas){
				msgs.add(pmsg);
			}
		}
		return msgs;
	}
	
	/**
	 * The 10 ms delay lets the list take new data before selecting.
	 */
	@Override
	public void setSelection4ChatMessageListView(final int position) {
		mChatMsgListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mChatMsgListView.setSelection(position);
			}
		},10);
	}

	@Override
	public void setListViewRefreshComplete() {
		mPullToRefreshListView.post(new Runnable() {
			
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		});
		
	}

	@Override
	public void clearEditTextViewContent() {
		mEditTextContent.setText("");
	}

	@Override
	public void showRecordVoiceTimeShort() {
		DialogUtils.showShortToast(this, "录音时间太短");
	}

	@Override
	public boolean isWindowVisible() {
		return mWindowVisible;
	}
	
	public static final int RESULT_SAVEPHOTO = 20;
	/**
	 * Finishes with result code 10, then broadcasts "chat.finish".
	 */
	@Override
	public void closeWindow() {
	
		Intent i = new Intent();
		this.setResult(10, i);
		this.finish();
		
		Intent broad = new Intent();
		broad.setAction("chat.finish");
		this.sendBroadcast(broad);
	}
	@Override
	public void removeHandlerFromSendVoiceMessage() {
		 try {
			mHandler.removeCallbacks(mPollTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	/**
	 * Polls the recorder's amplitude every 300 ms to update the volume image. The task reposts
	 * itself and stops only through removeHandlerFromSendVoiceMessage.
	 */
	@Override
	public void callHandlerToSendVoiceMessage(final SoundMeter mSensor) {
		 mPollTask = new Runnable() {
	         @Override
	         public void run() {
	             double amp = mSensor.getAmplitude();
	             ChatUntils.updateDisplay(amp,mImageViewVolumnImg);
	             mHandler.postDelayed(mPollTask, 300);
	         }
	     };
	     mHandler.postDelayed(mPollTask, 300);
	 }
	/**
	 * Enables pull-down for older messages, or disables it when the presenter reports nothing more
	 * to load.
	 */
	@Override
	public void setListViewRefresh(boolean isEnable) {
		if(isEnable){
			mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		}else{
			mPullToRefreshListView.setMode(Mode.DISABLED);
		}
	}
	
	/**
	 * Refreshes the message list when a "textissuccess" broadcast arrives; the new-message action
	 * registered with it causes no work here.
	 */
	private class TextSuccessBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("textissuccess".equals(action)){
				mAdapter.notifyDataSetChanged();
				
			}
		}
		
	}
	
	
}
