/*
 * Screen for exporting wrong questions ("导出错题") over a date range: it fills a start and an end
 * date label, lets the user change them through a TimeSelector shown in two picker panels, and
 * hands the range to a presenter. The handler field carries picks back from the selector: message
 * code 1 updates the start label and code 2 updates the end label. The export button checks the
 * range and calls presenter.upload, which later calls uploadFileToEmail with the download link to
 * open an email chooser. setPresenter runs last in onCreate, so the presenter field is null until
 * then.
 */
package com.dortavo.yxx.android.ctb.daochuv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.daochuv2.time.TimeSelector;
import com.dortavo.yxx.android.utils.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CtbDaoChuActivity extends Activity implements CtbDaoChuActivityContract.MyView {
    /**
     * llTimePicker1 holds the start-date picker and llTimePicker2 the end-date picker; opening one
     * through its label hides the other.
     */
    private LinearLayout llStartTime,llEndTime,llTimePicker1,llTimePicker2;
    private Button btnDaochu;
    private TimeSelector selector;
    private CtbDaoChuActivityContract.Presenter presenter;
    /**
     * timeLine is shown only together with the start picker.
     */
    private View timeLine;
    private TextView tvStartTime,tvEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctb_daochu);
        initView();
        initViewListener();
        setPresenter(new CtbDaoChuActivityPresenter(this, this));
    }

    private void initView() {
        findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
        llStartTime = findViewById(R.id.ll_starttime);
        llEndTime =  findViewById(R.id.ll_endtime);
        llTimePicker1 = findViewById(R.id.timePicker1);
        llTimePicker2 = findViewById(R.id.timePicker2);
        timeLine = findViewById(R.id.time_line);
        btnDaochu = findViewById(R.id.btn_ctb_daochu);
        tvStartTime = findViewById(R.id.tv_ctb_starttime);
        tvEndTime = findViewById(R.id.tv_ctb_endtime);
        ((TextView)findViewById(R.id.tv_top_title)).setText("导出错题");

        // initDay must run after tvStartTime and tvEndTime are looked up, because it writes to
        // both.
        initDay();
        initDayListener();
    }

    /**
     * Sets the end label to today and the start label to the same day one month earlier, clamping
     * the day to the length of that earlier month, then builds the selector limited to 1900-01-01
     * through today.
     */
    private void initDay() {
        Calendar calendar = Calendar.getInstance();//日历对象
        int nowYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1..12.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int startYear = nowYear;
        int startMonth = nowMonth;
        int startDay = nowDay;
        int endYear = nowYear;
        int endMonth = nowMonth;
        int endDay = nowDay;

        // In January startMonth becomes 0; that case is rewritten further down as December of the
        // previous year.
        startMonth = startMonth-1;
        if (nowMonth == 1) { // 前一月为去年12月份有31天
            startDay = nowDay;
        } else if ((nowDay == 31 &&  nowMonth != 8) || (nowMonth == 3 && nowDay > 28)) {
            if (nowMonth == 3) {
                //判断平润二月
                if (nowDay > 28) { // 二月只有28，29天
                    // Gregorian leap rule: divisible by 4, except centuries not divisible by 400;
                    // March 30, 2024 gives 2024-02-29, March 30, 2100 gives 2100-02-28.
                    if (nowYear % 4 == 0) { //闰年2月29天
                        if (nowYear % 100 == 0) {
                            if (nowYear % 400 == 0) {
                                startDay = 29;
                            } else {
                                startDay = 28;
                            }
                        } else {
                            startDay = 29;
                        }

                    } else {
                        startDay = 28;
                    }
                }
            } else {
                startDay = 30;
            }
        }

        // Month and day are zero-padded to two digits so the text matches the yyyy-MM-dd pattern
        // parsed on export.
        String startTime = startYear+"-"+(startMonth<10 ? "0"+startMonth : startMonth)+"-"+(startDay<10 ? "0"+startDay : startDay);
        String endTime = endYear+"-"+(endMonth<10 ? "0"+endMonth : endMonth)+"-"+(endDay<10 ? "0"+endDay : endDay);
        // Example: January 15, 2024 leaves startMonth at 0, so the label becomes 2023-12-15.
        if (startMonth == 0) { // 前一月为去年12月份有31天
            startTime = (startYear-1)+"-12-"+(startDay<10 ? "0"+startDay : startDay);
        }
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);

        //选择所有数据的起始时间
        selector = new TimeSelector(CtbDaoChuActivity.this, handler,"1900-01-01", endTime,llTimePicker1,llTimePicker2);
        selector.setIsLoop(true);//设置是否循环滚动
        selector.show();
    }

    private void initDayListener() {
    }

    private void initViewListener() {
        findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click on the start label closes the start picker again.
                if (llTimePicker1.getVisibility() == View.GONE) {
                    llTimePicker1.setVisibility(View.VISIBLE);
                    timeLine.setVisibility(View.VISIBLE);
                    llTimePicker2.setVisibility(View.GONE);
                } else {
                    llTimePicker1.setVisibility(View.GONE);
                    timeLine.setVisibility(View.GONE);
                }
            }

        });

        llEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llTimePicker2.getVisibility() == View.GONE) {
                    llTimePicker2.setVisibility(View.VISIBLE);
                    llTimePicker1.setVisibility(View.GONE);
                    timeLine.setVisibility(View.GONE);
                }else {
                    llTimePicker2.setVisibility(View.GONE);
                }
            }
        });

        btnDaochu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // The labels are the only record of the chosen range; the selector changes them
                // only through the handler.
                String sTime = tvStartTime.getText().toString();
                String eTime = tvEndTime.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date sTime_date = sdf.parse(sTime);
                    Date eTime_date = sdf.parse(eTime);
                    // Equal dates are rejected as well, so the start must be at least one day
                    // before the end.
                    if(sTime_date.getTime() >= eTime_date.getTime()) {
                        DialogUtils.showShortToast(CtbDaoChuActivity.this,"开始时间不能大于等于结束时间");
                        return;
                    }
                }catch (ParseException e) {
                    DialogUtils.showShortToast(CtbDaoChuActivity.this,"导出出错，请联系管理员");
                    e.printStackTrace();
                    return;
                }
                // The strings are passed unchanged; the repository parses them again.
                presenter.upload(sTime,eTime);
            }
        });
    }

    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 carries a new start date and code 2 a new end date, both under the bundle key
            // "str"; other codes are ignored.
            if(msg.what == 1){
                String time = msg.getData().getString("str");
                tvStartTime.setText(time);

            }else if (msg.what == 2) {
                String time = msg.getData().getString("str");
                tvEndTime.setText(time);
            }
        }
    };

    @Override
    public void uploadFileToEmail(String fileName) {
        // The recipient lists are empty, so the user enters addresses in the chosen mail app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] tos = { }; //要发给哪些人
        String[] ccs = { }; //抄送给哪些人
        String[] bccs = { };

        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_CC, ccs);
        intent.putExtra(Intent.EXTRA_BCC, bccs);

        // fileName is the full link built by the presenter: the application base URL followed by
        // the server path.
        String info = "导出"+tvStartTime.getText()+"至"+tvEndTime.getText()+"加入错题本的错题，点击链接下载:"+fileName;
        intent.putExtra(Intent.EXTRA_TEXT, info);
        intent.putExtra(Intent.EXTRA_SUBJECT, "错题本导出");
        intent.setType("word/*"); //指定发送内容的格式
        // setType replaces the previous type, so the intent is sent as message/rfc822.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    @Override
    public void setPresenter(CtbDaoChuActivityContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        DialogUtils.showShortToast(this,msg);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
