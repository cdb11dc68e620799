/*
 * Routes a home-tab entry to a screen. getIntent maps an action string and the logged-in user's
 * role to an activity and starts it. onVisible checks the invite code and then schedules the
 * watermark. The three web actions all open HtmlMainActivity with the page address, the user's
 * token, the title and the user id; they differ only in how the address is built: signed on the
 * spot, passed unchanged, or signed off the UI thread through ProgressExecutor. An action string
 * that matches none of the branches starts nothing.
 */
package com.albetra.fzjyb_android.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.albetra.fzjyb_android.R;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivity;
import com.dortavo.yxx.android.main.HtmlMainActivity;
import com.dortavo.yxx.android.main.MainTabFrament;
import com.dortavo.yxx.android.ts.v2.TsTabActivity_3;
import com.dortavo.yxx.android.xy.xy.JyjXueyeActivity;
import com.dortavo.yxx.android.xy.xy.XyTabActivity;
import com.dortavo.yxx.android.xy.xy.v2.XueyeActivity;
import com.dortavo.yxx.android.zuoye.ZuoyeListActivity;
import com.dortavo.yxx.android.zuoye.ZuoyeListActivity_Xuesheng;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

public class FZMainTabFrament extends MainTabFrament {

    /**
     * Any message that reaches this handler redraws the watermark; the message content is ignored,
     * and onVisible is the only sender in this class.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 给页面添加水印
            showShuiYin();
        }

    };

    @Override
    protected void getIntent(String act, String url, String title) {
        Intent intent = new Intent();
        // Teachers, students or parents, and users for whom isJyjUser is true each get their own
        // evaluation screen; any other role falls back to XueyeActivity, so this branch always
        // starts an activity.
        if ("myapp-xy".equals(act)) {// 学业评价
            if (LoginUser.isTeacher()) {
                intent.setClass(getActivity(), XyTabActivity.class);
            } else if (LoginUser.isStudent() || LoginUser.isParent()) {
                intent.setClass(getActivity(), XueyeActivity.class);
            } else if (LoginUser.isJyjUser()) {
                intent.setClass(getActivity(), JyjXueyeActivity.class);
            } else {
                intent.setClass(getActivity(), XueyeActivity.class);
            }
            startActivity(intent);
        } else if ("myapp-zy".equals(act)) {// 作业命题
            // Unlike the branch above, roles other than teacher, student or parent get a toast,
            // and the early return skips startActivity.
            if (LoginUser.isTeacher()) {
                intent.setClass(getActivity(), ZuoyeListActivity.class);
            } else if (LoginUser.isStudent() || LoginUser.isParent()) {
                intent.setClass(getActivity(), ZuoyeListActivity_Xuesheng.class);
            } else {
                DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
                return;
            }
            startActivity(intent);
        } else if ("myapp-ctb".equals(act)) {// 错题本
            intent.setClass(getActivity(), CtbTabNewActivity.class);
            startActivity(intent);
        } else if ("myapp-ts".equals(act)) {// 同步
            intent.setClass(getActivity(), TsTabActivity_3.class);
            startActivity(intent);
        } else if ("h5".equals(act)) {
            // A null or empty url only shows a toast. genSsoUrl rewrites the address on the
            // calling thread before the launch, and title + "" turns a null title into the text
            // "null".
            if (url != null && !url.isEmpty()) {
                String url1 = LoginUser.genSsoUrl(url);
                intent.setClass(getActivity(), HtmlMainActivity.class);
                intent.putExtra("url", url1);
                String token = LoginUser.user.getUser().getToken();
                intent.putExtra("token", token);
                intent.putExtra("title", title + "");
                intent.putExtra("userId", LoginUser.user.getUserid());
                startActivity(intent);
            } else {
                DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
            }
        } else if ("web".equals(act)) {
            if (url != null && !url.isEmpty()) {
                intent.setClass(getActivity(), HtmlMainActivity.class);
                // Carries the same extras as the h5 branch, but the url is passed unchanged and
                // isNoTitle is set to true.
                intent.putExtra("isNoTitle", true);
                intent.putExtra("url", url);
                String token = LoginUser.user.getUser().getToken();
                intent.putExtra("token", token);
                intent.putExtra("title", title + "");
                intent.putExtra("userId", LoginUser.user.getUserid());
                startActivity(intent);
            } else {
                DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
            }
        } else if ("h5-sso".equals(act)) {
            if (url != null && !url.isEmpty()) {
                final String url1 = url;
                // The signed address is fetched in execute, and doResult then fills the captured
                // intent, so the page opens only after that call returns; an empty result shows a
                // toast instead of opening the page.
                new ProgressExecutor<String>(getActivity(), R.drawable.progress_bar_loading) {

                    @Override
                    public String execute() throws Exception {
                        return ClientFactory.genSsoUrl(url1, null, null);
                    }

                    @Override
                    public void doResult(String url) {
                        intent.setClass(getActivity(), HtmlMainActivity.class);
                        intent.putExtra("url", url);
                        String token = LoginUser.user.getUser().getToken();
                        intent.putExtra("token", token);
                        intent.putExtra("title", title + "");
                        intent.putExtra("userId", LoginUser.user.getUserid());
                        if (url.isEmpty()) {
                            DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
                        } else {
                            startActivity(intent);
                        }
                    }
                }.start();
            } else {
                DialogUtils.showShortToast(getActivity(), "没有可以打开的相关页面");
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // 检查邀请码
        YaoQingMaUtils.checkYaoQingMa(getActivity());

        // The watermark is drawn by myHandler 100 ms after the tab becomes visible, not inside
        // this call.
        myHandler.sendMessageDelayed(new Message(), 100);

    }

}
