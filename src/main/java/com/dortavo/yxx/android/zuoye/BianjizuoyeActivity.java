/*
 * Edits an existing homework record received in the intent and sends it back to the server either
 * as a draft or as a published assignment. onCreate runs initView (reads the "sfkybj" flag and
 * locks the form when it is false), then initViewData (fetches the teacher's class info through a
 * ProgressExecutor and, in doResult, builds the class checkbox and fills title, content and server
 * picture), then initListener. A picture comes either from the camera, whose output path waits in
 * mPendingPicPathName until the capture succeeds, or from the gallery, and ends up in
 * mPicPathName. BianjiZuoye validates the form, copies the edits into the shared xxt_zy object and
 * uploads it with the picture bytes.
 */
package com.dortavo.yxx.android.zuoye;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.android.controls.permission.PermissionsUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.FileUtils;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.znpc2.teacher.xxt.model.Xxt_zy;
import com.dortavo.znpc2.teacher.xxt.service.JsXxtService;
import com.dortavo.znpc2.teacher.xxt.service.JsXxtZyService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BianjizuoyeActivity extends BaseActivity {
    /**
     * Permission list handed to PermissionsUtil.PermissionChecker before the picture chooser
     * opens.
     */
    static final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA
    };


    /**
     * Position of the first checked child of mLayoutRkbj, written only by the group's
     * checked-change listener; stays 0 until then.
     */
    private int checkClassIndex = 0; // 已选择班级的下标
    private RadioGroup mLayoutRkbj;
    private Button mBtnFabu;
    private CheckBox mCbSfjstz; // 是否将通知发送给家长

    private Button mBtnBaocuncaogao;

    private Xxt_zy xxt_zy;
    private List<TTeachBjSet> mRkbjList;// 本老师的所有任课班级
    private TTeachBjSet checkBj;// 该作业所属班级
    /**
     * Maps each class checkbox's view id, which is its index in mRkbjList, to whether it is
     * checked; filled in doResult and updated by each checkbox's own listener.
     */
    private HashMap<Integer, Boolean> mCheckBj;
    private SimpleDraweeView mImgPic;// 图片
    private LinearLayout mLayoutPic;

    private EditText mEtNr;
    private EditText mEtTitle;
    /**
     * Path that BianjiZuoye reads and uploads; null until a camera capture succeeds or a gallery
     * pick is resolved, so a picture already on the server is only displayed, never re-sent.
     */
    private String mPicPathName;
    /**
     * Camera output path held apart from mPicPathName so that a cancelled capture leaves any
     * earlier picture selected.
     */
    private String mPendingPicPathName;
    /**
     * Comes from the "sfkybj" extra; when false, initView disables both submit buttons and the
     * text fields.
     */
    private boolean sfkybj;
    private HorizontalScrollView mHsRkbj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_zuoye_buzhi);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
        // initView must run first because initViewData and initListener both use the views it
        // looks up.
        initView();
        initViewData();
        initListener();
    }

    @SuppressLint("NewApi")
    private void initView() {

        // getExtras() must not be null here; if the "sfkybj" key is absent, getBoolean returns
        // false and the form opens read-only.
        sfkybj = getIntent().getExtras().getBoolean("sfkybj");

        TextView tv = (TextView) this.findViewById(R.id.tv_top_title);
        tv.setText("布置作业");

        Button ib = (Button) this.findViewById(R.id.ib_top_back);
        ib.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        Button btn = (Button) this.findViewById(R.id.btn_top_ok);
        btn.setVisibility(View.GONE);

        mLayoutRkbj = (RadioGroup) findViewById(R.id.frg_rkbj);
        mHsRkbj = (HorizontalScrollView) findViewById(R.id.hs_rkbj);

        mBtnFabu = (Button) findViewById(R.id.btn_fabu);
        mBtnBaocuncaogao = (Button) findViewById(R.id.btn_baocuncaogao);
        mImgPic = (SimpleDraweeView) findViewById(R.id.img_camera);
        mLayoutPic = (LinearLayout) findViewById(R.id.layout_camera);
        mEtNr = (EditText) findViewById(R.id.et_zynr);
        mEtTitle = (EditText) findViewById(R.id.et_title);// 标题
        mCbSfjstz = (CheckBox) this.findViewById(R.id.cb_sfjstz);
        if (sfkybj) {
            mBtnFabu.setEnabled(true);
            mBtnBaocuncaogao.setEnabled(true);
            mEtNr.setEnabled(true);
            mEtTitle.setEnabled(true);
            mCbSfjstz.setEnabled(true);
        } else {
            // Read-only mode also gives the buttons the wh text color and the button_un_enabled
            // background, so they look disabled as well as being disabled.
            mBtnFabu.setEnabled(false);
            mBtnFabu.setTextColor(getResources().getColor(R.color.wh));
            mBtnFabu.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_un_enabled));
            mBtnBaocuncaogao.setEnabled(false);
            mBtnBaocuncaogao.setTextColor(getResources().getColor(R.color.wh));
            mBtnBaocuncaogao.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_un_enabled));
            mEtNr.setEnabled(false);
            mEtTitle.setEnabled(false);
            mCbSfjstz.setEnabled(false);
            mLayoutPic.setEnabled(false);
        }

    }

    private void initViewData() {
        // The record being edited; the same object is changed in place and sent to updateZy in
        // BianjiZuoye.
        xxt_zy = (Xxt_zy) getIntent().getExtras().get("xxt_zy");
        // Xyqr 1 starts the "send to parents" box checked; BianjiZuoye writes 1 or 0 back from the
        // box.
        if (xxt_zy.getXyqr() == (short) 1) {
            mCbSfjstz.setChecked(true);
        } else {
            mCbSfjstz.setChecked(false);
        }

        mCheckBj = new HashMap<>();
        // execute makes the service call and stores the reply in bjxx; doResult reads that field
        // and builds the views from it.
        new ProgressExecutor<Void>(this, R.drawable.progress_bar_loading) {

            Map<String, Object> bjxx;

            @Override
            public Void execute() throws Exception {
                bjxx = ClientFactory.createService(JsXxtService.class).getTeacherInfo(LoginUser.getUserid());
                return null;
            }

            @SuppressLint("NewApi")
            @Override
            public void doResult(Void t) {
                List<Map<String, Object>> bj = new ArrayList<>();
                mRkbjList = new ArrayList<>();

                // njz equal to 1 selects the "njzBj" list, any other value the "rkjsBj" list; a
                // missing list leaves bj empty, which leads to the "no class" message below.
                if ((int) bjxx.get("njz") == 1) {
                    // 接收班级信息
                    if (bjxx.get("njzBj") != null)
                        bj = (List<Map<String, Object>>) bjxx.get("njzBj");

                } else {
                    if (bjxx.get("rkjsBj") != null)
                        bj = (List<Map<String, Object>>) bjxx.get("rkjsBj");
                }

                // Each map becomes a TTeachBjSet; the casts need xdh, njh and bjh boxed as Short
                // and kmh and mc as String, otherwise a ClassCastException is thrown.
                for (Map<String, Object> m : bj) {
                    TTeachBjSet rkbj = new TTeachBjSet();
                    short xdh = (short) m.get("xdh");
                    int xxh = (int) m.get("xxh");
                    short njh = (short) m.get("njh");
                    short bjh = (short) m.get("bjh");
                    String kmh = (String) m.get("kmh");
                    String mc = (String) m.get("mc");

                    rkbj.setXdh(xdh);
                    rkbj.setNjh(njh);
                    rkbj.setBjh(bjh);
                    rkbj.setKmh(kmh);
                    rkbj.setMc(mc);
                    mRkbjList.add(rkbj);
                }

                if (mRkbjList != null && !mRkbjList.isEmpty()) {
                    for (int i = 0; i < mRkbjList.size(); i++) {
                        // Only classes whose bjh, njh and xdh all equal the homework's get a
                        // checkbox, so normally a single, pre-checked box appears for the class
                        // the homework belongs to.
                        if (mRkbjList.get(i).getBjh().equals(xxt_zy.getBjh())
                                && mRkbjList.get(i).getNjh()
                                .equals(xxt_zy.getNjh())
                                && mRkbjList.get(i).getXdh()
                                .equals(xxt_zy.getXdh())) {

                            final CheckBox bjCb = new CheckBox(
                                    BianjizuoyeActivity.this);
                            // A transparent button drawable hides the check mark, leaving the
                            // background drawable to show the checked state; setBackground only
                            // exists from API 16, hence the older setBackgroundDrawable branch.
                            bjCb.setButtonDrawable(android.R.color.transparent);
                            if (Build.VERSION.SDK_INT >= 16)
                                bjCb.setBackground(getResources().getDrawable(
                                        R.drawable.radiobutton_hollow_bg));

                            else
                                bjCb.setBackgroundDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.radiobutton_hollow_bg));

                            bjCb.setText(mRkbjList.get(i).getMc());
                            bjCb.setChecked(true);
                            // The list index doubles as view id and mCheckBj key: a match at index
                            // 2 gives id 2 and mCheckBj {2=true}, and unchecking it stores
                            // {2=false}.
                            bjCb.setId(i);
                            mCheckBj.put(i, true);

                            bjCb.setTextColor(Color.BLACK);
                            bjCb.setPadding(40, 20, 40, 20);
                            LayoutParams params = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 0, 20, 0);
                            bjCb.setLayoutParams(params);
                            bjCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    int id = bjCb.getId();
                                    mCheckBj.put(id, isChecked);

                                }
                            });
                            mLayoutRkbj.addView(bjCb);

                        }

                    }

                } else {
                    // Shown instead of checkboxes when the server returned no classes for the
                    // chosen list.
                    TextView tv = new TextView(BianjizuoyeActivity.this);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s16));
                    tv.setTextColor(ContextCompat.getColor(BianjizuoyeActivity.this, R.color.zhuse));
                    tv.setText("没有担任班级信息");
                    mLayoutRkbj.addView(tv);
                }

                // 作业内容 标题 图片
                String nr = xxt_zy.getNr();
                // Content is filled only when it is non-null, not the literal text "null" and not
                // empty; otherwise the field keeps its layout default.
                if (nr != null && !nr.equals("null") && !nr.isEmpty())
                    mEtNr.setText(nr + "");
                mEtTitle.setText(xxt_zy.getBt() + "");

                // 显示服务端的图片Url
                String picUrl = xxt_zy.getPicUrl();
                // The server keeps a relative path: it is prefixed with the app URL and wrapped by
                // genSsoUrl with the login token before loading.
                if (picUrl != null) {
                    picUrl = Utils.genSsoUrl(ParamProviderFactory
                                    .getParamProvider().getAppURL()
                                    + picUrl,
                            ClientLoginUser.user.getUser().getToken());
                    ImageLoader.loadImage(mImgPic, picUrl);

                }

            }
        }.start();

    }

    private void initListener() {
        // Takes the text and index of the first checked child, then picks the first class in
        // mRkbjList whose mc matches that text, so duplicate class names resolve to the earliest
        // one.
        mLayoutRkbj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String checkStr = "";
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.isChecked()) {
                        checkStr = rb.getText().toString();
                        checkClassIndex = i;
                        break;
                    }
                }

                for (TTeachBjSet rkbj : mRkbjList) {
                    if (checkStr.equals(rkbj.getMc())) {
                        checkBj = rkbj;
                        break;
                    }
                }
            }
        });
        mLayoutPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera权限检测
                boolean isLack = PermissionsUtil.PermissionChecker(BianjizuoyeActivity.this, PERMISSION_CAMERA);
                if (!isLack) {
                    final String[] mItems = {"拍照", "图库选择", "取消"};
                    final AlertDialog.Builder choose = new AlertDialog.Builder(
                            BianjizuoyeActivity.this);
                    choose.setItems(mItems,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Item 0 is camera, 1 is gallery, 2 is cancel; the request
                                    // codes 0 and 1 passed on are the cases handled in
                                    // onActivityResult.
                                    switch (id) {
                                        case 0:
                                            Intent intent = new Intent(
                                                    "android.media.action.IMAGE_CAPTURE");
                                            try {
                                                // The target file path is made under the user's
                                                // directory before the camera starts; if that
                                                // throws, an error dialog is shown and the camera is
                                                // not launched.
                                                mPendingPicPathName = PictureUtils
                                                        .getImagePath(LoginUser.getUserDir());
                                                intent.putExtra(
                                                        MediaStore.EXTRA_OUTPUT,
                                                        Uri.fromFile(new File(
                                                                mPendingPicPathName)));
                                                intent.putExtra(
                                                        MediaStore.EXTRA_VIDEO_QUALITY,
                                                        0.3);
                                                startActivityForResult(intent, 0);
                                            } catch (Exception e) {
                                                DialogUtils.showMessageDialog(
                                                        BianjizuoyeActivity.this,
                                                        e);
                                            }

                                            break;
                                        case 1:
                                            Intent picintent = new Intent(
                                                    Intent.ACTION_PICK,
                                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            // The picked content URI is turned into a file path in
                                            // onActivityResult case 1.
                                            startActivityForResult(picintent, 1);
                                            break;
                                        case 2:
                                            choose.create().dismiss();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    choose.create().show();
                }

            }
        });

        mBtnFabu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // zt 1 means publish; the same routine with 0 saves a draft.
                BianjiZuoye(1);
            }
        });

        mBtnBaocuncaogao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BianjiZuoye(0);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // The pending path is adopted only on RESULT_OK, so cancelling the camera
                    // keeps the previous picture.
                    mPicPathName = mPendingPicPathName;
                    try {
                        ImageLoader.loadFile(mImgPic, mPicPathName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        // Looks up the DATA column of the picked image to get its file path; the
                        // cursor is closed in finally even if reading fails.
                        Uri uri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getBaseContext().getContentResolver()
                                .query(uri, filePathColumn, null, null, null);
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            mPicPathName = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        ImageLoader.loadFile(mImgPic, mPicPathName);

                    } catch (Exception e) {
                        // A failure here is logged and shown to the user. mPicPathName keeps
                        // whatever value it had reached.
                        e.printStackTrace();
                        Log.i("TAG", "e=" + e);
                        DialogUtils.showMessageDialog(BianjizuoyeActivity.this, e);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void BianjiZuoye(final int zt) {
        // Title is checked first, then content-or-picture: with title "A", empty content and a
        // picture path whose file no longer exists, isFileExist stays false and the "content
        // cannot be empty" toast is shown.
        if (mEtTitle.getText() == null
                || mEtTitle.getText().toString().isEmpty()) {
            DialogUtils.showShortToast(BianjizuoyeActivity.this, "作业标题不能为空");
            return;
        }

        boolean isHasNr = false;
        boolean isFileExist = false;
        if (mEtNr.getText() != null && !mEtNr.getText().toString().isEmpty()) {
            isHasNr = true;
        }
        if (mPicPathName != null && !mPicPathName.isEmpty()) {
            isFileExist = FileUtils.isFileExist(mPicPathName);
        }
        // A picture that exists only on the server does not count, because mPicPathName is null
        // until a new one is chosen.
        if (!isFileExist && !isHasNr) {
            DialogUtils.showShortToast(BianjizuoyeActivity.this, "作业内容不能为空");
            return;
        }

        new ProgressExecutor<Void>(BianjizuoyeActivity.this,
                R.drawable.progress_bar_loading) {
            @Override
            public Void execute() throws Exception {
                // Widget values are read when execute runs, after validation passed.
                boolean isJstz = mCbSfjstz.isChecked();
                String title = mEtTitle.getText().toString();
                String nr = mEtNr.getText().toString();
                byte[] pic = null;

                if (mPicPathName != null && !mPicPathName.isEmpty()) {
                    // The local file is decoded to a bitmap and encoded back to bytes, then
                    // uploaded with the ".jpg" extension.
                    pic = PictureUtils.Bitmap2Bytes(PictureUtils
                            .decodeFile(new File(mPicPathName)));
                }

                // xxt_zy is changed before the service call, so if updateZy throws, the in-memory
                // record already holds the new title, content and status.
                xxt_zy.setBt(title);
                xxt_zy.setNr(nr);
                xxt_zy.setZt((short) zt);
                if (isJstz) {
                    xxt_zy.setXyqr((short) 1);
                } else {
                    xxt_zy.setXyqr((short) 0);
                }
                // Sends the edited record with the picture bytes, or null when no new picture was
                // picked.
                ClientFactory.createService(JsXxtZyService.class).updateZy(
                        xxt_zy, pic, ".jpg");
                return null;
            }

            @Override
            public void doResult(Void t) {
                // On success the activity closes and a toast names the action taken, chosen by zt.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();

                if (zt == 1)
                    DialogUtils.showShortToast(BianjizuoyeActivity.this, "发布成功");
                else
                    DialogUtils.showShortToast(BianjizuoyeActivity.this, "保存草稿成功");

            }

            @Override
            public void doException(Exception ex) {
                DialogUtils.showShortToast(BianjizuoyeActivity.this,
                        ex.getMessage());
            }

        }.start();
    }


}
