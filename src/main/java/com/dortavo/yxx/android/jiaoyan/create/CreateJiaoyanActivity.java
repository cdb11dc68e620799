/*
 * Form screen that collects a topic, subject, grade, three times, address, description, invitees,
 * a public flag and an optional picture, then sends them in one call to JyhdService.andSaveJyhd.
 * The presenter fills the initial values and opens the subject, grade and date pickers through the
 * View callbacks. A chosen subject or grade writes its code into mKmh or mNjh. The invite screen,
 * camera and gallery report back through onActivityResult, which sets mInviteIds, mFn and mBitmap.
 * The save handler then reads all of this shared state and validates it before submitting.
 */
package com.dortavo.yxx.android.jiaoyan.create;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.permission.PermissionsUtil;
import com.android.controls.popmenu.PopMenu;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.dialog.DateTimePickDialog;
import com.dortavo.yxx.android.view.dialog.ListSelectDialog;
import com.dortavo.zypt2.jyhd.service.JyhdService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建教研
 */
public class CreateJiaoyanActivity extends BaseActivity implements CreateJiaoyanContract.View{
    /**
     * Checked before the picture chooser opens, because one of its options launches the camera.
     */
    static final String[] PERMISSIONS = new String[] { Manifest.permission.CAMERA };

    // 弹出菜单
    private PopMenu kemuMenu;
    private PopMenu banjiMenu;

    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Used as the request code for the invite screen and also as the result code that screen must
     * return; onActivityResult reads the friend list only when both equal 3.
     */
    public static final int INVITEFRIEND = 3;

    /**
     * Path of the current picture file: a fresh path under the user directory before the camera
     * starts, or the picked file's path after a gallery result; onActivityResult reads it back.
     */
    private String mFn;
    private Button mBtnTitleBack;
    private Button mBtnCreate;
    private TextView mTvCreateUser;
    private TextView mTvKemu;
    private TextView mTvBanji;
    private TextView mTvInvite;
    private CheckBox mCbJb;
    private ImageView mImgPic;
    private EditText mEtTopic;
    private Button mBtnStartTime;
    private Button mBtnEndTime;
    private Button mBtnApplyEndTime;
    private EditText mEtAddr;
    private EditText mEtMs;
    /**
     * Picture loaded with the arguments 300, 300 and shown in mImgPic; it is turned into bytes on
     * save and recycled in onDestroy; null means no picture is sent.
     */
    private Bitmap mBitmap;
    /**
     * Subject code set by setRkkmText or the subject dialog; saving is refused while it is null or
     * empty.
     */
    private String mKmh;
    /**
     * Grade code set by setRkNjText or the grade dialog; saving is refused while it is null or
     * empty.
     */
    private String mNjh;
    /**
     * Comma-joined friend ids from the invite screen. It starts empty, so a non-public activity
     * cannot be saved until friends are chosen.
     */
    private String mInviteIds = "";

    /**
     * Created in onCreate, but setPresenter can replace it.
     */
    private CreateJiaoyanContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createjiaoyan);
        // Views are bound before the presenter is created and asked for initViewData, so any View
        // callback it makes already finds its widgets.
        initView();

        mPresenter = new CreateJiaoyanPresenter(this, new CreateJiaoyanRepository());
        mPresenter.initViewData();
        initListener();
    }

    private void initView(){
        mTvCreateUser = (TextView) this.findViewById(R.id.tv_jiaoyan_createuser);
        mTvKemu = (TextView) this.findViewById(R.id.tv_jiaoyan_kemu);
        mTvBanji = (TextView) this.findViewById(R.id.tv_jiaoyan_banji);
        mTvInvite = (TextView) this.findViewById(R.id.tv_jiaoyan_invite);
        mBtnStartTime = (Button) this.findViewById(R.id.btn_jiaoyan_starttime);
        mBtnEndTime = (Button) this.findViewById(R.id.btn_jiaoyan_endtime);
        mBtnApplyEndTime = (Button) this.findViewById(R.id.btn_jiaoyan_applyendttime);
        mBtnTitleBack = (Button) this.findViewById(R.id.ib_top_back);
        // The title-bar back button behaves exactly like the system back key.
        mBtnTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvBtTitle = (TextView)findViewById(R.id.tv_top_title);
        tvBtTitle.setText("新建教研");

        mBtnCreate = (Button) this.findViewById(R.id.btn_top_ok);
        // The title bar's confirm button is relabelled and serves as the save button; its handler
        // is set in initListener.
        mBtnCreate.setText("保存");

        mCbJb = (CheckBox) this.findViewById(R.id.cb_jiaoyan_jb);
        mImgPic = (ImageView) this.findViewById(R.id.img_jiaoyan_pic);
        mEtTopic = (EditText) this.findViewById(R.id.et_jiaoyan_topic);
        mEtAddr = (EditText) this.findViewById(R.id.et_jiaoyan_addr);
        mEtMs = (EditText) this.findViewById(R.id.et_jiaoyan_ms);
    }

    public void initListener() {
        mImgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only when PermissionChecker returns false; otherwise this tap
                // does nothing more here.
                boolean isLack = PermissionsUtil.PermissionChecker(CreateJiaoyanActivity.this,PERMISSIONS);
                if (!isLack) {
                    //添加AlertDialog.Builder对象
                    final AlertDialog.Builder choose = new AlertDialog.Builder(CreateJiaoyanActivity.this);
                    final String[] mItems = { "拍照", "图库选择", "取消"};
                    choose.setItems(mItems,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // id is the index into mItems: 0 takes a photo, 1 picks from the
                            // gallery, 2 cancels.
                            switch (id) {
                                case 0:
                                    //拍照
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    try {
                                        // The camera writes the full image to the EXTRA_OUTPUT
                                        // file instead of returning it, so the path is kept in mFn
                                        // for onActivityResult to load after request code 0 comes
                                        // back.
                                        mFn = PictureUtils.getImagePath(LoginUser.getUserDir());
                                        AppMethod.getCameraPath(CreateJiaoyanActivity.this, mFn);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFn)));
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                                        startActivityForResult(intent, 0);
                                    } catch (Exception e) {
                                        // Any failure while building the path or starting the
                                        // camera is shown as a long toast, not thrown.
                                        DialogUtils.showLongToast(CreateJiaoyanActivity.this, "异常：" + e);
                                    }
                                    break;
                                case 1:
                                    //图库选择
                                    Intent picintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // Request code 1 sends the picked URI to the gallery branch of
                                    // onActivityResult.
                                    startActivityForResult(picintent, 1);
                                    break;
                                case 2:
                                    //取消
                                    choose.create().dismiss();
                                    break;
                            }
                        }
                    });
                    choose.create().show();
                }
            }
        });

        mBtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation happens inside execute. A failed check returns a map with code -1 and
                // a msg, which doResult shows through the same toast path as a server error.
                new ProgressExecutor<Map<String, Object>>(CreateJiaoyanActivity.this, R.drawable.progress_bar_loading) {
                    @Override
                    public Map<String, Object> execute() throws Exception {
                        Map<String, Object> map;
                        // Checks run in the order topic, invitees, subject, grade, and only the
                        // first failure is reported. For example, an empty topic with no subject
                        // reports only the topic message.
                        if (mEtTopic.getText().toString().isEmpty()) {
                            map = new HashMap<>();
                            map.put("code", -1);
                            map.put("msg", "教研主题不能为空");
                            return map;
                        }
                        // Invitees are required only while the public checkbox is unchecked; when
                        // it is checked, an empty mInviteIds is accepted.
                        if (!mCbJb.isChecked() && "".equals(mInviteIds)) {
                            map = new HashMap<>();
                            map.put("code", -1);
                            map.put("msg", "非公开教研不能没有邀请人");
                            return map;
                        }
                        if (mKmh == null || "".equals(mKmh)) {
                            map = new HashMap<>();
                            map.put("code", -1);
                            map.put("msg", "必须选择教研活动对应的科目");
                            return map;
                        }
                        if (mNjh == null || "".equals(mNjh)) {
                            map = new HashMap<>();
                            map.put("code", -1);
                            map.put("msg", "必须选择教研活动对应的年级");
                            return map;
                        }

                        // The three times are read from the button labels as shown, so whatever
                        // text the presenter or a date dialog last put there is sent unchanged.
                        Map<String, String> mParam = new HashMap<>();
                        mParam.put("topic", mEtTopic.getText().toString());
                        mParam.put("zjr", LoginUser.getUserid());
                        mParam.put("njh", mNjh);
                        mParam.put("kmh", mKmh);
                        mParam.put("bmjzsj", mBtnApplyEndTime.getText().toString());
                        mParam.put("kssj", mBtnStartTime.getText().toString());
                        mParam.put("jssj", mBtnEndTime.getText().toString());
                        mParam.put("addr", mEtAddr.getText().toString());
                        mParam.put("ms",mEtMs.getText().toString());
                        mParam.put("users", mInviteIds);
                        mParam.put("fm", mKmh);
                        // gkjb is "1" when the checkbox is checked and "2" otherwise.
                        String sfgk = "2";
                        if (mCbJb.isChecked())
                            sfgk = "1";
                        // Stays null when no picture was loaded, and is passed along as is.
                        byte[] pic = null;
                        if (mBitmap != null)
                            pic = PictureUtils.Bitmap2Bytes(mBitmap);
                        mParam.put("gkjb", sfgk);
                        map = ClientFactory.createService(JyhdService.class).andSaveJyhd("", pic, mParam);

                        return map;
                    }

                    @Override
                    public void doResult(Map<String, Object> t) {
                        // The code is compared as text, so an Integer 0 and a String "0" both
                        // count as success. A validation code of -1 becomes "-1" and takes the
                        // else branch.
                        String code = String.valueOf(t.get("code"));
                        if("0".equals(code)){
                            DialogUtils.showShortToast(CreateJiaoyanActivity.this, "创建成功");

                            Intent mIntent = new Intent();
                            // Result code 1 tells the caller that the record was created, and the
                            // screen then closes.
                            CreateJiaoyanActivity.this.setResult(1, mIntent);
                            CreateJiaoyanActivity.this.finish();
                        }else{
                            DialogUtils.showShortToast(CreateJiaoyanActivity.this, String.valueOf(t.get("msg")));
                        }
                    }
                }.start();
            }
        });

        mTvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ProgressExecutor<Map<String, Object>>(CreateJiaoyanActivity.this, R.drawable.progress_bar_loading) {
                    @Override
                    public Map<String, Object> execute() throws Exception {

                        // The invite list is fetched first, and the friend picker opens only after
                        // this call returns.
                        return ClientFactory.createService(JyhdService.class).getInviteFriendsList();
                    }

                    @Override
                    public void doException(Exception ex) {
                        DialogUtils.showShortToast(CreateJiaoyanActivity.this, ex.getMessage());
                    }

                    @Override
                    public void doResult(Map<String, Object> t) {
                        // Only a code equal to the String "-1" stops here and shows msg; every
                        // other result opens the friend picker.
                        if ("-1".equals(t.get("code"))) {
                            DialogUtils.showShortToast(CreateJiaoyanActivity.this, "" + t.get("msg"));
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(CreateJiaoyanActivity.this, InviteFriendActivity.class);
                        // The "groups" list goes to the picker as the groupLists extra, and its
                        // answer arrives with request code INVITEFRIEND.
                        intent.putExtra("groupLists",(Serializable)(List)t.get("groups"));
                        CreateJiaoyanActivity.this.startActivityForResult(intent,INVITEFRIEND);
                    }
                }.start();
            }
        });

        mTvKemu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> dataList = new ArrayList<String>();
                for (int i = 0; i < 20; i++) {
                    dataList.add("" + i);
                }
                Map<String, Object> params = new HashMap<>();
                // The presenter decides what to show; a choice made in showKemuDialog is what
                // updates mKmh and the label.
                mPresenter.openKemuMenu(v, CreateJiaoyanActivity.this);
            }
        });
        mTvBanji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openBanjiMenu(v, CreateJiaoyanActivity.this);
            }
        });

        mBtnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String initDateTime = mBtnStartTime.getText().toString();
                // All three time buttons pass their own button, icon 0 and current label as the
                // starting value; showDateTimeDialog writes the picked time back into that same
                // button.
                mPresenter.openDateTimeDialog(CreateJiaoyanActivity.this
                                            , mBtnStartTime
                                            , 0
                                            , "设置开始时间"
                                            , initDateTime);
            }
        });
        mBtnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String initDateTime = mBtnEndTime.getText().toString();
                mPresenter.openDateTimeDialog(CreateJiaoyanActivity.this
                                            , mBtnEndTime
                                            , 0
                                            , "设置结束时间"
                                            , initDateTime);
            }
        });
        mBtnApplyEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String initDateTime = mBtnApplyEndTime.getText().toString();
                mPresenter.openDateTimeDialog(CreateJiaoyanActivity.this
                                            , mBtnApplyEndTime
                                            , 0
                                            , "设置报名截止时间"
                                            , initDateTime);
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs on every resume, including returns from the camera, gallery and invite screens, and
        // runs before super.onResume.
        mPresenter.start();

        super.onResume();
    }


    @Override
    public void setPresenter(CreateJiaoyanContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 设置 创建人
     * @param userName
     */
    @Override
    public void setCreateUserText(String userName) {
        // Concatenating with "" shows a null name as the text "null" instead of failing.
        mTvCreateUser.setText(""+userName);
    }

    /**
     * 设置科目
     * @param KmData
     */
    @Override
    public void setRkkmText(Map<String,Object> KmData) {
        // Applies only when kmmc is present. kmh is then read with toString, so any entry carrying
        // kmmc must carry kmh too.
        if (KmData != null && KmData.get("kmmc")!=null) {
            mTvKemu.setText(KmData.get("kmmc").toString());
            mKmh = KmData.get("kmh").toString();
        }
    }

    /**
     * 设置 年级班级
     * @param NjData
     */
    @Override
    public void setRkNjText(Map<String,Object> NjData) {
        // Same rule as for subjects: mc gates the update, and njh must be present whenever mc is.
        if (NjData != null && NjData.get("mc")!=null) {
            mTvBanji.setText(NjData.get("mc").toString());
            mNjh = NjData.get("njh").toString();
        }
    }

    @Override
    public void showExceptionToast(String msg) {
        DialogUtils.showShortToast(this, msg);
    }

    @Override
    public void setStartTime(String startTime) {
        // Concatenating with "" turns a null time into the label "null", which would then be sent
        // on save.
        mBtnStartTime.setText("" + startTime);
    }

    @Override
    public void setEndTime(String endTime) {
        mBtnEndTime.setText("" + endTime);
    }

    @Override
    public void setApplyEndTime(String applyEndTime) {
        mBtnApplyEndTime.setText("" + applyEndTime);
    }

    @Override
    public void showKemuDialog(final List<Map<String,Object>> kmList) {
        // Entries without kmmc are left out, so the dialog can show fewer rows than kmList has.
        // The choice is then mapped back by name, not by row index, so this filtering cannot shift
        // the match.
        List<String> dataList = new ArrayList<String>();
        for (int i = 0; i < kmList.size(); i++) {
            if (kmList.get(i).get("kmmc")!=null) {
                dataList.add(kmList.get(i).get("kmmc").toString());
            }
        }
        // The subject dialog uses the warning icon, while the grade dialog passes 0.
        final ListSelectDialog dialog = new ListSelectDialog(this, R.drawable.icon_warning,"选择任课科目", dataList);
        dialog.show();
        dialog.setListener(new ListSelectDialog.ListenerInterface() {
            @Override
            public void doListSelect(String selectString) {
                for (Map<String, Object> map : kmList) {
                    // Matches by display name, so if names repeat the first entry wins. A missing
                    // "kmh" becomes the text "null", which passes the non-empty check on submit.
                    if (map.get("kmmc") != null && selectString.equals(map.get("kmmc").toString())) {
                        mKmh = "" + map.get("kmh");
                        mTvKemu.setText(selectString);
                        break;
                    }
                }
                dialog.dismiss();
            }
            @Override
            public void doClose() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showBanjiDialog(final List<Map<String,Object>> njList) {
        // Same filtering as for subjects: entries without mc get no row, and the choice is mapped
        // back by name.
        List<String> dataList = new ArrayList<String>();
        for (int i = 0; i < njList.size(); i++) {
            if (njList.get(i).get("mc")!=null) {
                dataList.add(njList.get(i).get("mc").toString());
            }
        }
        final ListSelectDialog dialog = new ListSelectDialog(this, 0,"选择任课班级", dataList);
        dialog.show();
        dialog.setListener(new ListSelectDialog.ListenerInterface() {
            @Override
            public void doListSelect(String selectString) {
                for (Map<String, Object> map : njList) {
                    // Same name-based lookup as the subject dialog: the first match wins and a
                    // missing "njh" becomes "null".
                    if (map.get("mc") != null && selectString.equals(map.get("mc").toString())) {
                        mNjh = "" + map.get("njh");
                        mTvBanji.setText(selectString);
                        break;
                    }
                }
                dialog.dismiss();
            }
            @Override
            public void doClose() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showDateTimeDialog(Context context, Button btn, int iconId, String title, String initDateTime) {
        // One dialog type serves all three time buttons; it starts from the button's current text.
        final DateTimePickDialog dateTimePickDialog = new DateTimePickDialog(context, iconId, title, initDateTime);
        dateTimePickDialog.show();

        dateTimePickDialog.setListener(new DateTimePickDialog.ListenerInterface() {
            @Override
            public void doSetting(String dateTime) {
                // btn is whichever button the caller passed, so the picked time lands on the field
                // that opened the dialog.
                btn.setText("" + dateTime);
                dateTimePickDialog.dismiss();
            }
            @Override
            public void doClose() {
                dateTimePickDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other pair of codes leaves the earlier invitees and label untouched.
        if(requestCode==INVITEFRIEND && resultCode==INVITEFRIEND){
            final List<IM_Friend> friendList = (List<IM_Friend>) data.getExtras().get("friendList");
            String invitationFriendStr = "";
            // The ids are reset so that a new result replaces the earlier selection instead of
            // adding to it. For example, friends A (id 7) and B (id 9) give mInviteIds "7,9" and,
            // once the trailing comma is cut, the label "A,B".
            mInviteIds = "";
            for(IM_Friend im_Friend:friendList){
                invitationFriendStr += im_Friend.getXm()+",";
                mInviteIds += (mInviteIds.isEmpty() ? "" : ",") + im_Friend.getFriendid();
            }
            // An empty friend list restores the default label and leaves mInviteIds empty, so a
            // non-public save is refused again.
            if(invitationFriendStr.isEmpty()){
                mTvInvite.setText("邀请他人");
            }else{
                invitationFriendStr = invitationFriendStr.substring(0,invitationFriendStr.length()-1);
                mTvInvite.setText(invitationFriendStr);
            }
        }

        // The camera branch returns early on cancel, then decodes the file at mFn only if the
        // camera actually wrote it.
        if (requestCode == 0) {

            if (resultCode != RESULT_OK)
                return;
            try {
                File f = new File(mFn);
                if (f.exists()) {
                    mBitmap = PictureUtils.getimage(mFn, 300, 300);
                    mImgPic.setImageBitmap(mBitmap);
                }
            } catch (Exception e) {
                DialogUtils.showShortToast(CreateJiaoyanActivity.this, "获取相机相册图片出现异常，请重新尝试！");
                // A failed decode ends handling here, after showing the same message the gallery
                // branch uses.
                return;
            }
        }

        try {
            // The gallery branch resolves the picked URI to a file path through the MediaStore
            // DATA column, stores it in mFn and decodes it the same way as a camera photo.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                //从相册取图片
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getBaseContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mFn = cursor.getString(columnIndex);
                } finally {
                    // The cursor is closed in finally, even when reading the path throws.
                    cursor.close();
                }
                File f = new File(mFn);
                if (f.exists()) {
                    mBitmap = PictureUtils.getimage(mFn, 300, 300);
                    mImgPic.setImageBitmap(mBitmap);
                }
            }
        }catch (Exception e){
            DialogUtils.showShortToast(CreateJiaoyanActivity.this, "获取相机相册图片出现异常，请重新尝试！");
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // The loaded picture's pixel memory is released before the activity goes away; nothing
        // reads mBitmap after this point.
        if (mBitmap != null) {
            mBitmap.recycle();
        }

        super.onDestroy();
    }
}
