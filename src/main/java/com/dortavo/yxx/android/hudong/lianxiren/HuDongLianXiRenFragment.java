/*
 * Shows a contacts screen with two tabs, an organisation list and a group list, plus a search box
 * whose results open a chat. The fragment is the view side of a presenter contract: onCreateView
 * builds or reuses a HuDongLianXiRenPresenter, starts it and registers it with IMManager, and the
 * presenter sends lists back through showOrgabuzationData, showGroupData and showSearchData. Views
 * are found in initView and wired in initListener, in that order, because the listeners use the
 * fields initView fills. The tab buttons set isLxr, which both onResume and the search filter
 * read. The list clicks pass the path, fileName, type and position arguments on to the next
 * activity.
 */
package com.dortavo.yxx.android.hudong.lianxiren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hudong.hh.v2.HuDongHuihuaFragment_new;
import com.dortavo.yxx.android.utils.SavePath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the View side of HuDongLianXiRenContract; the presenter it holds must also be a
 * MsgReceiveHandler, because onCreateView and onDestroyView cast it to one.
 */
public class HuDongLianXiRenFragment extends BaseFragment implements HuDongLianXiRenContract.View {
    public static final String ARG_POSITION = "position";
    /**
     * Read from the ARG_POSITION argument. When it equals ChatActivity.POS, the title bar is
     * hidden, the root view is inflated again on every onCreateView, and chat intents are started
     * without FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    protected int mPosition;
    private HuDongLianXiRenContract.Presenter mPresenter;
    /**
     * Becomes false after the group tab is clicked; onResume reloads groups only in that state,
     * and filterFriend receives it with every query.
     */
    private boolean isLxr = true;//当前 视图是否为：联系人．（默认值:true）
    /**
     * Filled by initTitle and switched between 联系人 and 群组 by the two tab buttons.
     */
    private TextView titleView;
    /**
     * 联系人、群组列表
     */
    protected ListView lvOrgabuzation, lvGroup;
    /**
     * 入参数据，描述:接收 Activity传过来的 path、fileName、type．
     */
    protected String path = "", fileName = "", type;
    /**
     * 按钮控件: 描述：入口控件：[联系人] 和[群组]
     */
    private Button btnOrgabuzation, btnGroup;
    /**
     * Adapter: 描述：[联系人] [群组]对应listView 的适配器．
     */
    private HuDongLianXiRenOrgabuzationAdapter mOrgabuzationAdapter;
    /**
     * Uses the same adapter class as the contacts list; showGroupData fills it with whatever list
     * the presenter passes.
     */
    private HuDongLianXiRenOrgabuzationAdapter mGroupAdapter;
    /**
     * 容器View: 描述:“联系人”及搜索的布局．
     */
    private LinearLayout layoutOrgabuzation, layoutSearch;
    /**
     * Listview: 描述：　搜索后，显示　“结果集”
     */
    protected ListView mSearchListView;
    /**
     * editText：描述:　标记　用户输入　搜索关键字控件．
     */
    private EditText mSearchEditText;
    /**
     * TitlePopMenu: 描述:标题栏弹出菜单．
     */
    private TitltPopMenu menu;
    /**
     * Button : 描述：　“清除搜索信息”控件．
     */
    private Button mClearSearchButton;
    /**
     * Java: 描述：判断当前视图， 是否已经被创建．
     */
    private boolean isInitView;
    /**
     * Set only after the root view is inflated on the cached path; lazyLoad does nothing until it
     * is true.
     */
    private boolean isPrepared;
    /**
     * Makes lazyLoad run initView and initListener only once for the cached root view, so
     * listeners are not attached twice.
     */
    private boolean mHasLoadedOnce;
    /**
     * 上次输入框触发查询操作时，内容比较．
     */
    private String mTempQuryText = null;
    /**
     * Fragment 的根视图。
     */
    public View mFragmentView;

    /**
     * 描述: 实例化一个 HuDongLianXiRenFragment 对象。
     */
    public static HuDongLianXiRenFragment newInstance(int position) {
        // Only ARG_POSITION is stored, so onCreateView reads null for path, fileName and type,
        // replacing the empty-string defaults of those fields.
        HuDongLianXiRenFragment f = new HuDongLianXiRenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A presenter given earlier through setPresenter, or built by an earlier onCreateView, is
        // kept; a new one is built only when the field is still null.
        if (mPresenter == null) {
            mPresenter = new HuDongLianXiRenPresenter(getActivity(), this, HuDongLianXiRenRepository.getInstance());
        }
        // start() runs on every onCreateView, even when the cached root view is returned
        // unchanged.
        mPresenter.start();
        IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
            path = getArguments().getString("path");
            fileName = getArguments().getString("fileName");
            type = getArguments().getString("type");
            // For ChatActivity.POS the view is never cached: it is inflated fresh, its title bar
            // is hidden, and views and listeners are set up directly instead of through lazyLoad.
            if (mPosition == ChatActivity.POS) {
                mFragmentView = inflater.inflate(R.layout.hudong_lianxiren_new, container, false);
                RelativeLayout layout = (RelativeLayout) mFragmentView.findViewById(R.id.layout_title);
                layout.setVisibility(View.GONE);
                initView();
                initListener();
            } else {
                // Other positions keep the root view across onCreateView calls, so inflation and
                // lazyLoad happen only on the first call.
                if (mFragmentView == null) {
                    mFragmentView = inflater.inflate(R.layout.hudong_lianxiren_new, container, false);
                    isPrepared = true;
                    lazyLoad();
                }
                //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。

                ViewGroup parent = (ViewGroup) mFragmentView.getParent();
                if (parent != null) {
                    parent.removeView(mFragmentView);
                }
            }

        } else {
            // Without arguments, mPosition keeps its current value (0 on a new fragment), and
            // path, fileName and type keep their field values; the cached-view path is used.
            if (mFragmentView == null) {
                mFragmentView = inflater.inflate(R.layout.hudong_lianxiren_new, container, false);
                isPrepared = true;
                lazyLoad();
            }
            //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。

            ViewGroup parent = (ViewGroup) mFragmentView.getParent();
            if (parent != null) {
                parent.removeView(mFragmentView);
            }
        }

        return mFragmentView;
    }

    @Override
    protected void lazyLoad() {
        // Example: the first call after inflation has isPrepared true and mHasLoadedOnce false, so
        // setup runs; any later call returns here.
        if (!isPrepared || mHasLoadedOnce) {
            return;
        }
        initView();
        initListener();
        mHasLoadedOnce = true;
    }

    /**
     * Function:控件初始化．
     * 标题栏、联系人和群组按钮、联系人和群组列表、搜索输入框及搜索结果列表
     */
    private void initView() {
        // Must run before the tab listeners are attached, since they write to titleView.
        initTitle();
        layoutOrgabuzation = (LinearLayout) mFragmentView.findViewById(R.id.layout_orgabuzation);
        //联系人TAB按钮，点击设置高亮，切换显示联系人ListView《点击监听》
        btnOrgabuzation = (Button) mFragmentView.findViewById(R.id.btn_orgabuzation);
        // The contacts tab starts highlighted in R.color.zhuse and the group tab in
        // R.color.text_color, matching the isLxr default of true.
        btnOrgabuzation.setTextColor(ContextCompat.getColor(getActivity(),R.color.zhuse));
        //群组TAB按钮，点击设置高亮，切换显示群组ListView《点击监听》
        btnGroup = (Button) mFragmentView.findViewById(R.id.btn_group);
        btnGroup.setTextColor(ContextCompat.getColor(getActivity(),R.color.text_color));
        layoutSearch = (LinearLayout) mFragmentView.findViewById(R.id.ll_hudong_lianxiren_search);
        // Shown at first because the contacts tab is active; the group tab hides it again.
        layoutSearch.setVisibility(View.VISIBLE);
        //联系人，群组列表
        lvOrgabuzation = (ListView) mFragmentView.findViewById(R.id.lv_hudong_orgabuzation);
        lvGroup = (ListView) mFragmentView.findViewById(R.id.lv_hudong_group);
        //设置联系人数据
        mOrgabuzationAdapter = new HuDongLianXiRenOrgabuzationAdapter(getActivity(), null);
        lvOrgabuzation.setAdapter(mOrgabuzationAdapter);
        //设置群组数据
        mGroupAdapter = new HuDongLianXiRenOrgabuzationAdapter(getActivity(), null);
        lvGroup.setAdapter(mGroupAdapter);
        //搜索结果列表
        mSearchListView = (ListView) mFragmentView.findViewById(R.id.lv_hudong_lianxiren_search);
        // Stays hidden until showListView sees a query go from empty to non-empty.
        mSearchListView.setVisibility(View.GONE);

        mSearchEditText = (EditText) mFragmentView.findViewById(R.id.et_hudong_lianxiren_search);
        mClearSearchButton = (Button) mFragmentView.findViewById(R.id.btn_hudong_lianxiren_search_clear);
        // onResume checks this flag, so it never asks for group data before the lists exist.
        isInitView = true;
    }

    /**
     * 描述:监听事件初始化．
     * 1、联系人- 搜索跳转信息{点击}
     * 2、机构群组{点击}
     * 3、联系人－搜索信息变更{方法}
     * 4、清除搜索结果{方法}
     */
    protected void initListener() {
        //点击“搜索联系人”结果列表．
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search rows are maps. A friendid key opens a one-to-one chat (huihuatype 0) with
                // the friend looked up in IMFriendCache; a qid key opens a group chat (huihuatype
                // 1) with the qun from IMQunAndDiscusCache.
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                // Called before the intent is built, in each of the three list click handlers.
                IMApplication.finishChatActivity();
                Intent intent = new Intent();
                if (map.containsKey("friendid")) {
                    String friendId = map.get("friendid").toString();
                    IM_Friend friend = IMFriendCache.cache.getFriend(friendId);
                    intent.setClass(getActivity(), ChatActivity.class);
                    intent.putExtra("friend", friend);
                    intent.putExtra("huihuatype", 0);
                    intent.putExtra("position", mPosition);
                    intent.putExtra("type", type);
                    intent.putExtra("forwardPath", path);
                    intent.putExtra("fileName", fileName);
                    // Outside ChatActivity.POS, a ChatActivity already in the task is brought to
                    // the front instead of a new one being stacked.
                    if (mPosition != ChatActivity.POS) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                } else if (map.containsKey("qid")) {
                    String qid = map.get("qid").toString();
                    IM_Qun qun = IMQunAndDiscusCache.cache.getQun(qid);
                    intent.setClass(getActivity(), ChatActivity.class);
                    intent.putExtra("huihuatype", 1);
                    intent.putExtra("im_Qun", qun);
                    intent.putExtra("forwardPath", path);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("position", mPosition);
                    intent.putExtra("type", type);
                    if (mPosition != ChatActivity.POS) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                }
                startActivity(intent);
            }
        });
        //联系人ListView点击
        lvOrgabuzation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IMApplication.finishChatActivity();
                Intent intent = new Intent();
                // The contacts list mixes IM_Group entries and IM_Friend entries. An IM_Group
                // opens HuDongLianXiRenChildActivity with the same forwarding extras; an IM_Friend
                // opens a one-to-one chat.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof IM_Group) {//部门
                    intent.setClass(getActivity(), HuDongLianXiRenChildActivity.class);
                    intent.putExtra("IM_Group", (IM_Group) object);
                    intent.putExtra("position", mPosition);
                    intent.putExtra("type", type);
                    intent.putExtra("forwardPath", path);
                    intent.putExtra("fileName", fileName);
                } else if (object instanceof IM_Friend) {
                    intent.setClass(getActivity(), ChatActivity.class);
                    intent.putExtra("friend", (IM_Friend) object);
                    intent.putExtra("huihuatype", 0);
                    intent.putExtra("position", mPosition);
                    intent.putExtra("type", type);
                    intent.putExtra("forwardPath", path);
                    intent.putExtra("fileName", fileName);
                    if (mPosition != ChatActivity.POS) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                }
                startActivity(intent);
            }
        });
        //群组ListView点击
        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IMApplication.finishChatActivity();
                Object object = parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChatActivity.class);
                intent.putExtra("huihuatype", 1);
                // Every row of the group list is cast to IM_Qun and opens a group chat (huihuatype
                // 1).
                intent.putExtra("im_Qun", (IM_Qun) object);
                intent.putExtra("forwardPath", path);
                intent.putExtra("fileName", fileName);
                intent.putExtra("position", mPosition);
                intent.putExtra("type", type);
                if (mPosition != ChatActivity.POS) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                startActivity(intent);
            }
        });
        //联系人按钮
        btnOrgabuzation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to contacts shows the search bar and list again, sets isLxr so later
                // searches and onResume target contacts, and asks the presenter to reload them.
                titleView.setText("联系人");
                layoutSearch.setVisibility(View.VISIBLE);
                layoutOrgabuzation.setVisibility(View.VISIBLE);
                isLxr = true;
                btnOrgabuzation.setTextColor(ContextCompat.getColor(getActivity(),R.color.zhuse));
                btnGroup.setTextColor(ContextCompat.getColor(getActivity(),R.color.text_color));
                mPresenter.loadOrgabuzationData();
            }
        });
        //群组按钮
        btnGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to groups hides the contacts layout and the search bar, and closes the
                // keyboard because the search box is no longer visible.
                titleView.setText("群组");
                layoutSearch.setVisibility(View.GONE);
                layoutOrgabuzation.setVisibility(View.GONE);
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                isLxr = false;
                btnGroup.setTextColor(ContextCompat.getColor(getActivity(),R.color.zhuse));
                btnOrgabuzation.setTextColor(ContextCompat.getColor(getActivity(),R.color.text_color));
                mPresenter.loadGroupData();
            }
        });
        //监听--输入框
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            CharSequence previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each change cancels the pending runnable and posts a new one 500 ms
                // later, so the query runs only after typing pauses. Example: typing "ab" quickly
                // posts twice, but only the second runnable fires, with "ab".
                mSearchEditText.removeCallbacks(mShowListViewRunnable);
                mShowListViewRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Reads the box when the runnable fires, not the text passed to this
                        // callback, so it always works on the latest input.
                        String queryText = mSearchEditText.getText().toString();
                        showListView(queryText);
                        mPresenter.filterFriend(queryText, isLxr);
                    }
                };
                mSearchEditText.postDelayed(mShowListViewRunnable, 500);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //事件－－清除输入框
        mClearSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged. A debounced run follows with an
                // empty query: showListView keeps the list hidden, and filterFriend gets "".
                mSearchEditText.setText("");
                mClearSearchButton.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            }
        });
    }

    /**
     * onTextChanged replaces this with an equivalent runnable on every change, so removeCallbacks
     * always targets the most recently posted one.
     */
    private Runnable mShowListViewRunnable = new Runnable() {
        @Override
        public void run() {
            String queryText = mSearchEditText.getText().toString();
            showListView(queryText);
            mPresenter.filterFriend(queryText, isLxr);
        }
    };

    /**
     * 上次与本次输入框内容都不为空时，不改变列表的显示状态
     *
     * @param queryText
     */
    private void showListView(String queryText) {
        // Visibility changes only when the query switches between empty and non-empty. Example: ""
        // then "a" shows the list and the clear button; "a" then "ab" only records "ab"; "ab" then
        // "" hides both.
        if (!TextUtils.isEmpty(mTempQuryText) && !TextUtils.isEmpty(queryText)) {
            mTempQuryText = queryText;
            return;
        }
        mTempQuryText = queryText;
        if (queryText.length() > 0) {
            mClearSearchButton.setVisibility(View.VISIBLE);
            mSearchListView.setVisibility(View.VISIBLE);
        } else {
            mClearSearchButton.setVisibility(View.GONE);
            mSearchListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the addMsgHandler of onCreateView, which adds it again when the view comes back.
        IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
        super.onDestroyView();
    }

    /**
     * 描述:当前显示群组且控件已初始化时，重新加载群组数据。
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the group tab is refreshed on resume; the contacts list keeps its data.
        if (!isLxr && isInitView && mPresenter != null) {
            mPresenter.loadGroupData();
        }
    }

    // ------------------------------ mvp 实现--------------------------------//
    @Override
    public void setPresenter(HuDongLianXiRenContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showToastMsg(String msg) {

    }

    @Override
    public void showOrgabuzationData(List group) {
        // Null until initView runs, so data that arrives earlier is dropped.
        if (mOrgabuzationAdapter != null) {
            mOrgabuzationAdapter.setData(group);
        }
    }

    @Override
    public void showGroupData(List group) {
        if (mGroupAdapter != null) {
            mGroupAdapter.setData(group);
        }
    }

    @Override
    public void showSearchData(List<Map<String, Object>> list) {
        // A new adapter is built for every result, so the search list shows exactly the latest
        // list the presenter sent.
        HuDongLianXiRenOrgabuzationAdapter searchAdapter = new HuDongLianXiRenOrgabuzationAdapter(getActivity(), list);
        mSearchListView.setAdapter(searchAdapter);
    }

    /**
     * 加载页面title控件
     * 右上角功能菜单按钮．
     */
    public void initTitle() {
        titleView = (TextView) mFragmentView.findViewById(R.id.edTitleText);
        // Starts as 联系人 to match the default contacts tab.
        titleView.setText("联系人");
        Button btKm = (Button) mFragmentView.findViewById(R.id.btKm);
        btKm.setVisibility(View.GONE);
        ImageButton btchoose = (ImageButton) mFragmentView.findViewById(R.id.btchoose);
        btchoose.setOnClickListener(new View.OnClickListener() {
            AdapterView.OnItemClickListener chooseClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Menu item clicks are passed to HuDongHuihuaFragment_new.menuSettingListener,
                    // then the popup is dismissed.
                    TitleMenuBean tmb = (TitleMenuBean) parent.getItemAtPosition(position);
                    HuDongHuihuaFragment_new.menuSettingListener(tmb, getActivity());
                    if (menu != null) {
                        menu.window.dismiss();
                    }
                }
            };

            @Override
            public void onClick(View v) {
                final List<TitleMenuBean> datas = new ArrayList<>();
                // The menu items are rebuilt on every click from
                // HuDongHuihuaFragment_new.menuSettingList.
                HuDongHuihuaFragment_new.menuSettingList(datas);
                int popwidth = SavePath.getWidthandHeight(getActivity())[0];
                //新建的窗口宽度
                popwidth = (int) (popwidth * 0.5);
                // Keeps the latest popup so the item listener can dismiss its window.
                menu = new TitltPopMenu(v, getActivity(), datas, chooseClickListener, popwidth);
            }
        });
    }

}
