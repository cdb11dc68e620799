/*
 * Runs the app's main screen: a ViewPager of five tab fragments driven by five bottom indicator
 * views, plus startup work that copies bundled HTML assets to external storage and refreshes them
 * from a server. onCreate checks for an app update, seeds the HTML cache when no version is
 * stored, then starts a ProgressExecutor task that compares the stored "updatahtmlversion" with
 * the server's subversion and fetches either the full "all.zip" or one incremental zip. mTabs and
 * mTabIndicators are filled in the same order, so a single index addresses both a fragment and its
 * indicator. The application's tag string carries the selected tab across onResume calls. The
 * static menuSettingListener maps title-menu labels to screens or exit flows for any Activity that
 * passes itself in.
 */
package com.albetra.fzjyb_android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.utils.CustomerViewPager;
import com.albetra.fzjyb_android.main.utils.MyUtils;
import com.albetra.fzjyb_android.main.zixun.ZixunMainFragment;
import com.albetra.fzjyb_android.main.ziyuan.ZiyuanMainFrament;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.menu.AddNewFriendsActivity;
import com.dortavo.yxx.android.menu.BzzyActivity;
import com.dortavo.yxx.android.menu.DefualSetting;
import com.dortavo.yxx.android.menu.FatongzhiActivity_js;
import com.dortavo.yxx.android.menu.ShenqingruqunActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.FileUtils;
import com.dortavo.yxx.android.utils.HtmlUpDataUtil;
import com.dortavo.yxx.android.utils.HttpDownloader;
import com.dortavo.yxx.android.utils.UpDataHtml;
import com.dortavo.yxx.android.utils.ZipUtil;
import com.dortavo.yxx.android.view.KmPopMenu;
import com.dortavo.yxx.android.view.dialog.ListSelectDialog;
import com.dortavo.yxx.android.zxing.activity.CaptureActivity;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.TestService;
import eb.android.UpdateManager;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Holds the most recent exit or confirm dialog, shared by onKeyDown and the static
     * menuSettingListener, so onDestroy can dismiss whichever one was shown last.
     */
    private static Dialog dlg;
    protected ViewPager mViewPager;
    protected FragmentPagerAdapter mAdapter;
    /**
     * Pages 0 to 4 in the order initDatas adds them; the adapter reads this list directly, so its
     * size is the page count.
     */
    protected List<Fragment> mTabs = new ArrayList<Fragment>();
    /**
     * Indicators in the same positional order as mTabs; onResume, onPageScrolled and skipToTab
     * index into it directly, so it must hold five entries before any of them runs.
     */
    private List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();
    /**
     * Static so setBottomVisible works without an instance; it holds the view from the latest
     * initView, and a call before any initView throws NullPointerException.
     */
    private static LinearLayout llBottom;

    private int currentPosition = 0;
    private String type = "";
    /**
     * Set to true in onResume and recomputed from LoginUser.user on every tab click.
     */
    private boolean isLogin = false;

    private TitltPopMenu menu;

    /**
     * These labels are matched by equals against TitleMenuBean names in menuSettingListener; a
     * name that differs by even one character matches no branch and does nothing.
     */
    public static final String JHY = "加好友";
    public static final String FQQL = "发起群聊";
    public static final String JRQZ = "加入群组";
    public static final String FTZ = "发通知";
    public static final String SZYQM = "所属教育局/学校";
    public static final String SZ = "设置";
    public static final String EWMDL = "二维码登录";
    public static final String EXIT = "安全退出";
    public static final String BZZY = "布置作业";
    public static final String TS = "提升";
    public static final String XGMM = "修改密码";
    public static final String QHHZ = "切换孩子";
    public static final String XGCS = "修改默认参数";
    public static byte[] b = null;
    /**
     * Action of the local broadcast sent after a subject is picked; the intent carries no extras,
     * so the new choice is only available from the "defaultKmh" preference.
     */
    public static final String TITLE_KM_CHANGE = "android.intent.action.CART_BROADCAST";

    private ZnpcApplication application;
    private ImageButton btChoose;
    private IMMsg im;

    public static String iconId;
    public static boolean noChecked = true;
    private SharedPreferences spZyse;
    private Button btnTitleKm;
    private KmPopMenu kmMenu;
    private List<Tkmbase> kmDatas;
    /**
     * Request code used when menuSettingListener opens the scan screen with
     * startActivityForResult.
     */
    private static final int GET_CODE = 0; // 二维码扫描后的标识

    // 选择科目后保存默认科目并广播科目变更
    AdapterView.OnItemClickListener kmItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list adapter must hold Tkmbase items, or this cast throws ClassCastException.
            Tkmbase tkmbase = (Tkmbase) parent.getItemAtPosition(position);
            btnTitleKm.setText(tkmbase.getMc());
            // commit writes synchronously, so the preference is stored before the broadcast below
            // is sent.
            spZyse.edit().putString("defaultKmh", tkmbase.getKmh()).commit();
            // The popup may not exist yet when this listener fires, so dismissal is guarded.
            if (kmMenu != null) {
                kmMenu.window.dismiss();
            }
            Intent intent = new Intent(TITLE_KM_CHANGE);
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The update check runs before the layout is set and before the HTML refresh starts.
        UpdateManager.check(this, R.drawable.progress_bar_loading);
        setContentView(R.layout.activity_main);



        // The "znpc_sp" file stores both the HTML cache version and the default subject.
        spZyse = getSharedPreferences("znpc_sp", MODE_PRIVATE);
        // Target folder is SAVE_PIC_PATH/<app name>/htmlcache/ with a trailing separator, because
        // later code appends file names directly to it.
        String path = PictureUtils.SAVE_PIC_PATH + File.separator
                + PictureUtils.getApplicationName(this) + File.separator
                + "htmlcache" + File.separator;
        // 拷贝assets资源至指定文件目录
        if ("".equals(spZyse.getString("updatahtmlversion", "")))
            CopyAssets(getBaseContext(), "all", path);
        // execute does the download and unzip work; doException ignores every failure. An
        // exception thrown while downloading or unzipping skips the version write, so the next
        // launch compares versions again.
        new ProgressExecutor<Void>(MainActivity.this, R.drawable.progress_bar_loading) {

            @Override
            public Void execute() throws Exception {
                //更新html
                UpDataHtml upDataBean = HtmlUpDataUtil.JsonToUpDataHtmlBean(HtmlUpDataUtil.getJsonData(MyUtils.getHtmlUpdateJsonUrl()));
               //比较更新html版本号
                String myVersion = spZyse.getString("updatahtmlversion", "");
                // An empty stored version means first run: the assets are copied again, then the
                // full package is unpacked into the same folder.
                if (myVersion == null || "".equals(myVersion)){
//                    当前版本为空,进行初次安装,直接解压assets
                    String path = PictureUtils.SAVE_PIC_PATH + File.separator
                            + PictureUtils.getApplicationName(MainActivity.this)
                            + File.separator + "htmlcache" + File.separator;
                    //拷贝和解压zip
                    CopyAssets(getBaseContext(), "all", path);
                    // getAllZip already stores the subversion, so the next three lines write the
                    // same value a second time.
                    getAllZip(upDataBean);
                    SharedPreferences.Editor editor = spZyse.edit();
                    editor.putString("updatahtmlversion", upDataBean.getSubversion());
                    editor.commit();
                }else if (!myVersion.equals(upDataBean.getSubversion())){
//                    当前版本非空且不一致
                    if (upDataBean.isForceUpdate()){
//                        强制更新全部
                        getAllZip(upDataBean);
                    }else{
//                        非强制更新小版本
                        String path = PictureUtils.SAVE_PIC_PATH + File.separator
                                + PictureUtils.getApplicationName(MainActivity.this)
                                + File.separator + "htmlcache" + File.separator;
                        HttpDownloader downloader = new HttpDownloader();
                        // The incremental package name is version + "_" + subversion + ".zip". For
                        // example, version "2" and subversion "2.3" give "2_2.3.zip", fetched from
                        // getHTMLNURL() with that name appended.
                        String urlStr= MyUtils.getHTMLNURL()+upDataBean.getVersion()+"_"+upDataBean.getSubversion()+".zip";//下载的地址
                        String fileName=upDataBean.getVersion()+"_"+upDataBean.getSubversion()+".zip";//保存文件名
                        downloader.downfile(urlStr, path, fileName);
                        // The finally block deletes the zip whether or not unzipping succeeds; an
                        // exception still propagates and skips the version write below.
                        try {
                            ZipUtil.UnZipFolder(path+fileName,path);
                        } finally {
                            FileUtils.delFile(path,fileName);
                        }
                        // The version is recorded only after a successful unzip.
                        SharedPreferences.Editor editor = spZyse.edit();
                        editor.putString("updatahtmlversion", upDataBean.getSubversion());
                        editor.commit();
                    }
                }
                return null;
            }

            // Fetches the fixed "all.zip" package into the cache folder, unpacks it, deletes the
            // archive and stores the server's subversion.
            private void getAllZip(UpDataHtml upDataBean) throws Exception {
//                强制更新全部zip包，路径固定为all
                String path = PictureUtils.SAVE_PIC_PATH + File.separator
                        + PictureUtils.getApplicationName(MainActivity.this)
                        + File.separator + "htmlcache" + File.separator;
                HttpDownloader downloader = new HttpDownloader();
                String urlStr= MyUtils.getHTMLNURL()+"all"+".zip";//下载的地址
                String fileName="all"+".zip";//保存文件名
                downloader.downfile(urlStr, path, fileName);
                try {
                    ZipUtil.UnZipFolder(path+fileName,path);
                } finally {
                    FileUtils.delFile(path,fileName);
                }
                SharedPreferences.Editor editor = spZyse.edit();
                editor.putString("updatahtmlversion", upDataBean.getSubversion());
                editor.commit();
            }



            // Errors are discarded with no message or retry in this run.
            @Override
            public void doException(Exception ex) {
            }

            @Override
            public void doResult(Void jsonData) {
                // 更新H5
                Log.i("TAG", "更新完毕");
            }

        }.start();

        // initView must come first, because initDatas and initEvent both use mViewPager.
        initView();
        initDatas();
        initEvent();
        // The service is started on every onCreate.
        startService(new Intent(this, TestService.class));
        // Registers this instance with the application, both as the main activity and in its
        // activity list.
        ZnpcApplication.setMainActivity(this);
        ZnpcApplication.getInstance().addActivity(this);

    }
    /**
     * Copies an asset folder recursively into dir, which must end with a separator. A name without
     * "." is treated as a folder and recursed into, so a file with no extension is never copied as
     * a file. For example, with assetDir "all", entry "js" recurses with ("all/js", dir + "js/"),
     * while "index.html" is written to dir/index.html. If listing fails, the method returns
     * silently; a failure on one entry is printed and the loop moves on.
     */
    public static void CopyAssets(Context context, String assetDir, String dir)

    {
        String[] files;

        try

        {
            // 获得Assets一共有几多文件

            files = context.getResources().getAssets().list(assetDir);

        } catch (IOException e1)

        {
            return;

        }

        File mWorkingPath = new File(dir);

        // 如果文件路径不存在

        if (!mWorkingPath.exists())

        {

            // A failed mkdirs is ignored; each FileOutputStream then fails with
            // FileNotFoundException, which is caught per file.
            if (!mWorkingPath.mkdirs())

            {
            }

        }

        for (int i = 0; i < files.length; i++)

        {

            try

            {

                // 获得每个文件的名字
                String fileName = files[i];

                // 再次判断是不是文件夹

                if (!fileName.contains("."))

                {

                    // An empty assetDir means the assets root, so no "/" prefix is added to the
                    // child path.
                    if (0 == assetDir.length())

                    {

                        CopyAssets(context, fileName, dir + fileName + "/");

                    } else

                    {

                        CopyAssets(context, assetDir + "/" + fileName, dir
                                + fileName + "/");

                    }

                    continue;

                }

                File outFile = new File(mWorkingPath, fileName);

                // Any existing file is deleted first so the copy fully replaces it.
                if (outFile.exists())

                    outFile.delete();

                InputStream in = null;

                if (0 != assetDir.length())

                    in = context.getAssets().open(assetDir + "/" + fileName);

                else

                    in = context.getAssets().open(fileName);

                OutputStream out = null;

                try

                {

                    out = new FileOutputStream(outFile);

                    // Transfer bytes from in to out

                    byte[] buf = new byte[1024];

                    int len;

                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = in.read(buf)) > 0)

                    {

                        out.write(buf, 0, len);

                    }

                } finally

                {

                    // The nested finally closes the output stream even if closing the input stream
                    // throws.
                    try

                    {

                        in.close();

                    } finally

                    {

                        if (out != null)

                            out.close();

                    }

                }

            } catch (FileNotFoundException e)

            {

                // The error is logged and the loop continues with the next entry.
                e.printStackTrace();

            } catch (IOException e)

            {

                e.printStackTrace();

            }

        }
    }

    @Override
    protected void onResume()

    {
        super.onResume();
        // 主页面下显示对应的menu
        isLogin = true;
        // Visibility is first chosen from login state and, for logged-in non-jyj users, from
        // whether the IM group cache is empty.
        if(LoginUser.user==null){
                mTabIndicators.get(1).setVisibility(View.GONE);
                mTabIndicators.get(2).setVisibility(View.VISIBLE);
                mTabIndicators.get(3).setVisibility(View.GONE);
        }else{
                mTabIndicators.get(2).setVisibility(View.GONE);
                mTabIndicators.get(3).setVisibility(View.VISIBLE);

            // 是否隐藏互动标签
            List<IM_Group> vGroup = IMFriendCache.cache.sequenceValues();
            if (!LoginUser.isJyjUser() && vGroup.size() != 0) {
                mTabIndicators.get(1).setVisibility(View.VISIBLE);
            } else {
                mTabIndicators.get(1).setVisibility(View.GONE);
            }

        }
        // These three calls run unconditionally, so after onResume indicators 1 to 3 are hidden
        // whatever the branch above chose, and only 0 and 4 stay visible.
        mTabIndicators.get(1).setVisibility(View.GONE);

        mTabIndicators.get(2).setVisibility(View.GONE);

        mTabIndicators.get(3).setVisibility(View.GONE);
// Reselects the tab saved in the application tag.
SkipCurrentItem();
    }

    private void SkipCurrentItem(){
        // skipToTab depends on this assignment; in the normal lifecycle onResume runs before any
        // tab click can reach it.
        application = (ZnpcApplication) getApplication();
        // A user who has logged in while the tag still reads "unlogin" is moved to the "首页" tab.
        if(application.isLogin&&application.getTag().equals("unlogin")){
            application.setTag("首页");
        }
        String Tag = application.getTag();
        resetOtherTabs();
        // Maps tags to positions: "资讯" 0, "互动" 1, "unlogin" 2, "首页" 3, "资源" 4. With any other tag,
        // every indicator stays dimmed from resetOtherTabs and the pager does not move.
        if(Tag == "互动"){
            skipToTab("互动", 1);
        }else if(Tag == "unlogin"){
            skipToTab("unlogin", 2);
        }
        else if(Tag == "首页"){
            skipToTab("首页", 3);
        }else if(Tag == "资讯"){
            skipToTab("资讯", 0);
        }else if(Tag == "资源"){
            skipToTab("资源", 4);
        }

    }

    private void initEvent() {
        mViewPager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current page attached.
        mViewPager.setOffscreenPageLimit(1);
    }

    protected void initDatas() {
        // Clearing first stops a repeated call from appending a second set of five fragments.
        mTabs.clear();

        ZixunMainFragment zixunfg = new ZixunMainFragment();
        mTabs.add(zixunfg);
        FzjyHdFragment hudongfg = new FzjyHdFragment();
        mTabs.add(hudongfg);

        //未登陆
        FzUnLogin unlogin = new  FzUnLogin();
        mTabs.add(unlogin);

        FZMainTabFrament shouyefg = new FZMainTabFrament();
        mTabs.add(shouyefg);
        ZiyuanMainFrament ziyuanfg = new ZiyuanMainFrament();
        mTabs.add(ziyuanfg);


        // getItem returns the prebuilt instances from mTabs, so position i always yields the i-th
        // fragment added above.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
    }

    private void initView() {
        // The order of the adds below sets the index mapping shared with mTabs.
        mTabIndicators.clear();
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

        ChangeColorIconWithText one = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_one);
        mTabIndicators.add(one);
        ChangeColorIconWithText two = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_two);
        mTabIndicators.add(two);
        ChangeColorIconWithText unlogin = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_unlogin);
        mTabIndicators.add(unlogin);
        ChangeColorIconWithText three = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_three);
        mTabIndicators.add(three);
        // 资源页签
        ChangeColorIconWithText four = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_four);
        mTabIndicators.add(four);

        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        unlogin.setOnClickListener(this);

        // Lights the first indicator at startup to match pager position 0.
        one.setIconAlpha(1.0f);
        btChoose = (ImageButton) findViewById(R.id.btchoose);
        btnTitleKm = (Button) findViewById(R.id.btKm);
        llBottom = (LinearLayout) findViewById(R.id.layout_bottom_tab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public static void setBottomVisible(int v) {
        llBottom.setVisibility(v);
    }

    /**
     * 设置Actionbar的更多按钮一直显示，不需要点击Menu键才显示
     */
    private void setOverflowButtonAlways() {
        // Sets the private static ViewConfiguration flag sHasPermanentMenuKey to false through
        // reflection so the overflow button is shown; if the field is missing, the exception is
        // printed and nothing changes.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Calls the hidden setOptionalIconsVisible through reflection so overflow items show
        // icons, but only when the menu's class is named MenuBuilder.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onClick(View v) {
        clickTab(v);
    }

    private void clickTab(View v) {
        if (LoginUser.user == null) {
            isLogin = false;
        } else {
            isLogin = true;
        }
        resetOtherTabs();

        // Scrolling is enabled only around the programmatic page switch, then blocked again so the
        // user cannot swipe.
        CustomerViewPager.isCanScroll = true;
        if (v.getId() == R.id.ccit_indicator_one) {
            skipToTab("资讯", 0);
        } else if (v.getId() == R.id.ccit_indicator_two) {
            skipToTab("互动", 1);
        } else if (v.getId() == R.id.ccit_indicator_unlogin) {
            skipToTab("unlogin", 2);
        } else if (v.getId() == R.id.ccit_indicator_three) {
            skipToTab("首页", 3);

        }else if (v.getId() == R.id.ccit_indicator_four) {
            skipToTab("资源", 4);
        }
        CustomerViewPager.isCanScroll = false;
    }

    /**
     * Saves the tag in the application so onResume can return to this tab, lights the chosen
     * indicator and jumps to the page without animation.
     */
    private void skipToTab(String tag, int position) {
        application.setTag(tag);
        if (isLogin || LoginUser.user != null || !tag.equals("unlogin")) {
        }

        mTabIndicators.get(position).setIconAlpha(1.0f);

        mViewPager.setCurrentItem(position, false);
    }

    /**
     * 设置底部ImageButton的亮/暗
     */

    private void resetOtherTabs() {
        // Dims every indicator before the chosen one is lit.
        for (int i = 0; i < mTabIndicators.size(); i++) {
            mTabIndicators.get(i).setIconAlpha(0);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // 滑动完全禁止掉
        currentPosition = position;
        // Reaching page 0 disables swiping through the shared static flag.
        if (position == 0) {
            CustomerViewPager.isCanScroll = false;
        }


        // A positive offset means the pager sits between position and position + 1, so that index
        // exists. For example, an offset of 0.25 from page 1 gives indicator 1 alpha 0.75 and
        // indicator 2 alpha 0.25.
        if (positionOffset > 0) {
            ChangeColorIconWithText left = mTabIndicators.get(position);
            ChangeColorIconWithText right = mTabIndicators.get(position + 1);

            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key, first press only. Page 0 and then page 4 each get a chance to leave their
        // video state: when checkVideo returns false, setOnClickIsFullScreen runs and the key is
        // consumed. Cast or call failures are printed, and the key falls through to the exit
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            try {
                if(!((ZixunMainFragment)mTabs.get(0)).checkVideo()) {
                    ((ZixunMainFragment)(mTabs.get(0))).setOnClickIsFullScreen();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(!((ZiyuanMainFrament)(mTabs.get(4))).checkVideo()) {
                    ((ZiyuanMainFrament)mTabs.get(4)).setOnClickIsFullScreen();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dlg = DialogUtils.showConfirmDialog(MainActivity.this, "退出",
                    "确实要退出系统吗?",
                    new DialogAction() {

                        @Override
                        public boolean action() {
                            try {
                                ZnpcApplication.getInstance().exit();
                                // System.exit follows the application's own exit and ends the
                                // process.
                                System.exit(0);
                            } catch (Exception ex) {
                                DialogUtils.showShortToast(
                                        MainActivity.this, "异常："
                                                + ex);

                            }

                            return true;
                        }

                    });
            // The key is consumed whether or not the user confirms.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // dlg is static and may have been shown by menuSettingListener for another activity; it is
        // dismissed here either way.
        if (dlg != null)
            dlg.dismiss();
        super.onDestroy();
    }

    /**
     * Static so title menus in other activities can reuse it; it dispatches on the bean name
     * against the label constants, and an unmatched name does nothing.
     */
    public static void menuSettingListener(TitleMenuBean bean,
                                           final Activity context, final SharedPreferences spZyse) {
        if (bean.getName().equals(XGCS)) {
            Intent intent = new Intent();
            intent.setClass(context, DefualSetting.class);
            context.startActivity(intent);
        } else if (bean.getName().equals(EWMDL)) {
            Intent intent = new Intent();
            intent.setClass(context, CaptureActivity.class);
            // Started on the passed context, so the result returns to that activity with request
            // code GET_CODE (0).
            context.startActivityForResult(intent, GET_CODE);
        } else if (bean.getName().equals(XGMM)) {
            Intent intent = new Intent();
            intent.setClass(context, UserMsg.class);
            context.startActivity(intent);
        } else if (bean.getName().equals(SZYQM)) {
            Intent intent = new Intent();
            intent.setClass(context, SettingYaoQingMa.class);
            intent.putExtra("fromGRZX", "");
            context.startActivity(intent);
        } else if (bean.getName().equals(EXIT)) {
            dlg = DialogUtils.showConfirmDialog(context, "退出", "确实要退出系统吗?\n"
                            + "注意退出系统后将接收不到系统推送的信息",
                    new DialogAction() {

                        @Override
                        public boolean action() {
                            try {
                                ZnpcApplication.getInstance().exit();
                                IMManager.stopService();
                                // After the application exit and IM service stop, AppMethod.exit
                                // is called with FzLogin as its target class.
                                AppMethod.exit(context, FzLogin.class);
                            } catch (Exception ex) {
                                DialogUtils.showShortToast(
                                        context, "异常："
                                                + ex);

                            }

                            return true;
                        }

                    });
        } else if (bean.getName().equals(QHHZ)) {
            String[] childName = null;
            if (context != null) {
                // The child names from AppMethod.getChildsName are copied into the list the
                // selection dialog shows.
                childName = AppMethod.getChildsName();
            }
            List<String> dataList = new ArrayList<String>();
            for (int i = 0; i < childName.length; i++) {
                dataList.add(childName[i]);
            }
            final ListSelectDialog choose = new ListSelectDialog(context,
                    R.drawable.icon_warning, "选择孩子", dataList);
            choose.show();

            choose.setListener(new ListSelectDialog.ListenerInterface() {

                @Override
                public void doListSelect(String selectString) {
                    // The key is the user id plus "defaultChild", e.g. "u1defaultChild" for user
                    // "u1". The process then exits, so the new child takes effect on the next
                    // launch.
                    spZyse.edit()
                            .putString(
                                    LoginUser.getUserid() + "defaultChild",
                                    selectString).commit();
                    ZnpcApplication.getInstance().exit();
                    System.exit(0);
                    choose.dismiss();
                }

                @Override
                public void doClose() {
                    choose.dismiss();
                }
            });

        } else if (bean.getName().equals(FQQL)) {
            Intent intent = new Intent();
            // The "cjq" type extra is passed to the group-creation screen.
            intent.setClass(context, com.dortavo.yxx.android.hudong.hh.create.qunzu.CreateTaolunzu_new.class);
            intent.putExtra("type", "cjq");
            context.startActivity(intent);
        } else if (bean.getName().equals(JRQZ)) {
            Intent intent = new Intent();
            intent.setClass(context, ShenqingruqunActivity.class);
            context.startActivity(intent);
        } else if (bean.getName().equals(FTZ)) {
            Intent intent = new Intent(context, FatongzhiActivity_js.class);
            context.startActivity(intent);
        } else if (bean.getName().equals(JHY)) {
            Intent intent = new Intent();
            intent.setClass(context, AddNewFriendsActivity.class);
            context.startActivity(intent);
        } else if (bean.getName().equals(BZZY)) {
            Intent intent = new Intent();
            intent.setClass(context, BzzyActivity.class);
            context.startActivity(intent);
        }
    }

}
