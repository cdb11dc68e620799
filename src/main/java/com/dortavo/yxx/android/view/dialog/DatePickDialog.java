/*
 * Month-and-year picker dialog: it reuses the platform DatePicker with its day column hidden and
 * keeps calendar and the dateTime text in step with the user's choice. The caller must set a
 * ListenerInterface, which receives the close tap and the setting tap with the current text and
 * calendar. The window fills the screen and the inner confirm panel is 80% of the screen width.
 */
package com.dortavo.yxx.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 
 * @ClassName: DatePickDialog 
 * @Description: 时间Dialog
 */
public class DatePickDialog extends Dialog implements DatePicker.OnDateChangedListener {
	private Context context;
	private DatePicker datePicker;
	private Calendar calendar;
	private TextView tvTitle;
	private ListenerInterface listenerInterface;
	private String title;
	private int icon; 
	private String dateTime;
	/**
	 * The calendar must be non-null; its year and month seed the picker and the first label, e.g.
	 * Calendar.MONTH 2 gives "3月".
	 */
	public DatePickDialog(Context context,int icon,String title,Calendar calendar) {
		super(context,R.style.MyDialog);
		this.context = context;
		this.icon = icon;
		this.title = title;
		this.calendar = calendar;
		this.dateTime = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH)+1) + "月";
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// Views are built here rather than in the constructor, so they only exist once the dialog
		// is first created.
		init();
	}

	/**
	 * Must be called before the user taps close or setting, since both handlers call the listener
	 * without a null check.
	 */
	public void setListener(ListenerInterface listenerInterface){
		this.listenerInterface = listenerInterface;
	}
	
	public void init(){
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.date_dialog, null);
		setContentView(view); 
		
		ImageView ivIcon = (ImageView)view.findViewById(R.id.icon);
		ImageView ivClose = (ImageView)view.findViewById(R.id.img_close);
		Button btnSetting = (Button)view.findViewById(R.id.btn_setting);
		tvTitle = (TextView)view.findViewById(R.id.title);
		datePicker = (DatePicker)view.findViewById(R.id.datepicker);
		// Blocks focus on the picker's inner fields, so values change only through the spinners.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        hideDatePickerDay(datePicker);
        datePicker.init(calendar.get(Calendar.YEAR), //初始化年
        		calendar.get(Calendar.MONTH),//初始化月
        		1,//初始化日    
                this);
        LinearLayout confirm = (LinearLayout)view.findViewById(R.id.ll_confirm);
        
        tvTitle.setText(title);
        if(icon==0){
        	ivIcon.setVisibility(View.GONE);
        }else{
        	ivIcon.setImageResource(icon);
        }
        
        ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listenerInterface.doClose();
			}
		});
        btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listenerInterface.doSetting(dateTime,calendar);
			}
		});
		Window dialogWindow = getWindow();  
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = d.widthPixels; // 宽度
		lp.height = d.heightPixels; // 高度
		dialogWindow.setAttributes(lp);  
		// With a screen 1080 pixels wide the panel gets (int)(1080 * 0.8) = 864 pixels and wraps
		// its content height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (d.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		confirm.setLayoutParams(params);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		// Builds a fresh calendar from the picker, so the one handed to doSetting is no longer the
		// caller's object once the date changes.
		calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(),datePicker.getMonth(), datePicker.getDayOfMonth());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		dateTime = sdf.format(calendar.getTime());
		tvTitle.setText(dateTime);
	}
	
	/**
	 * Assumes the picker's first child holds a container whose children are the spinner columns.
	 * With exactly three columns the third is hidden. Otherwise the walk hides every column after
	 * the first NumberPicker whose max is 11, the month spinner running 0 to 11; the month column
	 * stays visible because the flag is checked before it is set.
	 */
	private void hideDatePickerDay(DatePicker datePicker){
        ViewGroup parent;
        parent=(ViewGroup) datePicker.getChildAt(0);
        parent=(ViewGroup) parent.getChildAt(0);
        boolean isHide=false;
        //如果数量为3 则说明有年月日 直接隐藏日
        if (parent.getChildCount()==3) {
        	parent.getChildAt(2).setVisibility(View.GONE);
		}else {
			 for (int j=0;j<parent.getChildCount();j++) {
			        View child=parent.getChildAt(j);
			        child.getClass().getName();
			        if (isHide) {
			            //隐藏这个child
			            child.setVisibility(View.GONE);
			        }

			        if (child instanceof NumberPicker) {
			            NumberPicker childnp=(NumberPicker)child;
			            if (childnp.getMaxValue()==11) {
			            //月份选择器之后的子项都隐藏
			                isHide=true;
			            }
			        }
			    }
		}
    }
	
	 
	public interface ListenerInterface{
		
		public void doClose();
		public void doSetting(String date,Calendar calendar);
	
	}

}
