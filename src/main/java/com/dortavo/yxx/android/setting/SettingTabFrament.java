/*
 * Builds the settings tab and fills it only once, the first time it is both created and visible.
 * It wires the rows to logout, cache clearing and other screens, and it manages the user's avatar.
 * Tapping the avatar goes to the camera (request 0) or the gallery (request 1). The chosen path is
 * passed to ChangeHeadPhotoActivity (request 11), whose result initHeadData writes to the local
 * head-photo file and displays. When no local file exists, getMyIcon downloads the icon from
 * IMCIconService. Shared state includes the cached root view, the two load flags, the camera path
 * fn and the "iconId" preference.
 */
package com.dortavo.yxx.android.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.allutils.FileUtils;
import com.android.controls.permission.PermissionsUtil;
import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.setting.tcdy.TcDyFragmentActivity;
import com.dortavo.yxx.android.setting.wddy.WdTcDyActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SavePath;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingTabFrament extends BaseFragment {
    /**
     * Argument key under which newInstance stores the tab position.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Checked by PermissionsUtil before the avatar chooser is offered.
     */
    static final String[] PERMISSION_CAMERA = new String[] {Manifest.permission.CAMERA};
    protected LinearLayout btnXgmrcs,btnGyyxx,btnQlhh,btnXgma,btnXgyx,btnBooking,llWdddd;
    protected Button btnExit;
    private ImageView headPhoto;
    /**
     * Icon id taken from an incoming intent and compared with the "iconId" preference to decide
     * whether getMyIcon should run.
     */
    private String iconId;
    /**
     * Output path chosen when the camera is launched; it is kept in this field so onActivityResult
     * can pass it to setFromCamera when request 0 returns.
     */
    private String fn;
    /**
     * "znpc_sp" preferences; key "iconId" holds the id of the last icon fetched by getMyIcon.
     */
    SharedPreferences spZyse;
    private TextView tvAppName;
    /**
     * Holds the most recently shown confirm dialog (exit or clear cache).
     */
    protected Dialog dlg;


    public static SettingTabFrament newInstance(int position) {
        SettingTabFrament f = new SettingTabFrament();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * Set once the root view is inflated; lazyLoad refuses to build the UI before that.
     */
    private boolean isPrepared;
    /**
     * Set after the first successful lazyLoad so views, data and listeners are bound only once.
     */
    private boolean mHasLoadedOnce;
    /**
     * Root view kept across onCreateView calls so the built UI is reused rather than inflated
     * again.
     */
    private View mFragmentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("push","SettingTabFrament:onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("push","SettingTabFrament:onDeAttach");
    }
    @Override
    protected void onVisible() {
        // Covers the case where onCreateView ran while the tab was hidden, so lazyLoad returned
        // early; it is retried here once the tab becomes visible.
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        spZyse = getActivity().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
        // Inflation happens only on the first call, and lazyLoad may still return early if the tab
        // is not yet visible.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.setting_layout, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // A view can have only one parent, so the cached view is detached from the container it
        // was last attached to before being returned again.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // All three guards must pass: the view exists, the inherited isVisible flag is true, and
        // nothing has loaded yet. initView must run first because initData and initListener use
        // the fields it assigns.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
        initData();
        initListener();
        mHasLoadedOnce = true;
    }

    // 设置监听
    protected void initListener() {
        btnExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm action cancels every notification of this app, stops the IM service,
                // then exits to MyLoginActivity and closes the application. Any exception is shown
                // as a toast instead of propagating.
                dlg = com.dortavo.yxx.android.utils.DialogUtils.showConfirmDialog(getActivity(),
                        "退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息", new DialogAction() {
                            @Override
                            public boolean action() {
                                try {
                                    NotificationManager nm = (NotificationManager) getActivity()
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    nm.cancelAll();
                                    IMManager.stopService();
                                    AppMethod.exit(getActivity(), MyLoginActivity.class);
                                    ZnpcApplication.getInstance().exit();

                                } catch (Exception e) {
                                    DialogUtils.showShortToast(getActivity(), "异常："
                                            + e);
                                }
                                return true;
                            }
                        });
            }
        });
        // 清理缓存
        btnQlhh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Deletion starts only when the user confirms the dialog; cancelling does nothing.
                DialogAction okAction = new DialogAction() {

                    @Override
                    public boolean action() {
                        ProgressExecutor<Void> clearCache = new ProgressExecutor<Void>(
                                getActivity(), R.drawable.progress_bar_loading) {

                            @Override
                            @SuppressLint("SdCardPath")
                            public Void execute() throws Exception {

                                // Three cache trees are removed: "dtk" and "photo" under
                                // SAVE_PIC_PATH/<app name>, and the "imageloader" directory from
                                // FileUtils.getSavePath. A path that does not exist is skipped
                                // silently by RecursionDeleteFile.
                                String dtkfilename = PictureUtils.SAVE_PIC_PATH
                                        + File.separator + PictureUtils.getApplicationName(getActivity())
                                       + File.separator + "dtk";
                               RecursionDeleteFile(new File(dtkfilename));
                                String photofilename = PictureUtils.SAVE_PIC_PATH
                                        + File.separator + PictureUtils.getApplicationName(getActivity())
                                  + File.separator
                                        + "photo";
                                RecursionDeleteFile(new File(photofilename));

                                String appName = PictureUtils.getApplicationName(getActivity());
                                File imageLoader = new File(FileUtils.getSavePath(appName, "imageloader"));
                               RecursionDeleteFile(imageLoader);

                                return null;
                            }

                            // Success and failure are reported only through toasts; a failed
                            // individual delete inside RecursionDeleteFile does not throw, so it
                            // still ends here as success.
                            @Override
                            public void doResult(Void t) {
                                DialogUtils.showShortToast(getActivity(), "清理完成");

                            }

                            @Override
                            public void doException(Exception ex) {
                                DialogUtils.showShortToast(getActivity(),
                                        "清理失败：" + ex.getMessage());
                            }
                        };
                        clearCache.start();
                        return true;
                    }
                };
                dlg = DialogUtils.showConfirmDialog(getActivity(), "提示", "确实要清理缓存吗?", okAction);

            }
        });
        // 修改密码
        btnXgma.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), UserMsg.class);
                startActivity(intent);
            }
        });
        btnXgmrcs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        DefualSettingActivity.class));
            }
        });
        btnGyyxx.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GuanyuActivity.class));
            }
        });

        btnBooking.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),
                        TcDyFragmentActivity.class);
                startActivity(intent);
            }
        });
        // 换头像
        headPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is shown only when the checker returns false; otherwise the tap has
                // no effect here.
                boolean isLack = PermissionsUtil.PermissionChecker(getActivity(),PERMISSION_CAMERA);//检测相机权限是否开启
                if(!isLack){
                    String mItems[] = { "拍照", "图库选择", "取消" };

                    AlertDialog.Builder choose = new AlertDialog.Builder(getActivity());
                    choose.setItems(mItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // id is the index into mItems: 0 takes a photo, 1 picks from the
                            // gallery and 2 cancels.
                            switch (id) {
                                case 0:
                                    Intent intent = new Intent(
                                            "android.media.action.IMAGE_CAPTURE");
                                    try {
                                        // The generated path is stored in fn and given to the
                                        // camera as EXTRA_OUTPUT, so the full image is written
                                        // there. Request code 0 routes the result to
                                        // setFromCamera(fn).
                                        fn = PictureUtils.getImagePath(LoginUser
                                                .getUserDir());
                                        AppMethod.getCameraPath(getActivity(), fn);
                                        intent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(fn)));
                                        intent.putExtra(
                                                MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                                        startActivityForResult(intent, 0);

                                    } catch (Exception e) {
                                        DialogUtils.showLongToast(getActivity(), "异常："
                                                + e);
                                    }
                                    break;
                                case 1:
                                    // Picks from external MediaStore images; the result under
                                    // request code 1 carries a content Uri that setFromGallery
                                    // resolves to a file path.
                                    Intent picintent = new Intent(
                                            Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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

        // 修改邮箱
        btnXgyx.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ModifyEmail.class);
                startActivity(intent);
            }
        });
        llWdddd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), WdTcDyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. A null listFiles result is treated like an empty directory. Delete
     * results are ignored, and a path that is neither a file nor a directory, for example a
     * missing one, is left untouched.
     */
    public static void RecursionDeleteFile(File file){
        if(file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            for(File f : childFile){
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * Removes only the direct children of the directory. A nested directory that still has content
     * survives because delete fails on it. Returns true whenever the directory existed, even if
     * some deletes failed, and false for null, missing or non-directory input.
     */
    public static boolean deleteFilesByDirectory(File directory) {
        boolean flag = false;
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Reads the launching activity's intent; when "isShow" is true it expects "bitmap" bytes and
     * an "iconId". Example: stored iconId "" and intent iconId "A" differ, so getMyIcon(path)
     * runs, and then the bytes overwrite the head-photo file and are displayed. Every exception
     * here, including from an absent iconId extra, ends in printStackTrace.
     */
    private void initData() {
        boolean isShow = false;
        if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null){
            isShow = getActivity().getIntent().getExtras().getBoolean("isShow");
        }try {
            String path = PictureUtils.getHeadPhotoPath(LoginUser.getUserid(),
                    LoginUser.getUserid(), getActivity());
            if (isShow) {
                byte[] imgBytes = getActivity().getIntent().getByteArrayExtra("bitmap");
                iconId = getActivity().getIntent().getStringExtra("iconId");

                String prefIconId = spZyse.getString("iconId", "");
                if (iconId.equals(prefIconId)) {
                    // 什么都不用做
                    System.out.println("==");
                } else {
                    this.getMyIcon(path);

                }
                if (imgBytes != null) {
                    PictureUtils.getFileFromBytes(imgBytes, path);
                    this.setImageViewBitmap(path);
                }
            } else {
                // Without the isShow flag, the local file is shown if it exists; otherwise it is
                // downloaded.
                this.getMyIcon(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initTitle runs first and uses spZyse and mFragmentView. isShowBookingOrder runs last because
     * it needs btnBooking, llWdddd, v1 and v2 already bound.
     */
    private void initView() {
        this.initTitle();
        btnXgmrcs = (LinearLayout) mFragmentView.findViewById(R.id.layout_setting_mrcs);
        btnXgma = (LinearLayout) mFragmentView.findViewById(R.id.layout_setting_xgmm);
        btnQlhh = (LinearLayout) mFragmentView.findViewById(R.id.layout_setting_qlhh);
        btnGyyxx = (LinearLayout) mFragmentView.findViewById(R.id.layout_setting_gyyxx);
        btnXgyx = (LinearLayout) mFragmentView.findViewById(R.id.layout_setting_xgyx);
        tvAppName = (TextView) mFragmentView.findViewById(R.id.tv_setting_appname);
        tvAppName.setText("关于" + getString(R.string.app_name));
        btnExit = (Button) mFragmentView.findViewById(R.id.exit);
        headPhoto = (ImageView) mFragmentView.findViewById(R.id.iv_setting_touxiang);
        btnBooking = (LinearLayout) mFragmentView.findViewById(R.id.layout_setting_fxsz);
        llWdddd = (LinearLayout) mFragmentView.findViewById(R.id.layout_setting_wddd);
        v1 = mFragmentView.findViewById(R.id.view_h1);
        v2 = mFragmentView.findViewById(R.id.view_h2);
        this.isShowBookingOrder();
    }

    protected View v1, v2;

    /**
     * The booking row, the orders row and the two divider views v1 and v2 are shown together, only
     * for a parent or student who is also isGzs. Every other combination, such as a parent who is
     * not isGzs, hides all four.
     */
    protected void isShowBookingOrder() {
        if (LoginUser.isParent() || LoginUser.isStudent()) {
            if (LoginUser.isGzs())
            {
                btnBooking.setVisibility(View.VISIBLE);
                llWdddd.setVisibility(View.VISIBLE);
                v1.setVisibility(View.VISIBLE);
                v2.setVisibility(View.VISIBLE);
            } else {
                btnBooking.setVisibility(View.GONE);
                llWdddd.setVisibility(View.GONE);
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
            }

        } else {
            btnBooking.setVisibility(View.GONE);
            llWdddd.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        }
    }

    // 设置title部分
    private void initTitle() {
        // The title shows the login user's name. For a parent it is then replaced with the default
        // child's name followed by "家长". The subject button is hidden.
        spZyse = getActivity().getSharedPreferences("znpc_sp",Context.MODE_PRIVATE);
        TextView userName = (TextView) mFragmentView
                .findViewById(R.id.edTitleText);
        if (LoginUser.user != null) {
            userName.setText(LoginUser.user.getUserName());
        }

        if (getActivity() != null && getActivity().getBaseContext() != null ) {
            if (LoginUser.isParent()) {
                String defaultChildName = SavePath.getDefaultChildName(getActivity());
                userName.setText(defaultChildName +"家长");
            }
        }
        // 隐藏科目栏目
        Button btKm = (Button) mFragmentView.findViewById(R.id.btKm);
        btKm.setVisibility(View.GONE);
        ImageButton btChoose = (ImageButton) mFragmentView
                .findViewById(R.id.btchoose);
        // Each tap builds a new menu list and a popup half the screen wide, e.g. a width of 1080
        // gives 540. The popup is kept in menu so it can be dismissed later.
        btChoose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TitleMenuBean> datas = new ArrayList<TitleMenuBean>();
                SettingTabFrament.this.menuSettingList(datas);
                int popwidth = AppMethod.getWidthandHeight(getActivity())[0];
                popwidth = (int) (popwidth * 0.5);
                menu = new TitltPopMenu(v, getActivity(), datas,
                        chooseClickListener, popwidth);
            }
        });
    }

    private TitltPopMenu menu;
    /**
     * Passes the tapped entry and the preferences to MainActivity.menuSettingListener, then closes
     * the popup.
     */
    AdapterView.OnItemClickListener chooseClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TitleMenuBean bean = (TitleMenuBean) parent
                    .getItemAtPosition(position);
            MainActivity.menuSettingListener(bean,
                    getActivity(), spZyse);
            if (menu != null)
                menu.window.dismiss();
        }

    };

    /**
     * The base list has the single "安全退出" entry; subclasses can override this to add entries.
     */
    protected void menuSettingList(List<TitleMenuBean> datas) {
        TitleMenuBean exit = TitleMenuBean.setBean(R.drawable.icon_titlemenu_exit,
                "安全退出");
        datas.add(exit);
    }

    @Override
    public void onStop() {
        // Closes an open popup menu so its window does not stay on screen after the fragment
        // stops.
        if (menu != null)
            menu.window.dismiss();
        super.onStop();
    }

    /**
     * A local head-photo file short-circuits to display only, with no network call. Otherwise the
     * current user's icon is fetched and its id is saved. If image bytes are present they are
     * written to the head-photo path and shown. Failure of the fetch shows a toast saying no
     * picture has been uploaded yet.
     */
    private void getMyIcon(final String path) {
        File f = new File(path);
        if (!f.exists()) {
            ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(
                    getActivity(), R.drawable.progress_bar_loading) {
                @Override
                public IM_Icon execute() throws Exception {
                    IMCIconService service = ClientFactory
                            .createService(IMCIconService.class);
                    return service.getMyIcon(LoginUser.getUserid());
                }

                @Override
                public void doResult(IM_Icon icon) {
                    if (icon != null) {
                        byte[] imgBytes = icon.getImg();
                        String iconId = icon.getIconid();
                        // commit writes synchronously. The id is stored even when the icon has no
                        // image bytes, so initData's comparison can match while no local file
                        // exists.
                        spZyse.edit().putString("iconId", iconId).commit();

                        if (imgBytes != null) {
                            try {
                                String path = PictureUtils
                                        .getHeadPhotoPath(LoginUser.getUserid(),
                                                LoginUser.getUserid(),
                                                getActivity());
                                PictureUtils.getFileFromBytes(imgBytes, path);
                                SettingTabFrament.this.setImageViewBitmap(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void doException(Exception ex) {
                    DialogUtils.showShortToast(getActivity(), "您还没有上传图片吆");
                }
            };
            getMyIcon.start();
        } else
            this.setImageViewBitmap(path);
    }

    private void setImageViewBitmap(String path) {
        Bitmap bm = PictureUtils.getRoundedCornerBitmap(PictureUtils.getSmallBitmap(path, 120, 120), 180);
        headPhoto.setImageBitmap(bm);
    }

    /**
     * 获取返回值，头像处理。包括选择图库。拍照返回的头像。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 camera, 1 gallery, 11 ChangeHeadPhotoActivity. Codes 0 and 1 ignore
        // results that are not RESULT_OK. Code 11 is handled whatever the result, with a null
        // intent falling to getMyIcon in initHeadData. Any exception becomes a retry toast.
        try {
            if (requestCode == 0) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                this.setFromCamera(fn);
            }

            if (requestCode == 1) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                this.setFromGallery(data);
            }

            if (requestCode == 11) {
                initHeadData(data);
            }
        } catch (Exception e) {
            DialogUtils.showShortToast(getActivity(), "获取相机相册图片出现异常，请重新尝试！");
        }
    }

    private void setFromCamera(String path) throws Exception {
        // A null or empty fn falls back to the path that AppMethod.getCameraPath returns for an
        // empty name.
        if (path == null) {
            path = "";
        }
        if (path.equals("")) {
            path = AppMethod.getCameraPath(getActivity(), "");
        }
        this.skipToShowImg(path);
    }

    /**
     * 获取图库图片路径，跳转到裁剪绘制界面
     *
     * @param data
     * @throws Exception
     */
    private void setFromGallery(Intent data) throws Exception {
        // A null intent makes this a no-op. Otherwise the Uri is resolved through the MediaStore
        // DATA column to a file path; the cursor is closed in finally even if reading the column
        // throws.
        if (data != null) {// 判断图库选择出来的图片资源
            // 获得图片的uri
            Uri uri = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // 从系统表中查询指定Uri对应的照片
            Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null,
                    null, null);
            String picturePath;
            try {
                cursor.moveToFirst();
                // 获取图片路径
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
            this.skipToShowImg(picturePath);
        }
    }

    /**
     * The crop or preview screen receives the source file under "path", and its result returns
     * under request code 11 to initHeadData.
     */
    private void skipToShowImg(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.setClass(getActivity(), ChangeHeadPhotoActivity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * 个人中心本地存储拍照头像。
     */
    protected void initHeadData(Intent inetnt) {
        // Same decision as initData, but it reads the intent returned by ChangeHeadPhotoActivity
        // instead of the activity's launch intent. A null intent leaves isShow false, so only
        // getMyIcon runs.
        boolean isShow = false;
        if(inetnt != null && inetnt.getExtras() != null){
            isShow = inetnt.getExtras().getBoolean("isShow");
        }
        try {
            String path = PictureUtils.getHeadPhotoPath(LoginUser.getUserid(),
                    LoginUser.getUserid(), getActivity());
            if (isShow) {
                byte[] imgBytes = inetnt.getByteArrayExtra("bitmap");
                iconId = inetnt.getStringExtra("iconId");
                String prefIconId = spZyse.getString("iconId", "");
                if (iconId.equals(prefIconId)) {
                    // 什么都不用做
                    System.out.println("==");
                } else {
                    this.getMyIcon(path);

                }
                if (imgBytes != null) {
                    PictureUtils.getFileFromBytes(imgBytes, path);
                    this.setImageViewBitmap(path);
                }
            } else {
                this.getMyIcon(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
