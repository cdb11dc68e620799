/*
 * Builds the home screen shown before login: a looping image carousel with dot indicators, and a
 * grid of feature tiles. Every carousel image and every tile opens FzLogin when tapped.
 * onCreateView inflates the layout only once, and lazyLoad fills it on the first visible load by
 * calling initView. initView reads every row of the local index_db table into ad, function and
 * notice lists, and turns the ads (or one default image when there are none) into infos before it
 * sets up the pager and the grid. The pager reports a fixed 100 pages and maps each one to a real
 * image by modulo, jumping back from either end so swiping seems endless.
 */
package com.albetra.fzjyb_android.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.albetra.fzjyb_android.R;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.db.DBHelperIndex;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.dortavo.yxx.android.view.banner.ADInfo;
import com.dortavo.yxx.func.model.Yxx_index;

import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class FzUnLogin extends BaseFragment{
    /**
     * Current page in the fake 0..99 range. onPageSelected and the timer task update it, so the
     * timer continues from whatever page the user last chose.
     */
    private int mBannerPosition = 0;
    /**
     * Number of pages the pager reports. Real images repeat across it, so bannerCount must not be
     * zero when any page is built or the modulo in instantiateItem and setIndicator divides by
     * zero.
     */
    private final int FAKE_BANNER_SIZE = 100;

    /**
     * 未开启定时跳转, 图片下标指示数量
     */
    private int bannerCount = 0;
    /**
     * The first bannerCount dots of allIndicator. setIndicator indexes it with position %
     * bannerCount, so its length must equal bannerCount.
     */
    private ImageView[] mIndicator;
    private ViewPager mViewPager;
    private DBHelperIndex dbHelper;
    private String userId;
    private GridView gridview;
    private FuncsAdapter funcsAdapter;
    /**
     * All ten dot views in the layout. Only the first infos.size() are shown, so more than ten
     * carousel entries would run past this array in initLunBoImg.
     */
    private ImageView[] allIndicator;
    /**
     * Set while a finger is down or moving on the pager. The timer task skips its step while this
     * is true, so it does not fight a manual swipe.
     */
    private boolean mIsUserTouched = false;
    private SwipeRefreshLayout srlRefresh;

    private BannerAdapter bannerAdapter;


    @Override
    protected void onVisible() {
        // Gives a fragment that became visible after onCreateView a second chance to run the first
        // load. lazyLoad repeats this check together with the other two flags.
        if(!mHasLoadedOnce){
            lazyLoad();
        }
        super.onVisible();
    }

    @Override
    protected void lazyLoad() {
        // The load needs all three conditions. isPrepared guarantees mFragmentView exists, and
        // mHasLoadedOnce makes initView run only once, which matters because getLocalData appends
        // to infos without clearing it.
        if(isPrepared&&isVisible&&!mHasLoadedOnce){
            //这里进行数据的第一次加载
            initView();
            mHasLoadedOnce = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Kept across view recreation, so the inflated layout and everything initView attached to it
     * are reused rather than rebuilt.
     */
    private View mFragmentView;
    /**
     * Set once the layout is inflated. lazyLoad will not touch views before this.
     */
    private boolean isPrepared;
    /**
     * Set after initView has run once. Later calls to onVisible and lazyLoad then do nothing.
     */
    private boolean mHasLoadedOnce;

    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (!mIsUserTouched) {
                //计算出下一次要显示的图片的id
                mBannerPosition = (mBannerPosition + 1) % FAKE_BANNER_SIZE;
                // Pager calls must run on the UI thread, while a TimerTask runs on the timer's own
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the last fake page the pager jumps without animation to page
                        // bannerCount - 1. With bannerCount 3 that is page 2.
                        if (mBannerPosition == (FAKE_BANNER_SIZE - 1)) {
                            mViewPager.setCurrentItem(bannerCount - 1, false);
                        } else {
                            mViewPager.setCurrentItem(mBannerPosition);
                        }
                    }
                });
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only the first time. Later calls return the same view tree, which
        // keeps the carousel and grid state.
        if(mFragmentView==null){
            mFragmentView= inflater.inflate(R.layout.unlogin, container, false);
            isPrepared=true;
        }
        // A reused view may still be attached to the container of an earlier onCreateView. It is
        // detached first because a view can only have one parent, and adding it again would
        // otherwise throw.
        ViewGroup p = (ViewGroup) mFragmentView.getParent();
        if(p != null) {
            p.removeView(mFragmentView);
        }
        // Loads right away when the fragment is already visible; otherwise onVisible triggers the
        // load later.
        lazyLoad();
        return mFragmentView;
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @SuppressWarnings("deprecation")
    private void initView() {
        initTitle();
        allIndicator = new ImageView[]{
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator1),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator2),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator3),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator4),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator5),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator6),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator7),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator8),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator9),
                (ImageView) mFragmentView.findViewById(R.id.dot_indicator10)
        };

        //ViewPager动态加载图片，加载图片下标

        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.ll_main_img_view_pager);
        // Only tracks the touch state. Returning false leaves the event to the pager, so swiping
        // still works.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mIsUserTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mIsUserTouched = false;
                        break;
                }
                return false;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                mBannerPosition = position;
                // The position is still in the fake range here; setIndicator reduces it to a real
                // index.
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });





        srlRefresh = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.srl_maintab_refresh_tz);
        // userId stays null when nobody is logged in; only the branch below fills it.
        if (LoginUser.user != null) {
            userId = LoginUser.user.getUserid();
        }

        // Must run before initLunBoImg, which sizes the dots and the pager from the infos list
        // filled here.
        getLocalData();
        initLunBoImg();
        gridview = (GridView) mFragmentView.findViewById(R.id.gv_main_tab_tz);
        // Replaces the function list that getLocalData just built from the database. The grid
        // shows only the two fixed entries added below.
        funcs=new ArrayList<Yxx_index>();
        Yxx_index y = new Yxx_index();
        y.setId("");
        y.setIcon("");
        y.setIconPath("");
        y.setTitle("学业");
        y.setAct("");
        y.setUrl("");
        y.setUserId("");
        // ty 0 sends both tiles down the fixed-icon branch of FuncsAdapter.getView.
        y.setTy((short)0);
        funcs.add(y);
        Yxx_index x = new Yxx_index();
        x.setId("");
        x.setIcon("");
        x.setIconPath("");
        x.setTitle("错题本");
        x.setAct("");
        x.setUrl("");
        x.setUserId("");
        x.setTy((short)0);
        funcs.add(x);

        funcsAdapter=new FuncsAdapter(funcs,getActivity());
        gridview.setAdapter(funcsAdapter);
        // Every tile leads to the login screen, whatever its position.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), FzLogin.class);
                startActivity(intent);

            }
        });

    }

    private void initLunBoImg(){
        // Each of the 100 fake pages maps to a real entry by position % bannerCount. infos
        // always has at least one entry, because getLocalData falls back to imageUrls when there
        // are no ads.
        bannerCount = infos.size();
        // Hides all ten dots first, so only the dots for real images show afterwards.
        for(int i=0;i<10;i++){
            allIndicator[i].setVisibility(View.GONE);
        }
        mIndicator = new ImageView[infos.size()];
        for(int i=0;i< infos.size();i++){
            mIndicator[i] = allIndicator[i];
            allIndicator[i].setVisibility(View.VISIBLE);
        }
        // Setting the adapter triggers finishUpdate, which moves the pager from page 0 to page
        // bannerCount before the user sees it.
        bannerAdapter = new BannerAdapter(getActivity());
        mViewPager.setAdapter(bannerAdapter);
    }
    private void initTitle() {
        TextView userName = (TextView) mFragmentView.findViewById(R.id.edTitleText);
        // With no logged-in user the title keeps its text from the layout.
        if (LoginUser.user != null) {
            userName.setText(LoginUser.user.getUserName());
        }
    }
    //应用功能列表
    private List<Yxx_index> funcs = new ArrayList<Yxx_index>();
    //轮播图
    private List<Yxx_index> ads = new ArrayList<Yxx_index>();
    //轮播图下方公告
    private List<Yxx_index> notices = new ArrayList<Yxx_index>();
    private List<ImageView> views = new ArrayList<ImageView>();
    @SuppressWarnings("deprecation")
    private void getLocalData(){
        // Clears the three lists before a fresh read. infos is not cleared here, so each call adds
        // more entries to it.
        funcs.clear();
        ads.clear();
        notices.clear();
        String sql = "select * from index_db";
        dbHelper = new DBHelperIndex(getActivity());
        Cursor c = dbHelper.rawQuery(sql);
        // Reads every row of index_db. Column indexes are looked up by name each time, so this
        // loop does not depend on the column order of the table.
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex("id"));
            String icon = c.getString(c.getColumnIndex("icon"));
            String iconPath = c.getString(c.getColumnIndex("icondb"));
            String title = c.getString(c.getColumnIndex("title"));
            String act = c.getString(c.getColumnIndex("act"));
            String url = c.getString(c.getColumnIndex("url"));
            // This local userId hides the field of the same name; the field is left unchanged.
            String userId = c.getString(c.getColumnIndex("userid"));
            int version = c.getInt(c.getColumnIndex("version"));
            short pxh = c.getShort(c.getColumnIndex("pxh"));
            short ty = c.getShort(c.getColumnIndex("ty"));
            short zt = c.getShort(c.getColumnIndex("zt"));
            Yxx_index temp = new Yxx_index();
            temp.setId(id);
            temp.setIcon(icon);
            temp.setIconPath(iconPath);
            temp.setTitle(title);
            temp.setAct(act);
            temp.setUrl(url);
            temp.setUserId(userId);
            temp.setVersion(version);
            temp.setPxh(pxh);
            temp.setTy(ty);
            temp.setZt(zt);
            // ty sorts rows: 1 goes to the carousel, 2 to the function list and 3 to the notices.
            // Rows with any other ty are dropped.
            switch (ty) {
                case 1:
                    ads.add(temp);
                    break;

                case 2:
                    funcs.add(temp);
                    break;

                case 3:
                    notices.add(temp);
                    break;

                default:
                    break;
            }
        }
        c.close();
        // Each ad becomes one carousel entry, in database row order.
        if(!ads.isEmpty	()){
            for(int i=0;i<ads.size();i++){
                ADInfo info = new ADInfo();
                info.setIconUrl(ads.get(i).getIcon());
                info.setContent(ads.get(i).getTitle());
                info.setAct(ads.get(i).getAct());
                info.setUrl(ads.get(i).getUrl());
                infos.add(info);

            }
        }else{
            // With no ads, the carousel shows the default images, so infos never ends up empty.
            for(int i=0;i< imageUrls.length;i++){
                ADInfo info = new ADInfo();
                info.setIconUrl(imageUrls[i]);
                info.setContent("图片-->" + i );
                info.setAct("");
                info.setUrl("");
                infos.add(info);
            }
        }

    }
    private String[] imageUrls ={
            com.albetra.fzjyb_android.main.utils.MyUtils.getURL() + "public/img/cjfx.png"}; // 默认轮播图取自设置文件 html.url 的站点
    /**
     * Carousel entries that the pager and dots read. Its size becomes bannerCount.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    public class BannerAdapter extends PagerAdapter{

        private Context context;

        public BannerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a fake page to a real entry. With bannerCount 3, page 7 shows infos[1].
            int index=position % bannerCount;
            SimpleDraweeView imageView = ViewFactory.getSimgpleImageView(
                    getActivity(), infos.get(index).getIconUrl());
            // Each page gets a new image view whose tap opens the login screen.
            imageView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), FzLogin.class);
                    startActivity(intent);

                }

            });
            // Pages are added to and removed from the container directly. isViewFromObject then
            // matches them because the returned object is the view itself.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A fixed 100 pages, whatever the number of real images.
            return FAKE_BANNER_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * This keeps the pager away from both ends of the fake range. Page 0 jumps to page
         * bannerCount, which shows the same image, so the user can still swipe left. The
         * last page jumps to an early page that shows the same image.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            int position = mViewPager.getCurrentItem();
            if (position == 0) {
                position = bannerCount;
                mViewPager.setCurrentItem(position, false);
            } else if (position == FAKE_BANNER_SIZE - 1) {
                // Worked example: with bannerCount 3, page 99 shows 99 % 3 = 0, and 0 + 3 = 3 also
                // shows index 0.
                position = (FAKE_BANNER_SIZE - 1) % bannerCount + bannerCount;
                mViewPager.setCurrentItem(position, false);
            }
        }
    }

    /**
     * 设置圆点指示图标组
     *
     * @param selectedPos
     */
    private void setIndicator(int selectedPos) {
        // Reduces the fake position to a real dot. With bannerCount 3, page 7 lights dot 1.
        selectedPos = selectedPos % bannerCount;
        // Every dot is reset first, so exactly one dot appears focused afterwards.
        for (ImageView dot : mIndicator) {
            dot.setImageResource(R.drawable.dot_normal);
        }
        mIndicator[selectedPos].setImageResource(R.drawable.dot_focused);
    }
    class FuncsAdapter extends BaseAdapter {
        private List<Yxx_index> datas;
        private LayoutInflater inflater;
        public FuncsAdapter(List<Yxx_index> dats,Context context){
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            if (dats != null) {
                datas = dats;
            }
            else {
                datas = new ArrayList<Yxx_index>();
            }
            inflater=LayoutInflater.from(context);
        }
        public void refreshData(List<Yxx_index> datas) {
            // Holds the given list itself, so later changes to that list show up on the next
            // redraw.
            this.datas = datas;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered, and caches its two child views
            // in the tag so recycled rows skip findViewById.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.main_tab_main_item,
                        null);
                holder.ivFuncPic = (SimpleDraweeView) convertView.findViewById(R.id.img_main_tab_mk_pic);
                holder.tvFuncName = (TextView) convertView.findViewById(R.id.tv_main_tab_mk_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            Yxx_index func = datas.get(position);
            // ty 0 marks the fixed tiles built in initView. They always get the jqqd picture and
            // their title as it is.
            if(func.getTy()==0){
                String funcName = func.getTitle();
                holder.tvFuncName.setText(funcName);
                Bitmap b=BitmapFactory.decodeResource(getResources(),R.drawable.jqqd);
                holder.ivFuncPic.setImageBitmap(b);
            }else{
                String funcName = func.getTitle();
                String funcPic = func.getIconPath();
                // 无本地图片时，按是否有网络图标选择默认图
                if(funcPic == null || "".equals(funcPic)){
                    if(func.getIcon()==null||func.getIcon().isEmpty()){
                        Bitmap bp=BitmapFactory.decodeResource(getResources(),R.drawable.app_logo);
                        holder.ivFuncPic.setImageBitmap(bp);
                    }else{
                        ImageLoader.loadDrawable(holder.ivFuncPic,R.drawable.jqqd);

                    }
                }else{
                    Bitmap bitmap = BitmapFactory.decodeFile(funcPic);
                    holder.ivFuncPic.setImageBitmap(bitmap);
                }
                // Rows with an empty or null title show "课程" instead.
                if(funcName == null || "".equals(funcName)){
                    funcName = "课程";
                }
                holder.tvFuncName.setText(funcName);

            }

            return convertView;
        }
        class ViewHolder {
            SimpleDraweeView ivFuncPic;
            TextView tvFuncName;
        }

    }
}
