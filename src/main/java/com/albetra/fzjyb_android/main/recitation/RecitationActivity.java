/*
 * Records audio from one toggle button into a timestamped .amr file in the user's temp voice
 * directory, using SoundMeter. Starting schedules mPollTask on mHandler; each run reads the
 * amplitude, picks one of seven volume images and reschedules itself. stop removes pending tasks,
 * stops the meter and resets the image, and onDestroy calls it if recording is still on.
 */
package com.albetra.fzjyb_android.main.recitation;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.utils.BaseActivity;
import com.dortavo.yxx.android.utils.SoundMeter;

import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecitationActivity extends  BaseActivity {
	private static final int POLL_INTERVAL = 300;
	private ImageView volume;
	private Button mBtnRcd;
	private SoundMeter mSensor;
	private String voiceName;//音频文件名字
	private boolean isRecording=false;//默认没有在录制
	private Handler mHandler = new Handler();
    //记录录音时长
	private int recordTime=0;

	private Runnable mSleepTask = new Runnable() {
		public void run() {

			stop();
		}
	};
	/**
	 * Reposts itself after every run, so polling continues every POLL_INTERVAL milliseconds until
	 * stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			recordTime +=(long)0.2;
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recitation_layout);
		mBtnRcd = (Button) this.findViewById(R.id.btn_rcd);
		volume = (ImageView) this.findViewById(R.id.volume);
		mSensor = new SoundMeter();
   //点击录制按钮开始或停止录制
		mBtnRcd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no external storage, a toast is shown and the button state is left
				// unchanged.
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(RecitationActivity.this, "No SDCard",
							Toast.LENGTH_LONG).show();
				} else {
					// isRecording toggles between starting and stopping, so each click flips the button
					// state.
					if (isRecording == false) {
						isRecording = true;
						mBtnRcd.setBackgroundResource(R.drawable.voice_pressed);
						mBtnRcd.setTextColor(getResources().getColor(R.color.wh));
						mBtnRcd.setPadding(0, 0, 0, 0);
						recordTime = 0;
						mHandler.postDelayed(new Runnable() {
							public void run() {
							}
						}, 200);
						// The file is named by local time to the second, so two recordings started
						// within the same second get the same name.
						SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd_HHmmss");
						String timeStamp=format.format(new Date());
						voiceName=timeStamp+".amr"	;
						try {
							start(PictureUtils.getSaveTemp(LoginUser.getUserDir(),"voice"), voiceName);
						} catch (Exception e) {
							e.printStackTrace();
							isRecording = false;
							mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
							mBtnRcd.setTextColor(getResources().getColor(R.color.gray));
						}
					} else if (isRecording){
						isRecording = false;
						mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
						mBtnRcd.setTextColor(getResources().getColor(R.color.gray));
						stop();
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Stops an active recording before the activity goes away, so neither the poll task nor
		// the meter outlives it.
		if (isRecording) {
			isRecording = false;
			stop();
		}
		super.onDestroy();
	}

	private void start(String paths,String name) {
		try {
			mSensor.start(paths,name);
			// Polling is scheduled only after the meter starts without throwing.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void stop() {
		try {
			// Callbacks are removed before the meter stops, so no poll reads the amplitude
			// afterwards; exceptions are printed and swallowed, so onDestroy still reaches
			// super.onDestroy.
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();
			volume.setImageResource(R.drawable.amp1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated to an int and each pair of values maps to one image: 3.9
		// becomes 3 and shows amp2, while 12 or more, or a negative int, shows amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);//录音声量
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
}
