/*
 * Shows a swipeable subscription guide, reusing InitAppActivity's paging. One page is inflated per
 * drawable in pics, and each page's "立即订阅" button closes the activity. The pages feed an
 * InitAppAdapter on the ViewPager, and this activity receives the page-change callbacks.
 */
package com.dortavo.yxx.android.setting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.login.InitAppActivity;
import com.dortavo.yxx.android.login.InitAppAdapter;

import java.util.ArrayList;

public class ShowOrderImgActivity extends InitAppActivity {
    private ViewPager vp;
    private InitAppAdapter vpAdapter;
    private ArrayList<View> views;
    /**
     * Page order follows this array: one, three, then two.
     */
    private static final int[] pics = { R.drawable.dy_yd_one,
            R.drawable.dy_yd_three, R.drawable.dy_yd_two };

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    protected void initView() {
        super.initView();

        views = new ArrayList<View>();

        // 初始化引导图片列表
        super.setPics(pics);
        for (int i = 0; i < pics.length; i++) {
            View f = LayoutInflater.from(this).inflate(R.layout.init_yxx_03, null);
            ImageView iv2 = (ImageView) f.findViewById(R.id.iv_init_yxx);
            Bitmap b = super.readBitmap(this, pics[i]);
            iv2.setImageBitmap(b);
            Button button = (Button) f.findViewById(R.id.btn_init_yxx);
            button.setPadding(50, 20, 50, 20);
            button.setText("立即订阅");
            button.setTextSize(17);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishing returns to whichever screen opened the guide.
                    finish();

                }
            });
            views.add(f);
        }

        // 初始化Adapter
        vp = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new InitAppAdapter(views);
        vp.setAdapter(vpAdapter);
        // 绑定回调
        vp.setOnPageChangeListener(this);
    }

}
