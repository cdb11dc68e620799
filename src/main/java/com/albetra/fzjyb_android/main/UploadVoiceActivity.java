/*
 * Records voice takes for one document, saves each take as a row in the FzUploadVoiceFile table,
 * and lists the current user's takes for that document below a header holding the text, the record
 * button and the status views. onCreate reads the html, voiceName and docId extras, then
 * initViewData queries the table and hands voiceList to the adapter. The record button toggles
 * isLuYinZhong: the first press starts SoundMeter and a poll task that adds to recordTime, and the
 * second press, or the poll reaching its limit, stops the recorder and inserts a row. Tapping a
 * row plays it only while nothing is recording, and long-pressing a row offers to delete its file
 * and its row.
 */
package com.albetra.fzjyb_android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.db.DBVoiceHelper;
import com.albetra.fzjyb_android.main.model.Voice;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.utils.SoundMeter;
import com.dortavo.yxx.android.view.dialog.ConfirmDialog;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 作品上传录音页面
 */
@SuppressLint("SimpleDateFormat")
public class UploadVoiceActivity extends Activity {
	/**
	 * Milliseconds between polls; each poll adds 0.3 to recordTime, so 10 polls give 3.0.
	 */
	private static final int POLL_INTERVAL = 300;
	private UploadVoiceAdapter adapter;
	private ImageView ivUploadVoiceState,ivUploadvoiceStateDian;
	private TextView tvUploadVoiceState,tvTitle;
	private Button btnLuYin,btnBack;
	private WebView wvUploadVoiceShow;
	private ListView list;
	/**
	 * Frame animation on the header state image; it runs while recording, and frame 3 is selected
	 * whenever the screen is idle.
	 */
	private AnimationDrawable voiceStateAnim;
	/**
	 * Replaced by a new instance on every initViewData call; the delete handler and the save paths
	 * use whichever instance is current.
	 */
	private DBVoiceHelper helper;
	private String voiceName,docId;
	/**
	 * Both values are set when recording starts and read again at save time, so the saved row
	 * names the file and the time of the take that was just stopped.
	 */
	private String fileName,createTime;//  录音临时文件名
	
	private Handler mHandler = new Handler();
	/**
	 * Rows shown below the header; list position p maps to index p-1 because the header takes
	 * position 0. The same object is passed to the adapter and is refilled in place by
	 * initViewData.
	 */
	private List<Voice> voiceList = new ArrayList<Voice>();
	
	private SoundMeter mSensor;
	private ImageView volume;
	private LinearLayout del_re;
	private ImageView img1;
	private View rc_popup;
	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_rcding;
	/**
	 * Read by the item click, toggled by the record button and the poll task, and checked by
	 * onDestroy.
	 */
	private boolean isLuYinZhong=false;//是否正在录音

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_voice);
		
		// initView must run first because it creates the header views that the WebView load uses;
		// docId must be read before initViewData because the query filters on it.
		initView();
		Intent intent =getIntent();
		wvUploadVoiceShow.loadDataWithBaseURL(null, intent.getStringExtra("html"), "text/html", "utf-8", null) ;
		voiceName =intent.getStringExtra("voiceName");
		docId =intent.getStringExtra("docId");
		initViewData();
		initListener();
		tvUploadVoiceState.setText("未开始录音");
	}
	private void initView() {
		 
		// The header row is inflated without a parent and added to the list, so the record button,
		// WebView and status views are looked up on it rather than on the activity layout.
		LinearLayout head = (LinearLayout) View.inflate(this, R.layout.upload_voice_list_head, null);
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack =(Button) findViewById(R.id.ib_top_back);
		
		btnLuYin = (Button) head.findViewById(R.id.btn_upload_voice_luyin);
		wvUploadVoiceShow = (WebView) head.findViewById(R.id.webview_upload_voice_showText);
		tvUploadVoiceState =  (TextView) head.findViewById(R.id.tv_upload_voice_state);
		ivUploadVoiceState =  (ImageView) head.findViewById(R.id.iv_upload_voice_state_img);
		
		ivUploadvoiceStateDian =  (ImageView) head.findViewById(R.id.iv_upload_voice_state_dian);
        list = (ListView) findViewById(R.id.list);
		list.addHeaderView(head);
		rc_popup = findViewById(R.id.rc_popup);
		volume = (ImageView) findViewById(R.id.volume);
		img1 = (ImageView) findViewById(R.id.img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		
		
		
		tvTitle.setText("作品上传");
		ivUploadVoiceState.setBackgroundResource(R.anim.voice_anim);
		ivUploadvoiceStateDian.setImageResource(R.drawable.start_voice);
		// The background is the voice_anim animation set just above; selecting frame 3 shows the
		// idle frame without starting it.
		voiceStateAnim = (AnimationDrawable) ivUploadVoiceState.getBackground();
		voiceStateAnim.selectDrawable(3);
		
		mSensor = new SoundMeter();
	}
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 第0项是列表头
				if(position < 1){
					return;
				}
				if(!isLuYinZhong){//没有录音时候才播放音频
					// Every row animation is stopped and reset to frame 2 so that only the tapped
					// row animates; any earlier playback is also stopped before the new one
					// starts.
					AnimationDrawable[] animList = adapter.getAnimList();
					
					for (AnimationDrawable anim : animList) {
						anim.stop();
						anim.selectDrawable(2);
						Log.e("push", "aa:" + anim);
					}
					// position-1 turns the list position into an index in the animation array and
					// in voiceList.
					final AnimationDrawable ad = animList[position-1];
					ad.start();
					Log.e("push", (position-1) + ":aa:" + ad);
					if(ChatUntils.getmMediaPlayer()!=null){
						ChatUntils.getmMediaPlayer().stop();
					}
					// Both callbacks reset the row animation to frame 2, so the row looks idle
					// whether playback ends normally or fails.
					ChatUntils.playMusic(voiceList.get(position-1).getVoiceUrl(), 0, new ChatUntils.PlayerFinishCallBack() {
						@Override
						public void onFinish() {
							ad.stop();
							ad.selectDrawable(2);
						}
						@Override
						public void onError() {
							DialogUtils.showShortToast(UploadVoiceActivity.this, "播放失败");
							ad.stop();
							ad.selectDrawable(2);
						}
					});
				}
				
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// 第0项是列表头
				if(position < 1){
					return false;
				}
				final ConfirmDialog confirmDialog = new ConfirmDialog(
						UploadVoiceActivity.this, 
						R.drawable.abc_ic_search_api_holo_light,
						"删除",
						"确认删除本音频吗？", 
						"确定",
						"取消");
				confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						// The file is removed first, then the table row by its id, then the
						// in-memory entry.
						Voice voice = voiceList.get(position-1);
						File file = new File(voice.getVoiceUrl());
						if(file.exists()){
							file.delete();
						}
						helper.del(voice.getId());
						voiceList.remove(voice);
						
						// A new array sized to the new count keeps the adapter's animation slots
						// aligned with voiceList after the removal.
						adapter.setAnimList(new AnimationDrawable[voiceList.size()]);
						adapter.notifyDataSetChanged();
						
						confirmDialog.dismiss();
					}
					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		
		btnLuYin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLuYinZhong){//开始录音
					tvUploadVoiceState.setText("正在录音");
					btnLuYin.setText("录好了");
					ivUploadvoiceStateDian.setImageResource(R.drawable.voiceing);
					voiceStateAnim.start();
					// The counter restarts at zero for each take; the poll task adds to it.
					recordTime =0f;
					// After 200 ms the loading hint is swapped for the recording hint.
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							
						}
					}, 200);
					//录音准备
					img1.setVisibility(View.GONE);
					del_re.setVisibility(View.GONE);
					
					SimpleDateFormat createFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					Date now = new Date(); 
					String timeStamp =fileFormat.format(now);
					// createTime uses the same instant in the yyyy-MM-dd HH:mm:ss form that orders
					// the list.
					createTime =createFormat.format(now);
					
					fileName = timeStamp+".amr";
					try {
						// A failure here puts the screen back to its idle state.
						start(PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice"), fileName);
					} catch (Exception e) {
						e.printStackTrace();
						tvUploadVoiceState.setText("未开始录音");
						btnLuYin.setText("开始录音");
						voiceStateAnim.stop();
						voiceStateAnim.selectDrawable(3);
						ivUploadvoiceStateDian.setImageResource(R.drawable.start_voice);
						return;
					}
					// Set only after start succeeds, so a failed start leaves the button in its
					// start mode.
					isLuYinZhong=true;
					adapter.setLuYinZhuangTai(isLuYinZhong);
				}else{
					// stop() cancels the poll before the recorder, so recordTime no longer grows
					// while the length is worked out below.
					stop();
					tvUploadVoiceState.setText("未开始录音");
					btnLuYin.setText("开始录音");
					voiceStateAnim.stop();
					voiceStateAnim.selectDrawable(3);
					ivUploadvoiceStateDian.setImageResource(R.drawable.start_voice);
					isLuYinZhong=false;
					adapter.setLuYinZhuangTai(isLuYinZhong);
					
					int voiceLength =(int)Math.floor(recordTime);//录音时长
					voiceLength=voiceLength+2;
					
					
					// The check fails only when floor(recordTime) is 0: 3 polls give 0.9, floor 0,
					// plus 2 is 2, rejected; 4 polls give 1.2, floor 1, plus 2 is 3, saved with
					// length 3.
					if(voiceLength < 3 ){
						
						Toast.makeText(UploadVoiceActivity.this, "录制时间太短", Toast.LENGTH_SHORT).show();
						
					}else{
						//录音结束 有网络时保存录音记录
						try {
							// Without a connection no row is inserted; the .amr file stays on disk
							// but is not listed, because the list is built from the table.
							if (!AndroidUtils.isNetworkConnect(UploadVoiceActivity.this)) {
								DialogUtils.showShortToast(UploadVoiceActivity.this, "网络不佳");
							}else{
								String voicePath = PictureUtils.getSaveTemp(LoginUser.getUserDir(),"voice")+ "/" + fileName;
								ContentValues values = new ContentValues();
								values.put("voice_name", voiceName);
								values.put("voice_length", voiceLength + "");
								values.put("voice_url", voicePath);
								values.put("upload_state", 2);
								values.put("create_time_str", createTime);
								values.put("docId", docId);
								values.put("userId", LoginUser.getUserid());
								helper.insert(values, "FzUploadVoiceFile");
								// Reloading voiceList from the table puts the new take at the top,
								// since the query orders newest first.
								initViewData();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						rc_popup.setVisibility(View.GONE);
					}
				}
			}
		});
		
	}
	private void initViewData() {
		helper= new DBVoiceHelper(this);
		voiceList.clear();
		String userId = LoginUser.user.getUserid();
		// create_time_str uses yyyy-MM-dd HH:mm:ss, which sorts as text in time order, so desc
		// puts the newest take first. Both values pass through escapeSql because they are spliced
		// into quoted literals.
		String sql ="select * from FzUploadVoiceFile where userId='"+escapeSql(userId)+"' and docId='"+escapeSql(docId)+"' order by create_time_str desc";
		Cursor c=helper.rawQuery(sql);
		while(c.moveToNext()){
			Integer id  = c.getInt(c.getColumnIndex("id"));
			String voiceName = c.getString(c.getColumnIndex("voice_name"));
			String voiceLength = c.getString(c.getColumnIndex("voice_length"));
			String voiceUrl = c.getString(c.getColumnIndex("voice_url"));
			String docId = c.getString(c.getColumnIndex("docId"));
			Integer uploadState = c.getInt(c.getColumnIndex("upload_state"));
			String createTime = c.getString(c.getColumnIndex("create_time_str"));
			Voice voice = new Voice();
			voice.setId(id);
			voice.setUserId(userId);
			voice.setVoiceLength(voiceLength);
			voice.setVoiceName(voiceName);
			voice.setVoiceUrl(voiceUrl);
			voice.setUploadState(uploadState);
			voice.setCreateTime(createTime);
			voice.setDocId(docId);
			
			// Rows whose audio file no longer exists are skipped rather than shown.
			File file = new File(voiceUrl);
			if(file.exists()){
				voiceList.add(voice);
			}
		}
		c.close();
		// The first call creates and attaches the adapter; later calls reuse it and resize the
		// animation array to the reloaded count.
		if (adapter == null) {
			adapter = new UploadVoiceAdapter(this, voiceList,helper);
			adapter.setAnimList(new AnimationDrawable[voiceList.size()]);
			list.setAdapter(adapter);
		}else {
			adapter.setAnimList(new AnimationDrawable[voiceList.size()]);
			adapter.notifyDataSetChanged();
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each quote, so o'k becomes o''k and the value can end the literal only at its
		// closing quote; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private void start(String paths,String name) {
		try {
			mSensor.start(paths,name);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped so that the record button's catch can reset the screen to idle; the poll is
			// scheduled only after the sensor has started.
			throw new RuntimeException(e);
		}
	}

	private float recordTime;
	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			// The amplitude is read and discarded; the poll reschedules itself before the limit
			// check, and stop() removes that pending post once the limit is hit.
			mSensor.getAmplitude();
			recordTime += POLL_INTERVAL / 1000f;
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			// The counter grows by the poll interval in seconds per poll, so the 300 limit is
			// reached after about 300 s of wall time; the recorder is then stopped and
			// the take saved as if the button were pressed.
			if(recordTime >=60*5){
				stop();
				tvUploadVoiceState.setText("未开始录音");
				btnLuYin.setText("开始录音");
				voiceStateAnim.stop();
				voiceStateAnim.selectDrawable(3);
				ivUploadvoiceStateDian.setImageResource(R.drawable.start_voice);
				// Same length rule as the button path; here recordTime is at least 300, so the
				// length is at least 302 and the short-take branch is not taken.
				int voiceLength =(int)Math.floor(recordTime);//录音时长
				voiceLength=voiceLength+2;
				if(voiceLength < 3 ){
					
					Toast.makeText(UploadVoiceActivity.this, "录制时间太短", Toast.LENGTH_SHORT).show();
					
				}else{
					//录音结束 有网络时保存录音记录
					try {
						if (!AndroidUtils.isNetworkConnect(UploadVoiceActivity.this)) {
							DialogUtils.showShortToast(UploadVoiceActivity.this, "网络不佳");
						}else{
							String voicePath = PictureUtils.getSaveTemp(LoginUser.getUserDir(),"voice")+ "/" + fileName;
							ContentValues values = new ContentValues();
							values.put("voice_name", voiceName);
							values.put("voice_length", voiceLength + "");
							values.put("voice_url", voicePath);
							values.put("upload_state", 2);
							values.put("create_time_str", createTime);
							values.put("docId", docId);
							values.put("userId", LoginUser.getUserid());
							helper.insert(values, "FzUploadVoiceFile");
							initViewData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					rc_popup.setVisibility(View.GONE);
					isLuYinZhong=false;
					adapter.setLuYinZhuangTai(isLuYinZhong);
				}
			}
		}
	};
	
	/**
	 * Pending polls are removed before the sensor stops, so no poll runs on a stopped recorder;
	 * exceptions are printed and swallowed, so callers go on to reset the UI.
	 */
	private void stop() {
		try {
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();
			volume.setImageResource(R.drawable.amp1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			ivUploadVoiceState.setImageResource(R.drawable.voice_1);
			break;
		case 2:
		case 3:
			ivUploadVoiceState.setImageResource(R.drawable.voice_2);
			break;

		case 4:
		case 5:
			ivUploadVoiceState.setImageResource(R.drawable.voice_3);
			break;
		case 6:
		case 7:
			ivUploadVoiceState.setImageResource(R.drawable.voice_4);
			break;
		case 8:
		case 9:
			ivUploadVoiceState.setImageResource(R.drawable.voice_4);
			break;
		case 10:
		case 11:
			ivUploadVoiceState.setImageResource(R.drawable.voice_4);
			break;
		default:
			ivUploadVoiceState.setImageResource(R.drawable.voice_4);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Only an active take is stopped, which also removes the pending poll so it does not run
		// after the activity is gone.
		if(isLuYinZhong){
			stop();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
