/*
 * Adjusts the inherited settings screen. When isShowBookingOrder runs, it hides btnBooking,
 * llWdddd, v1 and v2, then shows the invite-code row and links it to SettingYaoQingMa.
 */
package com.albetra.fzjyb_android.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.albetra.fzjyb_android.R;
import com.dortavo.yxx.android.setting.SettingActivity;

import eb.android.ProgressExecutor;

public class FzSettingActivity extends SettingActivity {

    private LinearLayout llYqm;

    /**
     * Declared final, so subclasses cannot change which rows are hidden.
     */
    @Override
    protected final void isShowBookingOrder() {
        super.isShowBookingOrder();
        btnBooking.setVisibility(View.GONE);
        llWdddd.setVisibility(View.GONE);
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        llYqm = (LinearLayout) findViewById(R.id.layout_setting_yqm);
        llYqm.setVisibility(View.VISIBLE);
        // 邀请码
        llYqm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // execute does no work and returns null, so SettingYaoQingMa opens in doResult
                // right after the executor's background step. An exception there is only printed,
                // and nothing opens.
                new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading) {

                    @Override
                    public Void execute() throws Exception {
                        return null;
                    }

                    @Override
                    public void doException(Exception ex) {
                        ex.printStackTrace();
                    }

                    @Override
                    public void doResult(Void t) {
                        Intent i = new Intent(FzSettingActivity.this, SettingYaoQingMa.class);
                        i.putExtra("fromGRZX", "");
                        startActivity(i);
                    }
                }.start();

            }

        });
    }

}
