/*
 * Shows one subjective test question and collects a single answer for it: typed text rendered to a
 * PNG, a camera photo, a gallery picture, a whiteboard snapshot, or a held-to-record voice clip.
 * The host TsXxbCePingActivity gets the answer through setTmDa(position, bean), and each new
 * answer overwrites the fields the other answer kinds use in that bean. Views are inflated once
 * and built lazily: lazyLoad runs only after inflation while visible, then fetches the question
 * HTML through a ProgressExecutor. Voice recording is a touch-driven state machine (recordState 1
 * idle, 2 recording) with a Handler poll that updates the volume icon, times the clip and ends it
 * at the cap.
 */
package com.dortavo.yxx.android.ts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.fresco.ImageLoader;
import com.android.controls.permission.PermissionsUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.hudong.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.renrador.show.WhiteBoardWithMethodActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.yxx.android.utils.SoundMeter;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ValidFragment silences the lint warning about the non-default constructor.
 */
@SuppressLint({"ValidFragment", "NewApi"})
public class ZgtFragment extends BaseFragment {

    // Key used for the position both in the arguments bundle from newInstance and in the saved
    // instance state.
    private static final String ARG_POSITION = "position";

    public ZgtFragment() {
        this(0);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    // The framework recreates fragments through the no-argument constructor, which sets these bean
    // defaults too; position and the fields the activity sets come back in onCreate.
    public ZgtFragment(int position) {
        this.position = position;
        // An empty picture path and empty text form the unanswered state that the host receives
        // until the user answers.
        bean.setZgtDaPicPath("");
        bean.setSfzmt(false);
        bean.setTx(1);
        bean.setDxtDa("");
        bean.setZgtPgjg(0);
    }

    // Sets position directly on the instance and also stores it in the arguments bundle under
    // ARG_POSITION.
    public static ZgtFragment newInstance(int position) {
        ZgtFragment f = new ZgtFragment(position);
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, position);
        if (lxMap != null) {
            // Copied into a HashMap because putSerializable needs a Serializable and the declared
            // Map type does not guarantee one.
            outState.putSerializable("lxMap", new HashMap<String, Object>(lxMap));
        }
        outState.putBoolean("isZmt", isZmt);
        outState.putString("lxjcjId", lxjcjId);
        outState.putString("kmh", kmh);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the host has not already set lxMap and the saved bundle holds it;
        // without a saved lxMap, none of these fields are restored, position included.
        if (lxMap == null && savedInstanceState != null && savedInstanceState.containsKey("lxMap")) {
            position = savedInstanceState.getInt(ARG_POSITION);
            lxMap = (Map<String, Object>) savedInstanceState.getSerializable("lxMap");
            isZmt = savedInstanceState.getBoolean("isZmt");
            lxjcjId = savedInstanceState.getString("lxjcjId");
            kmh = savedInstanceState.getString("kmh");
        }
    }

    // The one answer object this fragment edits; every answer change is passed to the host via
    // setTmDa together with position.
    private TsXxbCpDaBean bean = new TsXxbCpDaBean();
    // Index of this question in the host, used as the key in every setTmDa call.
    public int position;

    private View mFragmentView;
    private LinearLayout llDaTi;//答题父容器
    private LinearLayout llLoadError;//空或网络错误视图
    private TextView tvSrda;//输入答案
    private SimpleDraweeView ivPic1;//看图区，答案图片
    private FrameLayout flPic1;//看图区，图片父容器
    private ImageView ivDel1;//看图区， 图片删除按钮
    private FrameLayout flVoice;//看音区父容器
    private ImageView ivVoiceShow;//看音区，声音播放图片
    private ImageView ivVoiceDelete;//听图区，声音删除按钮
    private ImageView ivVoice;//听图区，语音按钮
    private ImageView ivWrite;//听图区，写答案按钮
    private ImageView ivPhoto;//听图区，选择照片按钮
    private ImageView ivCamera;// 听图区，照相按钮
    private EditText edtShouxie;//答案输入框
    private Button btnUpload;//上传按钮


    // Static, so one list is shared by every instance of this fragment.
    protected static List<ChatMsgEntity> mDataArrays = new ArrayList<>();

    // 1 means idle and 2 means recording; ACTION_DOWN starts only from 1, while ACTION_UP,
    // ACTION_CANCEL and onDestroy finish only from 2.
    private int recordState = 1;
    private TextView mBtnRcd;
    private ImageView volume;

    // Also checked before opening the gallery picker, not only before the camera.
    static final String[] PERMISSION_CAMERA = new String[]{//权限参数
            Manifest.permission.CAMERA
    };
    static final String[] PERMISSION_R = new String[]{//录音权限
            Manifest.permission.RECORD_AUDIO
    };

    private ImageView img1;
    private ImageView sc_img1;
    private LinearLayout del_re;// 删除布局
    private View rcZgt_popup;// 录音的布局
    private LinearLayout voice_rcd_hint_rcding;// 正在录音布局
    private LinearLayout voice_rcd_hint_loading;// 开始录音布局


    private InputMethodManager imm;
    protected String userId;
    protected String userName;
    protected String friendId;


    // isPrepared is set once the view is inflated and mHasLoadedOnce after the first full
    // lazyLoad; with the base class's visibility flag they make lazyLoad's body run once.
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    @Override
    public void onStop() {
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Discards a clip still being recorded: the null event path stops the sensor and deletes
        // its file.
        if (recordState == 2) {
            finishReding(null, 0, 0, 0, 0);
        }
        // Removes a pending poll so no poll updates views or the bean after destruction.
        mHandler.removeCallbacks(mPollTask);
        super.onDestroy();
    }

    @Override
    protected void onVisible() {
        if (!mHasLoadedOnce) {
            // Covers the case where the view was inflated while hidden and lazyLoad returned
            // early.
            lazyLoad();
        }
        super.onVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call, so later calls return the same view tree with its
        // answer state kept.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.ts_cp_zizhu_item, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // 复用已创建的视图，先从原父容器移除
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        // A View can have only one parent; re-adding one still attached to an old container throws
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    // When true, the question is a sub-question and a second web view shows its parent question,
    // fetched with the "mtsth" key of lxMap.
    public boolean isZmt;
    // Question record set by the host; "sth" identifies the question for the HTML fetch and names
    // the text-answer PNG.
    public Map<String, Object> lxMap;
    // lxjcjId and kmh are only saved and restored in this class.
    public String lxjcjId;
    public String kmh;

    @Override
    protected void lazyLoad() {
        // Runs only once, and only when the view exists and the fragment is visible; it is called
        // both from onCreateView and from onVisible.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // Created once per fragment because the body below runs once.
        mSensor = new SoundMeter();
        // Any failure leaves imm null; the upload handler checks imm for null before showing the
        // keyboard.
        try {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
        } catch (Error e) {
        }
        // initView must come first because initViewData and initListener use the view fields it
        // assigns.
        initView();
        initViewData();
        initListener();
        mHasLoadedOnce = true;
        //结束做答后隐藏做答区
        if (((TsXxbCePingActivity) getActivity()).endTime != null && ((TsXxbCePingActivity) getActivity()).endTime.getTime() > 0) {
            if (((TsXxbCePingActivity) getActivity()).endTime.getTime() < new Date().getTime()) {
                llDaTi.setVisibility(View.GONE);
            }
        }
    }


    private View layoutFgx;
    // wvTm shows the question itself; wvZmtTm shows the parent question and is only made visible
    // for sub-questions.
    private SFWebView wvTm;
    private SFWebView wvZmtTm;
    private void initView() {
        llDaTi = (LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_zizhu_dati);
        llLoadError = (LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_zizhu_loaderror);
        tvSrda = (TextView) mFragmentView.findViewById(R.id.tv_ts_cp_zizhu_srda);
        ivPic1 = (SimpleDraweeView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_show_pic1);
        ivDel1 = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_pic_delete1);
        ivVoiceShow = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_show_voice);
        ivVoiceDelete = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_voice_delete);
        btnUpload = (Button) mFragmentView.findViewById(R.id.btn_ts_cp_zizhu_uoload);
        edtShouxie = (EditText) mFragmentView.findViewById(R.id.edt_ts_cp_zizhu_shouxie);
        ivVoice = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_vioce);
        ivWrite = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_write);
        ivPhoto = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_photo);
        ivCamera = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_camera);
        flPic1 = (FrameLayout) mFragmentView.findViewById(R.id.fl_ts_cp_zizhu_show_answer1);
        flVoice = (FrameLayout) mFragmentView.findViewById(R.id.fl_ts_cp_zizhu_show_voice);
        // INVISIBLE rather than GONE, so the picture area keeps its space in the layout.
        flPic1.setVisibility(View.INVISIBLE);
        wvTm = (SFWebView) mFragmentView.findViewById(R.id.webview_tm);
        rcZgt_popup = mFragmentView.findViewById(R.id.rcZgt_popup);//录音布局
        mBtnRcd = (TextView) mFragmentView.findViewById(R.id.btn_rcd);
        volume = (ImageView) mFragmentView.findViewById(R.id.volume);
        img1 = (ImageView) mFragmentView.findViewById(R.id.img1);
        sc_img1 = (ImageView) mFragmentView.findViewById(R.id.sc_img1);
        del_re = (LinearLayout) mFragmentView.findViewById(R.id.del_re);
        voice_rcd_hint_rcding = (LinearLayout) mFragmentView.findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) mFragmentView.findViewById(R.id.voice_rcd_hint_loading);
        layoutFgx= mFragmentView.findViewById(R.id.layout_fgx);
        wvZmtTm= (SFWebView) mFragmentView.findViewById(R.id.webview_zmttm);
        // For ordinary questions the divider and parent-question view keep whatever visibility the
        // layout gives them.
        if(isZmt){
            layoutFgx.setVisibility(View.VISIBLE);
            wvZmtTm.setVisibility(View.VISIBLE);
        }
    }

    private void initViewData() {
        // execute fetches the HTML, doResult puts it into the web views, and doException shows the
        // reload view.
        ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(getActivity(), R.drawable.progress_bar_loading) {
            @Override
            public String[] execute() throws Exception {
                // urls[0] holds the question HTML; urls[1] is filled only for sub-questions and
                // otherwise stays null, which doResult turns into an empty string.
                String[] urls = new String[2];
                String sth = lxMap.get("sth") + "";
                String url = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
                url = AppMethod.replaceHtmlImageURL(url);
                urls[0] = url;
                if(isZmt){
                    String mtsth= lxMap.get("mtsth") + "";
                    String mturl = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(mtsth);
                    mturl = AppMethod.replaceHtmlImageURL(mturl);
                    urls[1] = mturl;
                }
                return urls;
            }


            @Override
            public void doException(Exception ex) {
                // llLoadError's click listener hides it again and calls initViewData, so a failed
                // load can be retried.
                llLoadError.setVisibility(View.VISIBLE);
                super.doException(ex);
            }

            @Override
            public void doResult(String[] t) {
                // The sub-question is titled "子题题目:" and its parent "母题题目:"; a plain question is
                // titled "题目:".
                String tmtitle="题目:";
                if(isZmt){
                    tmtitle="子题题目:";
                    String tm="";
                    if(t[1]!=null){
                        tm=t[1];
                    }
                    // An empty base URL and history URL; the HTML is passed as a string rather
                    // than loaded from a URL.
                    wvZmtTm.loadDataWithBaseURL("", "母题题目:"+tm, "text/html", "utf-8", "");
                    wvZmtTm.setClickable(true);
                    wvZmtTm.setLongClickable(true);
                    wvZmtTm.getSettings().setSupportZoom(false);
                    // LayoutAlgorithm.TEXT_AUTOSIZING exists only from API 19, so older devices
                    // use NORMAL.
                    if (Build.VERSION.SDK_INT >= 19) {
                        wvZmtTm.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                    } else {
                        wvZmtTm.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    }
                    wvZmtTm.getSettings().setBuiltInZoomControls(false);
                }
                String tm="";
                if(t[0]!=null){
                    tm=t[0];
                }
                wvTm.loadDataWithBaseURL("", tmtitle+tm, "text/html", "utf-8", "");
                if (Build.VERSION.SDK_INT >= 19) {
                    wvTm.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    wvTm.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
                wvTm.setClickable(true);
                wvTm.setLongClickable(true);
                wvTm.getSettings().setSupportZoom(false);
                wvTm.getSettings().setBuiltInZoomControls(false);
            }
        };
        peZxlxtm.start();

    }


    // Wires every answer control; the camera, gallery and whiteboard buttons only start
    // activities, and their results come back through onActivityResult under request codes 0, 1
    // and 4.
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        //照相按钮
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //权限判断
                boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), PERMISSION_CAMERA);
                // Goes on only when the checker returns false, the value the code treats as
                // nothing lacking.
                if (!isLack) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // Kept in the field fn because the camera writes to this path and
                        // onActivityResult case 0 reads fn instead of the result intent.
                        fn = PictureUtils.getImagePath(LoginUser.getUserDir());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        DialogUtils.showMessageDialog(getActivity(), e);
                    }
                }
            }
        });

        //语音按钮
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有录音权限
                boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), PERMISSION_R);
                if (!isLack) {
                    mBtnRcd.setVisibility(View.VISIBLE);
                    edtShouxie.setVisibility(View.GONE);
                    // The upload button becomes a back button that returns to text input while
                    // voiceMode is true.
                    btnUpload.setText("返回");
                    btnUpload.setTextColor(Color.parseColor("#35a3dd"));
                    // Hides the keyboard, since the text box it served is now gone.
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtShouxie.getWindowToken(), 0);
                    // voiceMode marks voice mode; the upload button and the record button both
                    // read it.
                    voiceMode = true;
                }
            }
        });

        //写答案按钮
        ivWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), WhiteBoardWithMethodActivity.class);
                // Request code 4 routes the whiteboard's snapshotPath result to case 4 of
                // onActivityResult.
                ZgtFragment.this.startActivityForResult(intent, 4);
            }
        });

        //选择照片按钮
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //权限判断
                boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), PERMISSION_CAMERA);
                if (!isLack) {
                    Intent picintent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 1 routes the picked image URI to case 1 of onActivityResult.
                    startActivityForResult(picintent, 1);
                }
            }
        });


        //上传按钮
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //语音输入状态下切换回文字输入
                if (voiceMode) {
                    // Back from voice mode: swaps the record button for the text box, focuses it,
                    // shows the keyboard and restores the "确定" label.
                    mBtnRcd.setVisibility(View.GONE);
                    edtShouxie.setVisibility(View.VISIBLE);
                    edtShouxie.setFocusable(true);
                    edtShouxie.setFocusableInTouchMode(true);
                    edtShouxie.requestFocus();
                    if (imm != null) {
                        imm.showSoftInput(edtShouxie, 0);
                    }
                    voiceMode = false;
                    btnUpload.setText("确定");
                    btnUpload.setTextColor(Color.parseColor("#35a3dd"));
                } else {
                    //输入答案
                    if (edtShouxie.getText() != null && !edtShouxie.getText().toString().isEmpty()) {
                        tvSrda.setVisibility(View.VISIBLE);
                        //将文字答案保存为图片
                        String zddaStr = edtShouxie.getText().toString();
                        try {
                            // The PNG is named after the question's "sth" in the temp image
                            // directory; for sth 12 the path ends in "/12.png", so answering the
                            // same question again reuses that file name.
                            String path = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "img");
                            path += "/" + lxMap.get("sth") + ".png";
                            String[] strs = {zddaStr};
                            // Renders the text as a single line entry into a PNG; the bean then
                            // holds both the string and that image path, with the voice path
                            // cleared.
                            AndroidUtils.saveWordToBitmap(strs, 1, path);
                            bean.setZdtDaStr(zddaStr);
                            bean.setZgtDaPicPath(path);
                            bean.setZdtDaVoicePath("");
                        } catch (Exception e) {
                            e.printStackTrace();
                            bean.setZdtDaStr("");
                            bean.setZgtDaPicPath("");
                            bean.setZdtDaVoicePath("");
                            tvSrda.setVisibility(View.GONE);
                            DialogUtils.showShortToast(getActivity(), "答案保存失败，请重试");
                            // Returns before setTmDa, so the host is not told; the local bean has
                            // already been cleared.
                            return;
                        }
                        ((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
                        flPic1.setVisibility(View.INVISIBLE);
                        flVoice.setVisibility(View.GONE);
                        tvSrda.setText(edtShouxie.getText().toString());
                        // Cleared only after the text has been copied into tvSrda for display.
                        edtShouxie.setText("");
                        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtShouxie.getWindowToken(), 0);
                    } else {
                        DialogUtils.showShortToast(getActivity(), "输入答案不能为空");
                    }
                }
            }
        });

        //删除看答区图片
        ivDel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every answer kind, not just the picture, and deletes any saved voice file
                // from disk before telling the host.
                flPic1.setVisibility(View.INVISIBLE);
                ImageLoader.loadDrawable(ivPic1, R.drawable.nopicture);
                //删除声音
                if (bean.getZdtDaVoicePath() != null && !bean.getZdtDaVoicePath().isEmpty()) {
                    File file = new File(bean.getZdtDaVoicePath());
                    if (file.exists()) {
                        file.delete();
                    }

                }
                bean.setZdtDaVoicePath("");
                bean.setZdtDaStr("");
                bean.setZgtDaPicPath("");
                ((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
            }
        });

        //删除看音区声音
        ivVoiceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除声音
                flVoice.setVisibility(View.GONE);
                try {
                    // Deletes the clip named voiceName in the temp voice directory, then clears
                    // only the voice path in the bean.
                    File file = new File(PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice") + "/" + voiceName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bean.setZdtDaVoicePath("");
                ((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
            }
        });
        // 答案语音播放
        ivVoiceShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Plays whatever path the bean holds; errors are only logged.
                    ChatUntils.playMusic(bean.getZdtDaVoicePath(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 网络异常或题目为空时，点击刷新
        llLoadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llLoadError.setVisibility(View.GONE);
                initViewData();//加载题目
            }
        });


        // 录音按钮
        mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without external storage the touch is not consumed, so no recording starts.
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(getActivity(), "No SDCard",
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                // Outside voice mode, touches are still consumed (true is returned) but do
                // nothing.
                if (voiceMode) {//语音输入状态下才处理录音
                    int[] location = new int[2];
                    // Event coordinates are relative to the button, so adding its window position
                    // converts them into window coordinates, which can then be compared with
                    // del_re's window position.
                    mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
                    int btn_rc_Y = location[1];
                    int btn_rc_X = location[0];
                    int[] del_location = new int[2];
                    del_re.getLocationInWindow(del_location);
                    int del_Y = del_location[1];
                    int del_x = del_location[0];
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && recordState == 1) {
                        if (!Environment.getExternalStorageDirectory().exists()) {
                            Toast.makeText(getActivity(), "No SDCard",
                                    Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // Reduces to getY() > 0 and getX() > 0: the press lies below and to the
                        // right of the button's top-left corner.
                        if (event.getY() + btn_rc_Y > btn_rc_Y
                                && event.getX() + btn_rc_X > btn_rc_X) {//判断是否在录音按钮上面
                            mBtnRcd.setBackgroundResource(R.drawable.voice_pressed);
                            mBtnRcd.setPadding(0, 0, 0, 0);
                            rcZgt_popup.setVisibility(View.VISIBLE);
                            voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                            // Reset so the poll task measures only this clip's length.
                            recordTime = 0;
                            // After 200 ms the "preparing" hint gives way to the "recording" hint.
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    voice_rcd_hint_loading
                                            .setVisibility(View.GONE);
                                    voice_rcd_hint_rcding
                                            .setVisibility(View.VISIBLE);
                                }
                            }, 200);
                            img1.setVisibility(View.VISIBLE);
                            del_re.setVisibility(View.GONE);

                            // 开始录音
                            // 录音文件以时间戳命名，AMR格式
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String timeStamp = format.format(new Date());
                            String name = timeStamp + ".amr";
                            voiceName = name;
                            try {
                                // A start failure is only logged; recordState still becomes 2, so
                                // the release still goes through finishReding.
                                start(PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice"), voiceName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recordState = 2;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            && recordState == 2) {// 松开手势时执行录制完成
                        // Passes the event so finishReding can tell whether the finger was
                        // released over the cancel zone.
                        finishReding(event, btn_rc_Y, del_Y, btn_rc_X, del_x);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                            && recordState == 2) {
                        // A cancelled gesture passes null, which finishReding treats as a discard.
                        finishReding(null, btn_rc_Y, del_Y, btn_rc_X, del_x);
                    }

                    // A negative getY() means the finger has moved above the button, so the cancel
                    // zone is shown; it is highlighted only when the window point lies inside
                    // del_re. Example: button top at 1500, del_re at 400 with height 200, getY()
                    // -1000 gives 500, which lies inside 400..600.
                    if (event.getY() + btn_rc_Y < btn_rc_Y) {// 手势移到语音录制按钮上方
                        Animation mLitteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cancel_rc);
                        Animation mBigAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cancel_rc2);
                        img1.setVisibility(View.GONE);
                        del_re.setVisibility(View.VISIBLE);
                        del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                        if (event.getY() + btn_rc_Y >= del_Y
                                && event.getY() + btn_rc_Y <= del_re
                                .getHeight() + del_Y
                                && event.getX() + btn_rc_X >= del_x
                                && event.getX() + btn_rc_X <= del_re
                                .getWidth() + del_x) {
                            del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                            sc_img1.startAnimation(mLitteAnimation);
                            sc_img1.startAnimation(mBigAnimation);
                        }
                    } else {

                        // Back on or below the button's top edge, the cancel zone is hidden and
                        // its background removed.
                        img1.setVisibility(View.VISIBLE);
                        del_re.setVisibility(View.GONE);
                        del_re.setBackgroundResource(0);
                    }
                }
                // Consumes every event that reaches here, so the button keeps receiving the rest
                // of the gesture.
                return true;
            }

        });
    }


    private Handler mHandler = new Handler();
    private boolean voiceMode = false;
    private static final int POLL_INTERVAL = 300;
    private SoundMeter mSensor;
    /**
     * 完成录音
     */
    public boolean finishReding(MotionEvent event, int btn_rc_Y, int del_Y, int btn_rc_X, int del_x) {
        mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
        rcZgt_popup.setVisibility(View.GONE);
        stop();
        String path = "";
        // Null comes from ACTION_CANCEL and onDestroy; the clip is always discarded.
        if (event == null) {
            img1.setVisibility(View.VISIBLE);
            del_re.setVisibility(View.GONE);
            recordState = 1;
            try {
                path = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice") + "/" + voiceName;
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Same window-coordinate test as the touch handler: released over the cancel zone, so
            // the file is deleted and the bean is left untouched.
            if (event.getY() + btn_rc_Y >= del_Y
                    && event.getY() + btn_rc_Y <= del_re
                    .getHeight() + del_Y
                    && event.getX() + btn_rc_X >= del_x
                    && event.getX() + btn_rc_X <= del_re
                    .getWidth() + del_x) {
                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);
                recordState = 1;
                //删除声音
                try {
                    path = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice") + "/" + voiceName;
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                recordState = 1;
                // 录制时间太短则不保存
                int length = (int) Math.floor(recordTime) + 2;
                if (length < 3) {
                    Toast.makeText(getActivity(), "录制时间太短",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                //保存语音答案
                try {
                    // Saves only with a network connection; otherwise a toast is shown and the
                    // bean keeps its previous answer.
                    if (!AndroidUtils.isNetworkConnect(getActivity())) {
                        DialogUtils.showShortToast(getActivity(), "网络不佳");
                    } else {
                        tvSrda.setVisibility(View.GONE);
                        flPic1.setVisibility(View.INVISIBLE);
                        flVoice.setVisibility(View.VISIBLE);
                        path = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice") + "/" + voiceName;
                        bean.setZdtDaVoicePath(path);
                        bean.setZgtDaPicPath("");
                        bean.setZdtDaStr("");
                        ((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After a save, a missing file clears the answer again. A cancel or an unsaved clip
            // leaves the answer as it was.
            File checkFile = new File(path);
            if (!path.isEmpty() && path.equals(bean.getZdtDaVoicePath()) && !checkFile.exists()) {
                DialogUtils.showShortToast(getActivity(), "sorry，语音文件丢失，请重新录入");
                flVoice.setVisibility(View.GONE);
                bean.setZdtDaVoicePath("");
                bean.setZgtDaPicPath("");
                bean.setZdtDaStr("");
            }
            return true;
        }
    }

    //拍照、选择照片、手写板的结果回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0, 1 and 4 match the camera, gallery and whiteboard launches; a cancelled
        // result changes nothing in the bean.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        flPic1.setVisibility(View.VISIBLE);
                        tvSrda.setVisibility(View.GONE);
                        flVoice.setVisibility(View.GONE);
                        bean.setZgtDaPicPath(fn);
                        bean.setZdtDaVoicePath("");
                        bean.setZdtDaStr("");
                        // The picture is loaded before the existence check; if the file is missing
                        // the bean is cleared, but the picture area stays visible.
                        ImageLoader.loadFile(ivPic1, fn);

                        File checkFile = new File(fn);
                        if (!checkFile.exists()) {
                            DialogUtils.showShortToast(getActivity(), "sorry，图片丢失，请重新输入");
                            bean.setZdtDaVoicePath("");
                            bean.setZgtDaPicPath("");
                            bean.setZdtDaStr("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        flPic1.setVisibility(View.VISIBLE);
                        tvSrda.setVisibility(View.GONE);
                        flVoice.setVisibility(View.GONE);
                        // The picked content URI is resolved to a file path through the MediaStore
                        // DATA column.
                        Uri uri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getBaseContext().getContentResolver().query(uri, filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            // The cursor is closed even when moving or reading fails; the outer
                            // catch then logs the error.
                            cursor.close();
                        }
                        bean.setZgtDaPicPath(picturePath);
                        bean.setZdtDaVoicePath("");
                        bean.setZdtDaStr("");
                        ImageLoader.loadFile(ivPic1, picturePath);
                        File checkFile = new File(picturePath);
                        if (!checkFile.exists()) {
                            DialogUtils.showShortToast(getActivity(), "sorry，图片丢失，请重新选择");
                            bean.setZdtDaVoicePath("");
                            bean.setZgtDaPicPath("");
                            bean.setZdtDaStr("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("TAG", "e=" + e);
                    }
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The whiteboard activity returns its saved image path in the
                        // "snapshotPath" extra.
                        String snapshotPath = data.getExtras().getString("snapshotPath");
                        flPic1.setVisibility(View.VISIBLE);
                        tvSrda.setVisibility(View.GONE);
                        flVoice.setVisibility(View.GONE);
                        bean.setZgtDaPicPath(snapshotPath);
                        bean.setZdtDaVoicePath("");
                        bean.setZdtDaStr("");
                        ImageLoader.loadFile(ivPic1, snapshotPath);
                        File checkFile = new File(snapshotPath);
                        if (!checkFile.exists()) {
                            DialogUtils.showShortToast(getActivity(), "sorry，图片丢失，请重新输入");
                            bean.setZdtDaVoicePath("");
                            bean.setZgtDaPicPath("");
                            bean.setZdtDaStr("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
        ((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
    }


    // Path the camera was told to write to; set in the camera click handler and read in
    // onActivityResult case 0.
    private String fn;

    /**
     * 内存异常，加载错误图
     */
    public void setOOMPic() {
        DialogUtils.showShortToast(getContext(), "手机内存不够，请清理缓存");
        flPic1.setVisibility(View.VISIBLE);
        ImageLoader.loadDrawable(ivPic1, R.drawable.icon_error);
        bean.setZgtDaPicPath("");
        bean.setZdtDaVoicePath("");
        bean.setZdtDaStr("");
    }

    // Seconds recorded so far, accumulated by mPollTask and reset on each ACTION_DOWN.
    private float recordTime;
    // Only calls stop(); stop() removes it from the handler along with the poll.
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    // The poll reposts itself before checking the cap; the removeCallbacks in stop() then cancels
    // that repost, so once the cap is hit no further poll runs. recordTime grows by the poll
    // interval in seconds per poll, so the cap of 58 is reached after about 58 seconds.
    private Runnable mPollTask = new Runnable() {
        public void run() {


            // Reads the sensor's amplitude and maps it onto the volume icon each poll.
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            recordTime += POLL_INTERVAL / 1000f;
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            //录制时间达到上限后自动结束并保存
            if (recordTime >= 58) {
                stop();
                mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
                voice_rcd_hint_rcding.setVisibility(View.GONE);

                // Back to 1, so the eventual ACTION_UP is ignored because its branch needs
                // recordState 2.
                recordState = 1;
                try {
                    if (!AndroidUtils.isNetworkConnect(getActivity())) {
                        DialogUtils.showShortToast(getActivity(), "网络不佳");
                    } else {
                        tvSrda.setVisibility(View.GONE);
                        flPic1.setVisibility(View.INVISIBLE);
                        flVoice.setVisibility(View.VISIBLE);
                        String path = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice") + "/" + voiceName;

                        bean.setZdtDaVoicePath(path);
                        bean.setZgtDaPicPath("");
                        bean.setZdtDaStr("");
                        ((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rcZgt_popup.setVisibility(View.GONE);
            }
        }
    };

    // Starts the meter and schedules the first poll 300 ms later; failures are only logged.
    private void start(String path, String name) {
        try {
            mSensor.start(path, name);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes both runnables before stopping the sensor so no poll reads the stopped meter; the
    // icon is reset to the quietest level.
    private void stop() {
        try {
            mHandler.removeCallbacks(mSleepTask);
            mHandler.removeCallbacks(mPollTask);
            mSensor.stop();
            volume.setImageResource(R.drawable.amp1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Truncates the amplitude to an int and shows one icon per pair of values: 0–1 amp1 up to
    // 10–11 amp6, while anything else, including 12 and above or negative values, shows amp7. For
    // example 5.8 becomes 5 and shows amp3.
    private void updateDisplay(double signalEMA) {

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

    // File name of the latest recording, set on ACTION_DOWN and used to build its path when saving
    // or deleting.
    private String voiceName;
}
