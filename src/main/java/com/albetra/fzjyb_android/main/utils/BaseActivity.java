/*
 * Abstract base activity that shows a fixed content layout under a custom title bar. The title bar
 * gets a fixed title text, its OK button is hidden, and its back button finishes the activity.
 */
package com.albetra.fzjyb_android.main.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.albetra.fzjyb_android.R;

public abstract class BaseActivity extends Activity {
    private TextView tvTitle;
    private Button btnBack;
    private Button btnOk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, because Android rejects
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.setting_layout);
        // The custom title layout can only be installed after the content view exists, so this
        // call has to stay after setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);

        initView();
        // This call must follow initView, because initData dereferences the views that initView
        // looks up.
        initData();
    }

    private void initView(){
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        btnBack = (Button) findViewById(R.id.ib_top_back);
        btnOk = (Button) findViewById(R.id.btn_top_ok);
    }

    private void initData(){
        tvTitle.setText("设置");
        btnOk.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
