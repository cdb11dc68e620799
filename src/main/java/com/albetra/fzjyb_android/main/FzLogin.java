/*
 * Customizes the inherited login screen for one fixed region. initViewData wires the register and
 * forgot-password entries, then takes the first default region and writes it into AppParam
 * together with the application URL and IM app id. A configured URL or IM app id is kept only when
 * it equals the region's own value; otherwise the region's URL is used and the IM app id is
 * cleared. startMyActivity here only records the login state, and getLoginLayouts picks which of
 * two views is shown from the constant IS_DY.
 */
package com.albetra.fzjyb_android.main;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetra.fzjyb_android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.RegisterQyCache;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class FzLogin extends MyLoginActivity {

    private Button btnRegister;
    private TextView tvWjmm;

    /**
     * Fixed to false, so getLoginLayouts always hides r1_login and shows iv_gg.
     */
    private static final boolean IS_DY = false;

    @Override
    protected void startMyActivity(Class cls) {
        // The cls argument is ignored, and no activity is started here.
        ZnpcApplication.setLogin(true);// 标识当前为登录状态，在info界面需要动态发出通知更新画面
    }

    @Override
    public void fzjyBack() {
        Button btnBack = (Button) findViewById(R.id.loginback);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void getLoginLayouts() {
        super.getLoginLayouts();
        RelativeLayout rlLogin = (RelativeLayout) findViewById(R.id.r1_login);
        ImageView ivGg = (ImageView) findViewById(R.id.iv_gg);
        if (IS_DY) {
            rlLogin.setVisibility(View.VISIBLE);
            ivGg.setVisibility(View.GONE);
        } else {
            rlLogin.setVisibility(View.GONE);
            ivGg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLoginLayout() {
        return R.layout.login;
    }

    @Override
    protected void initViewData() {
        ZnpcApplication.getInstance().addActivity(FzLogin.this);
        btnRegister = (Button) findViewById(R.id.btReg);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(FzLogin.this, RegisterActivity.class);
                FzLogin.this.startActivity(it);
            }
        });

        // tvZhmm is inherited. When it exists it is underlined and linked to FindPwdActivity, then
        // hidden, so the link is set up but not shown.
        tvZhmm = (TextView) findViewById(R.id.tv_zhmm);
        if (tvZhmm != null) {
            tvZhmm.getPaint().setFlags(tvZhmm.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvZhmm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent it = new Intent(FzLogin.this, FindPwdActivity.class);
                    FzLogin.this.startActivity(it);
                }
            });
            tvZhmm.setVisibility(View.GONE);

        }
        // get(0) needs at least one default region; an empty list throws
        // IndexOutOfBoundsException.
        TRegister_qy fzQy = RegisterQyCache.cache.getDefaultQys().get(0); // 区域地址与 IM 应用号取自设置文件 server.properties
        String fzurl = fzQy.getQyurl();
        String fzImAppID = fzQy.getImAppID();
        tRegister_qy = fzQy;
        String url = ParamProviderFactory.getParamProvider().getAppURL();
        String imAppID = ParamProviderFactory.getParamProvider().getImAppID();
        AppParam appParam = AppParam.getInstance();
        if (appParam != null) {
            appParam.getInstance().setQy("福州");
            // For example, a configured URL equal to fzurl is kept, while an empty or different
            // one is replaced by fzurl, so the saved URL always equals the region's URL.
            if (!Utils.isEmpty(url) && TextUtils.equals(url, fzurl)) {
                appParam.getInstance().setSpecAppUrl(url);
            } else {
                appParam.getInstance().setSpecAppUrl(fzurl);
            }
            // The IM app id goes through the same test, but a mismatch saves an empty id instead
            // of the region's id.
            if (!Utils.isEmpty(imAppID) && TextUtils.equals(imAppID, fzImAppID)) {
                appParam.getInstance().setSpecImAppID(imAppID);
            } else {
                appParam.getInstance().setSpecImAppID("");
            }
            // A failed save, like a missing AppParam instance, only shows a toast, and the method
            // returns normally.
            try {
                appParam.getInstance().save();
            } catch (Exception e) {
                DialogUtils.showShortToast(FzLogin.this, "区域保存失败");
            }
        } else {
            DialogUtils.showShortToast(FzLogin.this, "区域保存失败");
        }
    }

    /**
     * Builds two regions, 福州 then 测试, with order numbers "1" and "2", each with its own URL and IM
     * app id.
     */
    protected List<TRegister_qy> getDefaultQyss() {
        List<TRegister_qy> qyss = new ArrayList<TRegister_qy>();
        TRegister_qy qy3 = new TRegister_qy();
        qy3.setQymc("福州");
        qy3.setQyurl("http://region.example/fz");
        qy3.setPxh("1");
        qy3.setImAppID("YOUR_IM_APP_ID_FZ");
        qyss.add(qy3);

        TRegister_qy qy5 = new TRegister_qy();
        qy5.setQymc("测试");
        qy5.setQyurl("http://region.example/test");
        qy5.setPxh("2");
        qy5.setImAppID("YOUR_IM_APP_ID_TEST");
        qyss.add(qy5);

        return qyss;
    }

    @Override
    public void onBackPressed() {
        // finish is called after the inherited back handling, whatever that handling did.
        super.onBackPressed();
        finish();
    }
}
