/*
 * Runs a one-to-one or group chat screen. It reads the conversation kind and the friend or group
 * from the host activity's intent, builds a ChatPresenter over a ChatRepository, and then serves
 * as that presenter's view: it renders messages, scrolls the list, toggles pull-to-refresh and
 * shows toasts. Setup waits for lazyLoad, which runs once, when the inflated view exists and the
 * fragment is visible. The steps run in a fixed order because the presenter needs the ids read
 * from the intent, and the adapter and listeners read mPresenter, which is assigned only in
 * setPresenter. Typed text, voice presses, emoji and picker choices, and dial or SMS requests
 * become presenter calls, and picker results come back through onActivityResult. The presenter is
 * registered with the event bus and the message dispatcher on first load and removed in onDestroy.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.android.controls.allutils.SDCardUtils;
import com.android.controls.bottompopmenu.BottomMenuFragment;
import com.android.controls.bottompopmenu.MenuItem;
import com.android.controls.bottompopmenu.MenuItemOnClickListener;
import com.android.controls.permission.PermissionsUtil;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.utils.UriUtils;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.hudong.hh.chat.AddMoreGridViewAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.ChatBiaoQingAdapter;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.hudong.hh.chat.Expressions;
import com.dortavo.yxx.android.hudong.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hudong.hh.chat.InfoPerson;
import com.dortavo.yxx.android.hudong.hh.chat.QunZuChengyuanActivity;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongLianXiRenCallPhone;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.utils.SavePath;
import com.dortavo.yxx.android.utils.SoundMeter;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment only has a constructor that takes the conversation type, so the lint rule asking
 * fragments for a public no-argument constructor is silenced at class level.
 */
@SuppressLint("ValidFragment")
public class ChatFragment extends BaseFragment implements ChatContract.View{
    /**
     * Value that pos must equal for loadData to forward the image or file whose path and kind come
     * in the activity's intent extras.
     */
    public static final int POS = 22;
    private ChatMsgViewAdapter mAdapter;
    private ListView mChatMsgListView;
    /**
     * Gate for voice recording, gallery picking and the camera. Each of those actions goes ahead
     * only when PermissionsUtil.PermissionChecker returns false for this set.
     */
    static final String[] PERMISSIONS = new String[]{
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};
    /**
     * Gate for the dial/SMS bottom menu. The menu opens only when PermissionChecker returns false
     * for these two permissions.
     */
    static final String[] CALLPHONEPERMISSION = new String[]{
            "android.permission.CALL_PHONE",
            "android.permission.SEND_SMS"};
    /**
     * Intent extra key for a nested Bundle. When the intent carries it, initData reads its
     * arguments from that bundle instead of the intent's top-level extras.
     */
    public static final String EXTRA_BUNDLE = "launchBundle";
    /**
     * Key for the conversation kind inside the chosen bundle. Bundle.getInt returns 0 when the key
     * is missing, so an absent value is treated as a friend chat.
     */
    public static final String HUIHUA_TYPE = "huihuatype";
    private EditText mEditTextContent;
    private View mRecordVoiceLayoutView,mFragmentView;
    private LinearLayout mRecordVoiceRecordLayoutView,mCancelVoiceLayoutView;
    private LinearLayout mRecordVoiceLoadingLayoutView;
    private ImageView mRecordVoiceVolumeImageView,mSmallCancelButton,mCancelVoiceImageView;
    private TextView mTitleTextView;
    private RelativeLayout mTitleLayout,mRlContainer;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Self-rescheduling volume poll created by callHandlerToSendVoiceMessage. It is kept in a
     * field so removeHandlerFromSendVoiceMessage can cancel it by identity.
     */
    private Runnable mPollTask;
    /**
     * Bound to the looper of the thread that builds the fragment, so the poll's view updates run
     * on that thread.
     */
    private Handler mHandler =  new Handler();
    private View mBiaoqingLayoutView;
    private View mMoreLayoutView; //更多的layoutView
    private ImageButton mChangeChatTypeButton;//对话状态栏
    private ImageButton mBiaoqingButton;//表情栏
    private TextView mPressRecordVoiceButton;
    private Button mCameraButton;
    private Button mSendButton;
    private Button mBackButton;//返回
    private Button btnRight;
    private Button btnCallPhone;
    private FrameLayout chatFrame;
    private ImageButton btnTuku;
    private ImageButton btnWenJian;
    private ImageButton btnZhaoXiang;
    private InputMethodManager mInputMethodManager;
    private boolean mPressedVocieBtnFlag = false; //判断是否点击语音发送框如果是文本输入的时候则隐藏软键盘，如果点击更多或者表情的时候也隐藏软键盘
    /**
     * True between onResume and onPause. The presenter reads it through isWindowVisible.
     */
    private boolean mWindowVisible;
    private boolean btn_imm_hide = false; //判断键盘什么时候隐藏的
    /**
     * Recording state for voiceTouch: 1 is idle and 2 is recording. A second ACTION_DOWN during a
     * recording cannot restart it, and an ACTION_UP with no recording started sends nothing.
     */
    private int flag = 1;//判断是执行语音按压事件
    public static final int REQUEST_XC = 1;// 相册
    public static final int REQUEST_CAMERA = 0;// 拍相机
    public static final int REQUEST_SENDPIC = 3;// 图片显示
    public static final int REQUEST_SENDFILE = 4;// 文件显示
    public  static final int RESULT_SAVE = 1;
    public static final int RESULT_SAVEPHOTO = 20;
    public  static final int RESULT_BACK = 9;
    public static final String EXTRA_FILE_CHOOSER = "file_chooser";// 所选文件的路径
    public static final int RESULT_PARAMERROR = -1;
    /**
     * 0 for a friend chat and 1 for a group. It picks which id the presenter gets, whether the
     * phone button shows, and where the right-hand title button leads.
     */
    protected int mHhType;
    protected int pos = 0;//为POS时发送其他应用转发过来的内容
    private IM_Qun mQun = null;
    private IMApplication imApplication;
    private IM_Friend mFriend = null;
    /**
     * Written just before the camera is launched and read back when REQUEST_CAMERA returns,
     * because the camera app writes to this file and the result intent is not used to find it.
     */
    private String mTackPhotoSaveFilePath; //拍照照片保存的路径
    private String mType = ""; //判断从另一个应用程序传递过来的 是图片还是文件
    private String mForwardPath = "";//接受另一个应用传递过来的文件的路径名称
    private boolean isOnlyGly = false; //是否只对管理员发送信息
    private List<String> glyIds = new ArrayList<String>();
    /**
     * The same list object is handed to ChatMsgViewAdapter and passed as atCidList with every text
     * message sent from the send button.
     */
    private ArrayList<String> mListQunMember = new ArrayList<>();
    private ChatContract.Presenter mPresenter;
    private InputMethodManager imm;
    /**
     * Set once the layout is inflated in onCreateView. It is one of the three conditions lazyLoad
     * checks.
     */
    private boolean isPrepared;
    /**
     * Set at the end of lazyLoad. It keeps onVisible and onCreateView from running setup, listener
     * wiring and bus registration a second time.
     */
    private boolean mHasLoadedOnce;
    private int mZbType;
    /**
     * Builds the fragment with its type and stores the pager position in the argument bundle under
     * "position". initData reads "position" from the activity intent instead.
     */
    public static ChatFragment newInstance(int position,int type) {
        ChatFragment f = new ChatFragment(type);
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }
    @SuppressLint("ValidFragment")
    public ChatFragment(int type){
        this.mZbType = type;
    }
    /**
     * On the first time the fragment becomes visible, setup gets a chance to run. lazyLoad still
     * returns early until onCreateView has set isPrepared, so visibility that arrives before
     * inflation leaves setup to onCreateView.
     */
    @Override
    protected void onVisible() {
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    /**
     * Inflates the layout once and keeps it in mFragmentView. Later calls return the same tree, so
     * views, listeners and adapter survive the view being torn down and rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the chat first gets focus. The input field only brings it
        // up through showSoftInput.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // bindVoiceTouch runs before the layout exists, so an override cannot use the view fields
        // on the first call.
        bindVoiceTouch();
        if (mFragmentView == null) {
            int layoutId = getLayout();
            mFragmentView = inflater.inflate(layoutId, container, false);
            isPrepared = true;
            // Covers the case where the fragment was already visible before its view was built.
            // Otherwise onVisible does the first load later.
            lazyLoad();
        }
        // A View can have only one parent. The cached tree is detached from its old container so
        // the caller can attach it again without an IllegalStateException.
        ViewGroup parent = (ViewGroup)mFragmentView.getParent();
        if(parent!=null){
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    protected void lazyLoad() {
        if(!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
        initData();
        initPresenter();
        loadData();
        initListener();
        // These registrations are undone in onDestroy. The cast needs the presenter to implement
        // MsgReceiveHandler, otherwise a ClassCastException is thrown here.
        AppBus.getInstance().register(mPresenter);
        IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
        mHasLoadedOnce = true;
    }
    /**
     * Empty in this class. onCreateView calls it on every view creation, before mFragmentView is
     * inflated.
     */
    public void bindVoiceTouch(){

    }

    /**
     * Does nothing until initView has found the title bar, so early calls are ignored rather than
     * failing.
     */
    public void setTitleVisibility(int visibility) {
        if (mTitleLayout != null) {
            mTitleLayout.setVisibility(visibility);
        }
    }

    /**
     * Layout inflated by onCreateView. Any replacement must contain every id that initView and the
     * two ViewStubs look up.
     */
    public int getLayout(){
        return R.layout.chat_main;
    }

    /**
     * Voice-record touch handling. It compares the event's x and y with the window positions of
     * the record button and the cancel panel. Example: with the button at (0,1700) and 1080x120 in
     * size, a press at y=1750 starts recording, a move to y=1650 shows the cancel panel, and a
     * release inside that panel cancels instead of sending.
     */
    public void voiceTouch(MotionEvent event) {
        boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), PERMISSIONS);
        if (!isLack) {
            // Nothing happens without available external storage, which recording depends on.
            if (!SDCardUtils.checkSDCardAvailable()) {
                return;
            }
            // Only in voice mode. In text mode, the else branch at most hides the keyboard on a
            // press.
            if(mPressedVocieBtnFlag){
                // 获取录音按钮的位置；
                int[] location = new int[2];

                mPressRecordVoiceButton.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];

                int[] del_location = new int[2];

                mCancelVoiceLayoutView.getLocationInWindow(del_location);
                int del_Y = del_location[1];
                int del_x = del_location[0];
                // Starts only from idle, and only for a press inside the button, so a press
                // elsewhere leaves flag at 1 and the release is ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                    if (!SDCardUtils.checkSDCardAvailable()) {
                        return ;
                    }
                    // Only a press inside the button's bounds starts recording.
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X
                            && event.getY() < btn_rc_Y + mPressRecordVoiceButton.getHeight()
                            && event.getX() < btn_rc_X + mPressRecordVoiceButton.getWidth()) { // 判断手势按下的位置是否是录音按钮的范围内
                        mPressRecordVoiceButton.setBackgroundResource(R.drawable.voice_pressed);
                        mPressRecordVoiceButton.setTextColor(getResources().getColor(R.color.wh));
                        mPressRecordVoiceButton.setPadding(0,0,0,0);
                        mRecordVoiceLayoutView.setVisibility(View.VISIBLE);
                        mRecordVoiceLoadingLayoutView.setVisibility(View.GONE);
                        mRecordVoiceRecordLayoutView.setVisibility( View.VISIBLE);
                        mSmallCancelButton.setVisibility(View.VISIBLE);
                        mCancelVoiceLayoutView.setVisibility(View.GONE);
                        // The presenter starts the recorder. It is expected to call
                        // callHandlerToSendVoiceMessage so the volume image is animated.
                        mPresenter.startRecordVoiceContent();
                        flag = 2;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) { // 松开手势时执行录制完成
                    mPressRecordVoiceButton.setBackgroundResource(R.drawable.chat_send_voice_btn);
                    mPressRecordVoiceButton.setTextColor(getResources().getColor(android.R.color.background_dark));
                    mRecordVoiceLayoutView.setVisibility(View.GONE);
                    // Releasing over the cancel panel discards the recording. Releasing anywhere
                    // else sends it.
                    if (event.getY() >= del_Y && event.getY() <= del_Y + mCancelVoiceLayoutView.getHeight() && event.getX() >= del_x
                            && event.getX() <= del_x + mCancelVoiceLayoutView.getWidth()) {

                        mRecordVoiceLayoutView.setVisibility(View.GONE);
                        mSmallCancelButton.setVisibility(View.VISIBLE);
                        mCancelVoiceLayoutView.setVisibility(View.GONE);
                        flag = 1;
                        mPresenter.cacelSendVoiceMessage();
                    } else {
                        mRecordVoiceLayoutView.setVisibility(View.GONE);
                        mRecordVoiceRecordLayoutView.setVisibility(View.GONE);
                        flag = 1;
                        mPresenter.sendVoiceMessage();
                    }
                }
                // Runs for every event type, moves included. Once the finger rises above the top
                // edge of the button, the small cancel icon gives way to the cancel panel, which
                // is highlighted while the finger is over it.
                if (event.getY() < btn_rc_Y) { // 手势按下的位置不在语音录制按钮的范围内
                    Animation mLitteAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.cancel_rc);
                    Animation mBigAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.cancel_rc2);
                    mSmallCancelButton.setVisibility(View.GONE);

                    mCancelVoiceLayoutView.setVisibility(View.VISIBLE);
                    mCancelVoiceLayoutView.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                    if (event.getY() >= del_Y
                            && event.getY() <= del_Y + mCancelVoiceLayoutView.getHeight()
                            && event.getX() >= del_x
                            && event.getX() <= del_x + mCancelVoiceLayoutView.getWidth()) {
                        mCancelVoiceLayoutView
                                .setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                        mCancelVoiceImageView.startAnimation(mLitteAnimation);
                        mCancelVoiceImageView.startAnimation(mBigAnimation);
                    }
                } else {
                    // Back below the button's top edge, the panel is hidden and its background
                    // cleared, so dragging back down restores the recording hint.
                    mSmallCancelButton.setVisibility(View.VISIBLE);
                    mCancelVoiceLayoutView.setVisibility(View.GONE);
                    mCancelVoiceLayoutView.setBackgroundResource(0);
                }
            } else {
                if (btn_imm_hide && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();
                }
            }
        }
    }
    /**
     * Chooses the conversation partner id: the friend id for type 0, and the group id for any
     * other type. It falls back to an empty string when the matching object is missing. The
     * repository gets its context and ids before the presenter is built. The new ChatPresenter is
     * not stored here; mPresenter is set only through setPresenter.
     */
    private void initPresenter() {
        String userId = LoginUser.getUserid();
        String friendId = "";
        if(mHhType == 0) {
            if(mFriend != null) {
                friendId = mFriend.getFriendid();
            }
        } else {
            if(mQun != null) {
                friendId = mQun.getQid();
            }
        }
        ChatRepository chatRepository = Injection.provideChatRepository(getActivity());
        chatRepository.setContext(getActivity());
        HuDongHuiHuaRepository huDongHuiHuaRepository = Injection.provideHuDongHuiHuaRepository(getActivity());
        chatRepository.initParams(userId, friendId, mHhType);
        new ChatPresenter(this,chatRepository,huDongHuiHuaRepository,userId,friendId,mHhType);
    }
    /**
     * Reads the nested launch bundle when present, otherwise the top-level extras. mHhType, the
     * friend or group, and the forwarding position all come from there, and the title is set from
     * them.
     */
    private void initData() {
        Bundle bundle = null;
        if(getActivity().getIntent().hasExtra(EXTRA_BUNDLE)) {
            bundle = getActivity().getIntent().getBundleExtra(EXTRA_BUNDLE);
        } else {
            bundle = getActivity().getIntent().getExtras();
        }
        mHhType = bundle.getInt(HUIHUA_TYPE);//0是好友，1是群

        if(mHhType == 0) {
            btnCallPhone.setVisibility(View.VISIBLE);
        } else {
            btnCallPhone.setVisibility(View.GONE);
        }
        // Each key is looked for on the intent or the chosen bundle, but the value is always read
        // from the chosen bundle.
        if(getActivity().getIntent().hasExtra("friend")||bundle.containsKey("friend")) {
            mFriend = (IM_Friend) bundle.getSerializable("friend");
        }
        if(getActivity().getIntent().hasExtra("im_Qun")||bundle.containsKey("im_Qun")) {
            mQun = (IM_Qun) bundle.getSerializable("im_Qun");
        }
        // Checked against the top-level intent extras, then read from the chosen bundle. Without
        // the extra, pos stays 0 and nothing is forwarded.
        if(getActivity().getIntent().hasExtra("position")) {
            pos = bundle.getInt("position");
        }
        // A friend's name takes priority over a group name when both objects are present.
        if(mFriend != null) {
            mTitleTextView.setText(mFriend.getXm());
        }else if(mQun != null){
            mTitleTextView.setText(mQun.getMc());
        }
    }

    /**
     * isGr stays true unless there is a group and no friend. The adapter gets the presenter and
     * the shared member list. Forwarding happens only when pos equals POS.
     */
    private void loadData(){
        boolean isGr = true;
        if(mFriend != null) {
            isGr =  true;
        }else if(mQun != null){
            isGr = false;
        }
        mAdapter = new ChatMsgViewAdapter(getActivity(), mPresenter,isGr,mListQunMember);
        mChatMsgListView.setAdapter(mAdapter);
        if (pos == POS) {
            if (getActivity().getIntent().hasExtra("type")) {
                mType = getActivity().getIntent().getExtras().getString("type");
            }
            if (getActivity().getIntent().hasExtra("forwardPath")) {
                mForwardPath = getActivity().getIntent().getExtras().getString("forwardPath");
            }
            // Paths that resolve inside the app's private data directory are never forwarded,
            // whatever their type.
            if (isInAppDataDir(mForwardPath)) {
                return;
            }
            // Only "img" and "file" are acted on. Any other type value is ignored.
            if ("img".equals(mType)) {
                sendImage(mForwardPath);
            } else if ("file".equals(mType)) {
                sendFile(mForwardPath);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. Example: with
     * dataDir "/data/user/0/app", the target "/data/user/0/app/files/x" matches, but
     * "/data/user/0/app2/x" does not, because the separator is appended before startsWith.
     */
    private boolean isInAppDataDir(String path) {
        // An empty path counts as outside, so loadData goes on to the type checks.
        if (Utils.isEmpty(path)) {
            return false;
        }
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so it is not forwarded.
            return true;
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    //    获取friendid
    private String getFriendId() {
        String friendId = null;
        if(mHhType == 0) {
            if(mFriend != null) {
                friendId = mFriend.getFriendid();
            }
        } else if(mHhType == 1) {
            if(mQun != null) {
                friendId = mQun.getQid();
            }
        }
        return friendId;
    }
    /*
		 * 发送文字
		 */
    private void sendText(String content,ArrayList<String> atCidList) {
        mPresenter.sendTextMessage(content, atCidList);
    }
    /**
     * 发送图片
     */
    private void sendImage(String path) {
        mPresenter.sendImageMessage(path);
    }
    /**
     * 发送文件
     * @param path
     */
    private void sendFile(String path) {
        mPresenter.sendFileMessage(path);
    }
    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        mEditTextContent.clearFocus();// 隐藏软键盘
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mEditTextContent.getApplicationWindowToken(), 0);
        }
    }
    /**
     * 显示软键盘
     */
    private void showSoftInput() {
        // Flags 0 means a plain request. It is honored only when mEditTextContent holds focus,
        // which the callers arrange first.
        mInputMethodManager.showSoftInput(mEditTextContent, 0);
    }
    /**
     * Wires every control. It needs initView's widgets and a non-null mPresenter, so lazyLoad
     * calls it last.
     */
    private void initListener(){
        // Gallery pick. The answer comes back as REQUEST_XC and goes through setFromGallery and
        // the preview screen before anything is sent.
        btnTuku.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), PERMISSIONS);
                if (!isLack) {
                    Intent picintent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(picintent, REQUEST_XC);
                }
            }
        });
        // File chooser with an empty starting path. It is launched only when external storage is
        // mounted, and its result list is sent file by file in onActivityResult.
        btnWenJian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent fileChooserIntent = new Intent(getActivity(), FileChooserActivity.class);
                fileChooserIntent.putExtra("path", "");
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    startActivityForResult(fileChooserIntent,
                            REQUEST_SENDFILE);
                } else {
                    DialogUtils.showShortToast(getActivity(),
                            "您的SD卡不可用");
                }

            }
        });
        // Camera capture into a generated file under the user directory. The path is stored before
        // launch because the REQUEST_CAMERA handler reads it back. Any exception while building
        // the path or URI is shown as a long toast.
        btnZhaoXiang.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //权限检查
                boolean isLacks = PermissionsUtil.PermissionChecker(getActivity(), PERMISSIONS);
                if (!isLacks) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    try {

                        mTackPhotoSaveFilePath = PictureUtils
                                .getImagePath(LoginUser.getUserDir());
                        SavePath.getCameraPath(getActivity(),
                                mTackPhotoSaveFilePath);
                        File picFile = new File(
                                mTackPhotoSaveFilePath);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                UriUtils.makeFileToUri(getActivity(), picFile));
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } catch (Exception e) {
                        DialogUtils.showLongToast(getActivity(),
                                "异常：" + e);
                    }
                }
            }
        });
        // Hides the keyboard when the list signals a gesture through its hide-border callback.
        mPullToRefreshListView.setHideBorderListener(new PullToRefreshListView.hideKeyBorderListener() {
            @Override
            public void hide() {
                hideSoftInput();
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                hideSoftInput();
            }
        });
        // Leaving goes through the presenter rather than finishing directly, so it can finish the
        // conversation first.
        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresenter.endChat();
            }
        });
        // Opens the friend's profile for a friend chat or the member list for a group, passing the
        // same object initData read.
        btnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                if(mHhType == 0) {
                    intent = new Intent(getActivity(),InfoPerson.class);
                    intent.putExtra("friend",mFriend);
                    intent.putExtra("type", "current_chat");
                }else if(mHhType == 1) {
                    intent = new Intent(getActivity(),QunZuChengyuanActivity.class);
                    intent.putExtra("im_Qun",mQun);
                }
                startActivity(intent);
            }
        });

        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button shows "发送" only while afterTextChanged sees text. Otherwise a tap
                // only resets the emoji button image and its tag to 0. The field is not cleared
                // here; clearEditTextViewContent exists for that.
                boolean isSend = "发送".equals(mSendButton.getText());
                if(isSend){
                    String contString = mEditTextContent.getText().toString();
                    sendText(contString, mListQunMember);
                }else{
                    mBiaoqingButton.setImageResource(R.drawable.chatting_smile_face);
                    mBiaoqingButton.setTag(0);
                }

            }
        });

        // Switches between voice and text input. Going to text mode focuses the field, shows the
        // keyboard and scrolls to the last row. Both directions close the emoji and "more" panels.
        mChangeChatTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPressedVocieBtnFlag) {
                    mPressRecordVoiceButton.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                    mEditTextContent.setFocusable(true);
                    mEditTextContent.setFocusableInTouchMode(true);
                    mEditTextContent.requestFocus();
                    showSoftInput();
                    DialogUtils.showILog("push","size:"+mPullToRefreshListView.getCount());
                    mPullToRefreshListView.setSelection(mPullToRefreshListView.getCount());
                    mPressedVocieBtnFlag = false;
                    mChangeChatTypeButton.setImageResource(R.drawable.voice);
                } else {
                    mPressRecordVoiceButton.setVisibility(View.VISIBLE);
                    mEditTextContent.setVisibility(View.GONE);
                    mChangeChatTypeButton.setImageResource(R.drawable.writes);
                    mPressedVocieBtnFlag = true;
                }
                showViewBiaoqingNormal();
                showViewMoreNormal();
            }
        });

        mPressRecordVoiceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false without acting, so touches fall through to the TextView's own
                // handling.
                return false;
            }
        });

        // 表情按钮
        mBiaoqingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPressedVocieBtnFlag) {
                    mPressRecordVoiceButton.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                    mPressedVocieBtnFlag = false;
                    mChangeChatTypeButton.setImageResource(R.drawable.voice);
                }
                // equals(0) works because initView and the other handlers store Integer tags. A
                // tag of any other type would match neither branch.
                if(mBiaoqingButton.getTag().equals(0)){
                    mBiaoqingButton.setImageResource(R.drawable.chatting_smile_face_sel);
                    mBiaoqingButton.setTag(1);
                    showViewBiaoqing();
                    showViewMoreNormal();
                } else if(mBiaoqingButton.getTag().equals(1)) {
                    mBiaoqingButton.setImageResource(R.drawable.chatting_smile_face);
                    mBiaoqingButton.setTag(0);
                    showViewMoreNormal();
                    showViewBiaoqingNormal();
                }
            }
        });
        // Drives the send button label that the send handler tests. Any non-empty text turns it
        // into "发送", and empty text clears the label and restores the plus-style background.
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            CharSequence str;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                str = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    Drawable d = getResources().getDrawable(R.drawable.chat_send_btn);
                    mSendButton.setBackgroundDrawable(d);
                    mSendButton.setText("发送");
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                    mSendButton.setBackgroundDrawable(d);
                    mSendButton.setText("");
                    mSendButton.setTag(0);
                }
            }
        });
        // Tapping the field closes both panels and restores the emoji icon. The scroll to the end
        // waits 500 ms so it happens after the keyboard has had time to appear.
        mEditTextContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mBiaoqingButton.setImageResource(R.drawable.chatting_smile_face);
                mBiaoqingButton.setTag(0);
                showViewBiaoqingNormal();
                showViewMoreNormal();
                showSoftInput();
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshListView.setSelection(mPullToRefreshListView.getCount());

                    }
                }, 500);
            }
        });
        mCameraButton.setVisibility(View.GONE);
        // Pulling down asks the presenter for the previous page. The presenter ends the spinner
        // through setListViewRefreshComplete.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mPresenter.loadPrePage();
            }
        });
        // Shown only for friend chats. It opens a two-item bottom menu, dial or send SMS, once the
        // call/SMS permissions pass the check.
        btnCallPhone.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), CALLPHONEPERMISSION);
                if (!isLack) {
                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                    List<MenuItem> menuItemList = new ArrayList<>();
                    MenuItem menuItem1 = new MenuItem();
                    menuItem1.setText("拨打电话");
                    menuItem1.setStyle(MenuItem.MenuItemStyle.COMMON);
                    menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {

                            CallPhoneOrSendMsg(0);
                        }
                    });

                    MenuItem menuItem2 = new MenuItem();
                    menuItem2.setStyle(MenuItem.MenuItemStyle.COMMON);
                    menuItem2.setText("发送信息");
                    menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            CallPhoneOrSendMsg(1);
                        }
                    });

                    menuItemList.add(menuItem1);
                    menuItemList.add(menuItem2);

                    bottomMenuFragment.setMenuItems(menuItemList);
                    bottomMenuFragment.show(getActivity().getFragmentManager(), "BottomMenuFragment");
                }
            }
        });
    }


    /**
     * Needs mFriend to be non-null, which holds when the phone button is shown for a friend chat.
     * One number opens the dialer (ACTION_DIAL, no direct call) or an SMS draft. A comma-separated
     * value such as "123,456" is split into {"123","456"} and passed to a chooser activity.
     */
    private void CallPhoneOrSendMsg(int type) {
        String phoneNumber = mFriend.getMobile();
        if (!Utils.isEmpty(phoneNumber)) {
            Intent intent;
            if (phoneNumber.indexOf(",") == -1) {
                if (type==0) {//打电话
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                    intent.putExtra("sms_body", "");
                }
            } else {
                String[] strarrayPhone = null;
                if (type==0) {//打电话
                    strarrayPhone = phoneNumber.split(",");
                    intent =new Intent(getActivity(),HuDongLianXiRenCallPhone.class);
                    intent.putExtra("phonelist",strarrayPhone);
                } else {
                    strarrayPhone = phoneNumber.split(",");
                    intent =new Intent(getActivity(),HuDongLianXiRenCallPhone.class);
                    intent.putExtra("phonelist",strarrayPhone);
                    intent.putExtra("sms_body","");
                }
            }
            startActivity(intent);
        } else {
            DialogUtils.showShortToast(getActivity(),"该用户没有登记电话号码");
        }
    }
    /**
     * 显示更多 功能
     */
    private void showViewMore() {
        if (mMoreLayoutView != null) {
            mMoreLayoutView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) mFragmentView.findViewById(R.id.viewstub_showmore);
            mMoreLayoutView = stub.inflate();
            GridView gvAddMore = (GridView) mMoreLayoutView.findViewById(R.id.gv_chat_addmore);
            List<Map<String, Object>> gvInfo = new ArrayList<Map<String, Object>>();
            String[] title = { "图库", "文件","照相" };
            Object[] img = {
                    BitmapFactory.decodeResource(getResources(),R.drawable.tuku),
                    BitmapFactory.decodeResource(getResources(), R.drawable.file),
                    BitmapFactory.decodeResource(getResources(),R.drawable.photo)};
            // Builds one map per grid cell with "title" and "img" keys. The order here fixes the
            // position numbers the click switch below relies on: 0 gallery, 1 file, 2 camera.
            for (int i = 0; i < title.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", title[i]);
                map.put("img", img[i]);
                gvInfo.add(map);
            }
            AddMoreGridViewAdapter gvAdapter = new AddMoreGridViewAdapter(getActivity(), gvInfo);
            gvAddMore.setAdapter(gvAdapter);
            gvAddMore.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    switch (position) {
                        case 0:
                            boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), PERMISSIONS);
                            if (!isLack) {
                                Intent picintent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(picintent, REQUEST_XC);
                            }
                            break;
                        case 1:
                            Intent fileChooserIntent = new Intent(getActivity(),
                                    FileChooserActivity.class);
                            fileChooserIntent.putExtra("path", "");
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                startActivityForResult(fileChooserIntent,
                                        REQUEST_SENDFILE);
                            } else {
                                DialogUtils.showShortToast(getActivity(),
                                        "您的SD卡不可用");
                            }
                            break;
                        case 2:
                            boolean isLacks = PermissionsUtil.PermissionChecker(getActivity(), PERMISSIONS);
                            if (!isLacks) {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                try {
                                    mTackPhotoSaveFilePath = PictureUtils
                                            .getImagePath(LoginUser
                                                    .getUserDir());
                                    SavePath.getCameraPath(getActivity(),
                                            mTackPhotoSaveFilePath);
                                    File picFile = new File(
                                            mTackPhotoSaveFilePath);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            UriUtils.makeFileToUri(getActivity(), picFile));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } catch (Exception e) {
                                     DialogUtils.showLongToast(getActivity(), "异常：" + e);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_CAMERA) { // 调用相机拍照
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                /*
                 * 显示图片大图
                 */
                setFromCamera(mTackPhotoSaveFilePath);
            }

            if (requestCode == REQUEST_XC) { // 相册选择图片
                if (resultCode != Activity.RESULT_OK) {
                    return;

                }
                setFromGallery(data);

            }

            // Reads "path" from the preview screen's result whatever the result code is.
            if (requestCode == REQUEST_SENDPIC) { // 显示大图 以及发送图片 通过getintent
                // 接受
                String path = data.getExtras().getString("path");
                sendImage(path);
            }

            // Handles any result other than cancelled. Every path in the chooser's list is sent as
            // its own file message.
            if (resultCode != Activity.RESULT_CANCELED&&requestCode == REQUEST_SENDFILE) { // 文件发送 文件资源管理器
                // 返回选中文件
                showViewMoreNormal();
                for (String path : data.getStringArrayListExtra(EXTRA_FILE_CHOOSER)) // the chooser hands back the picked files
                    sendFile(path);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty stored path falls back to the default camera path from SavePath before the preview
     * opens.
     */
    private void setFromCamera(String path) throws Exception {
        if (path == null || "".equals(path)) {
            path = SavePath.getCameraPath(getActivity(), "");
        }
        skipToShowImg(path);
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column. The
     * cursor is closed in finally even when reading the row throws. A null data intent does
     * nothing.
     */
    private void setFromGallery(Intent data) throws Exception {
        if (data != null) {
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri,
                    filePathColumn, null, null, null);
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

    /**
     * The path is added to a list on the application object, so the list builds up across
     * previews. The preview gets the whole list, the new path, a "isSign" flag and position 0, and
     * its result comes back as REQUEST_SENDPIC.
     */
    private void skipToShowImg(String path) {
        IMApplication imApplication = (IMApplication) getActivity().getApplication();
        imApplication.getListContent().add(path); // 存进集合中 用于展示大图用户浏览

        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("path", path);
        b.putBoolean("isSign", true);
        b.putInt("position", 0);
        b.putStringArrayList("imgTotalNumPath",
                (ArrayList<String>) imApplication.getListContent());
        intent.setClass(getActivity(), HuDongShowImage.class);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_SENDPIC);
    }

    /**
     * Hides the "more" panel and asks for the keyboard to be hidden using each inflated panel's
     * window token. Panels that were never inflated are skipped.
     */
    private void showViewMoreNormal() {
        if (mMoreLayoutView != null) {
                mMoreLayoutView.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(mMoreLayoutView.getWindowToken(), 0);
        }
        if (mBiaoqingLayoutView != null) {
            mInputMethodManager.hideSoftInputFromWindow(mBiaoqingLayoutView.getWindowToken(), 0);
        }
        //将多余的功能切换为正常时的模式
    }

    /**
     * 显示表情 功能
     */
    private void showViewBiaoqing() {
        if (mBiaoqingLayoutView != null) {
            mBiaoqingLayoutView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) mFragmentView.findViewById(R.id.viewstub_showbiaoqing);
            mBiaoqingLayoutView = stub.inflate();
            ImageView page0 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page0_select);
            ImageView page1 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page1_select);
            ImageView page2 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page2_select);
            ImageView page3 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page3_select);
            ViewPager viewPager = (ViewPager) mBiaoqingLayoutView.findViewById(R.id.viewpager);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final ArrayList<GridView> grids = new ArrayList<>();
            GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
            GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
            GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
            GridView gView4 = (GridView) inflater.inflate(R.layout.grid4, null);

            String[] text = getResources().getStringArray(Expression.DEFAULT_SMILEY_TEXTS1);
            ChatBiaoQingAdapter biaoqingAdapter = new ChatBiaoQingAdapter(getActivity(), text,
                    Expressions.DEFAULT_SMILEY_RES_IDS,mEditTextContent);
            gView1.setAdapter(biaoqingAdapter);
            grids.add(gView1);
            grids.add(gView2);
            grids.add(gView3);
            grids.add(gView4);
            // The pages are the grid views themselves. instantiateItem adds and returns the grid,
            // so isViewFromObject can use identity.
            PagerAdapter mPagerAdapter = new PagerAdapter() {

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
            Expression pageListener = new Expression(getActivity(), mEditTextContent, page0, page1, page2,
                    page3, gView2, gView3, gView4);
            viewPager.setOnPageChangeListener(pageListener);
        }
    }

    /**
     * 表情 取消后为正常显示
     */
    private void showViewBiaoqingNormal() {
        if (mBiaoqingLayoutView != null) {
                mBiaoqingLayoutView.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(mBiaoqingLayoutView.getWindowToken(), 0);
        }

        if(mMoreLayoutView!=null){
            mInputMethodManager.hideSoftInputFromWindow(mMoreLayoutView.getWindowToken(),0);
        }
    }
    //view 初始化
    private void initView(){
        mRlContainer = (RelativeLayout) mFragmentView.findViewById(R.id.rl_contain);
        btnRight = (Button) mFragmentView.findViewById(R.id.right_btn);
        mPullToRefreshListView = (PullToRefreshListView) mFragmentView.findViewById(R.id.listview);
        mChatMsgListView = mPullToRefreshListView.getRefreshableView();
        // Registers the inner ListView, not the pull-to-refresh wrapper, so long presses on
        // message rows open the context menu.
        registerForContextMenu(mChatMsgListView);// 点击菜单
        mSendButton = (Button) mFragmentView.findViewById(R.id.btn_send);
        mSendButton.setTag(0);
        mCameraButton = (Button) mFragmentView.findViewById(R.id.bt_chat_camera);
        mBackButton = (Button) mFragmentView.findViewById(R.id.btn_back);
        mPressRecordVoiceButton = (TextView) mFragmentView.findViewById(R.id.btn_rcd);
        mChangeChatTypeButton = (ImageButton) mFragmentView.findViewById(R.id.ivPopUp);
        btnTuku = (ImageButton) mFragmentView.findViewById(R.id.iv_chat_tuku);
        btnWenJian = (ImageButton) mFragmentView.findViewById(R.id.iv_chat_wenjian);
        btnZhaoXiang = (ImageButton) mFragmentView.findViewById(R.id.iv_chat_zhaoxiang);
        mRecordVoiceLayoutView =  mFragmentView.findViewById(R.id.rcChat_popup);
        mRecordVoiceRecordLayoutView = (LinearLayout) mFragmentView.findViewById(R.id.voice_rcd_hint_rcding);
        mRecordVoiceLoadingLayoutView =  (LinearLayout) mFragmentView.findViewById(R.id.voice_rcd_hint_loading);
        mRecordVoiceVolumeImageView = (ImageView) mFragmentView.findViewById(R.id.volume);
        mSmallCancelButton = (ImageView) mFragmentView.findViewById(R.id.img1);
        mCancelVoiceImageView = (ImageView) mFragmentView.findViewById(R.id.sc_img1);
        mCancelVoiceLayoutView = (LinearLayout) mFragmentView.findViewById(R.id.del_re);
        mEditTextContent = (EditText) mFragmentView.findViewById(R.id.et_sendmessage);//输入框
        mBiaoqingButton = (ImageButton) mFragmentView.findViewById(R.id.iv_chat_biaoqing);
        mBiaoqingButton.setTag(0);
        //表情栏
        mTitleTextView = (TextView) mFragmentView.findViewById(R.id.tv_hudong_tip);//显示和哪个用户或者群组对话
        btnCallPhone = (Button) mFragmentView.findViewById(R.id.phone_btn);
        chatFrame = (FrameLayout) mFragmentView.findViewById(R.id.framelayout_chat);
        // The list scrolls to new rows only when its last row is already visible.
        mChatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Rows stack from the top, so a short conversation starts at the top of the list rather
        // than the bottom.
        mChatMsgListView.setStackFromBottom(false);
        mTitleLayout = (RelativeLayout) mFragmentView.findViewById(R.id.rl_layout);
        setTitleVisibility(View.VISIBLE);
    }
    @Override
    public void onPause() {
        super.onPause();
        mWindowVisible = false;//窗体已经与用户不相互关联

    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.start();
        }
        mWindowVisible = true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            AppBus.getInstance().unregister(mPresenter);
            IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
        }
        removeHandlerFromSendVoiceMessage();
    }
    @Override
    public void setLastRefreshTime() {
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }
    @Override
    public String getQunid() {
        return mQun == null ? "": mQun.getQid();
    }
    @Override
    public void finishActivity(String msg) {
        DialogUtils.showShortToast(getActivity(),msg);
        getActivity().finish();
    }
    @Override
    public void setChatMessages(List<ChatMsgEntityVO> chatMsgEntitys) {
        mAdapter.setData(chatMsgEntitys);
    }
    @Override
    public void setSelection4ChatMessageListView(final int position) {
        mChatMsgListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatMsgListView.setSelection(position);
            }
        }, 100);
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
        Toast.makeText(getActivity(),"录音时间太短",Toast.LENGTH_SHORT).show();
    }
    @Override
    public boolean isWindowVisible() {
        return mWindowVisible;
    }
    @Override
    public void closeWindow() {
        if((mBiaoqingLayoutView != null && mBiaoqingLayoutView.getVisibility() == View.VISIBLE)||
                (mMoreLayoutView != null && mMoreLayoutView.getVisibility() == View.VISIBLE)){
            showViewBiaoqingNormal();
            showViewMoreNormal();
        }
        // Only endChat calls this, so the window closes here; calling endChat again would recurse.
        getActivity().finish();
    }
    @Override
    public void removeHandlerFromSendVoiceMessage() {
        try {
            mHandler.removeCallbacks(mPollTask);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void callHandlerToSendVoiceMessage(final SoundMeter mSensor) {
        mPollTask = new Runnable() {
            @Override
            public void run() {
                double amp = mSensor.getAmplitude();
                ChatUntils.updateDisplay(amp,mRecordVoiceVolumeImageView);
                mHandler.postDelayed(mPollTask, 300);

            }
        };
        mHandler.post(mPollTask);
    }
    @Override
    public void setListViewRefresh(boolean isEnable) {
        if(isEnable) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }
}
