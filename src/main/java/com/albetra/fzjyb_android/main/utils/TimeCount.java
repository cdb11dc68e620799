/*
 * Countdown timer that locks a button while it runs. Each tick disables the button, recolors it
 * and shows the remaining whole seconds. On finish it restores the label, re-enables the button
 * and shows a long toast message.
 */
package com.albetra.fzjyb_android.main.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;

public class TimeCount extends CountDownTimer {
    private Button btn;
    private Context ctx;

    //构造器
    public TimeCount(Context ctx, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.ctx = ctx;
        this.btn = btn;
    }

    @Override
    public void onFinish() {
        btn.setText("获取验证码");
        btn.setClickable(true);

        Toast.makeText(ctx, "长时间没收到短信，有可能被360手机助手拦截",
                Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        btn.setBackgroundColor(ctx.getResources().getColor(R.color.login_bg));
        btn.setTextColor(ctx.getResources().getColor(R.color.bl));
        // Integer division truncates, so 4,999 ms remaining displays as 4s.
        btn.setText("倒计时" + millisUntilFinished / 1000 + "s");
    }
}
