/*
 * Shows a dialog with a title, a message and two actions. showDialog keeps its arguments in static
 * fields, then builds the dialog and binds the views, so the listeners read whatever the latest
 * call stored. Cancel only dismisses. Confirm passes the stored url and zsdh to
 * PayDialogUtils.gotoH5 with true, then dismisses.
 */
package com.dortavo.yxx.android.dingyuedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

public class GouMaiTiShiOneButton {

    private static TextView tvTitle;
    private static TextView tvMsg;
    private static TextView tvCancle;
    private static TextView tvOk;

    private static Context context;
    private static Dialog dlg;
    private static String title;
    private static String message;
    private static String zsdh;
    private static String tfbUrl;
    private static String zsdMc;

    public static void showDialog(Context ct, String tt, String msg, String zsdhm, String mc, String url) {
        context = ct;
        title = tt;
        message = msg;
        zsdh = zsdhm;
        tfbUrl =url;
        zsdMc = mc;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dlg = builder.create();
        dlg.show();
        // The layout is set after show so it replaces the AlertDialog's default content; taps
        // outside the dialog do not close it.
        View v = View.inflate(context, R.layout.pay_toast_one_button, null);
        dlg.setContentView(v);
        dlg.setCanceledOnTouchOutside(false);
        initView(v);
        initListener();
        initData();
    }

    private static void initView(View v) {
        tvTitle = (TextView) v.findViewById(R.id.tv_pay_toast_one_button_title);
        tvMsg = (TextView) v.findViewById(R.id.tv_pay_toast_one_button_msg);
        tvCancle = (TextView) v.findViewById(R.id.tv_pay_cancle_dialog);
        tvOk = (TextView) v.findViewById(R.id.tv_pay_dialog);
    }

    private static void initListener() {
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The static fields are read at click time, so a newer showDialog call changes
            	// what this dialog opens.
            	PayDialogUtils.gotoH5(context, tfbUrl, zsdh, true);
                dlg.dismiss();
            }
        });

    }

    private static void initData() {
        tvTitle.setText(title);
        tvMsg.setText(message);
    }
}
