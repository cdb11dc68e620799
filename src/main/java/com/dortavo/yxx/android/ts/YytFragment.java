/*
 * Builds the whole question page in code and fetches the question HTML once per fragment instance.
 * The record button toggles a SoundMeter recording into the user's folder. Each time a recording
 * stops, the spoken answer and a 0 score with the question's full marks are handed to
 * TsXxbCePingActivity by position. Playback of the recording uses a MediaPlayer that is released
 * whenever it stops. onPause ends both recording and playback.
 */
package com.dortavo.yxx.android.ts;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.yxx.android.utils.SoundMeter;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 测评中的一道语音题（口语题，题型 56）：显示题目（有母题时先显示母题），学生按“开始录音 / 停止录音”
 * 录下口头作答，可回放、重录。录完后把作答交给 {@link TsXxbCePingActivity}：
 * 答案（题型 56，作答说明为录音时长）记入 setTmDa，得分记入 setYytDf——设备上不评分，
 * 得分先记 0、满分随题给出，交卷后按人工批改（pgfs 1）处理。
 */
public class YytFragment extends Fragment {

	private static final String MIME_TYPE = "text/html";
	private static final String ENCODING = "utf-8";

	private Map<String, Object> lxMap;
	private int position;
	private View mFragmentView;
	private SFWebView wvZmtTm;
	private SFWebView wvTm;
	private TextView tvState;
	private Button btnRecord;
	private Button btnPlay;
	private SoundMeter mSensor;
	private MediaPlayer player;
	private boolean recording;
	private long recordStart;
	private File voiceFile;

	public YytFragment() {
	}

	/** 第 position 题，lxMap 为该题的数据（sth 题号、sfzmt 是否子题、mtsth 母题号、fs 满分）。 */
	public static YytFragment newInstance(int position, Map<String, Object> lxMap) {
		YytFragment f = new YytFragment();
		f.lxMap = lxMap;
		f.position = position;
		Bundle b = new Bundle();
		b.putInt("position", position);
		// A copy of the question data goes into the arguments, so a fragment recreated by the
		// system can get it back in onCreate.
		b.putSerializable("lxMap", new HashMap<String, Object>(lxMap));
		f.setArguments(b);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fragment recreated without newInstance has no lxMap; it then restores the data
		// and the position from the arguments.
		if (lxMap == null && getArguments() != null && getArguments().containsKey("lxMap")) {
			lxMap = (Map<String, Object>) getArguments().getSerializable("lxMap");
			position = getArguments().getInt("position");
		}
	}

	private int dip(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private boolean isZmt() {
		// String.valueOf turns a missing value into "null", so it counts as not a sub-question,
		// like "0"; any other value, such as 1, marks a sub-question.
		return lxMap != null && !"0".equals(String.valueOf(lxMap.get("sfzmt")))
				&& !"null".equals(String.valueOf(lxMap.get("sfzmt")));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and its question loaded only once; later onCreateView calls reuse it,
		// which keeps the recording state when a pager destroys and recreates the page view.
		if (mFragmentView == null) {
			mFragmentView = buildView();
			if (lxMap != null) {
				loadTm();
			}
		}
		// A view can have only one parent, so the kept view is detached from its old container
		// before being returned again.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	private View buildView() {
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(dip(10), dip(10), dip(10), dip(10));
		wvZmtTm = new SFWebView(getActivity());
		wvZmtTm.setVisibility(isZmt() ? View.VISIBLE : View.GONE);
		root.addView(wvZmtTm);
		wvTm = new SFWebView(getActivity());
		root.addView(wvTm);

		tvState = new TextView(getActivity());
		tvState.setTextColor(Color.DKGRAY);
		tvState.setGravity(Gravity.CENTER);
		tvState.setPadding(0, dip(12), 0, dip(12));
		tvState.setText("请点击“开始录音”作答");
		root.addView(tvState);

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setGravity(Gravity.CENTER);
		btnRecord = new Button(getActivity());
		btnRecord.setText("开始录音");
		btnPlay = new Button(getActivity());
		btnPlay.setText("播放录音");
		btnPlay.setEnabled(false);
		buttons.addView(btnRecord);
		buttons.addView(btnPlay);
		root.addView(buttons);
		scroll.addView(root);

		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		if (endTimePassed()) {
			// 截止时间已过：只能看题，不能作答
			buttons.setVisibility(View.GONE);
			tvState.setText("已过截止时间，不能作答");
		}
		return scroll;
	}

	private boolean endTimePassed() {
		if (getActivity() instanceof TsXxbCePingActivity) {
			TsXxbCePingActivity activity = (TsXxbCePingActivity) getActivity();
			// A null or zero end time means no deadline; otherwise answering is closed once the
			// end time lies in the past.
			return activity.endTime != null && activity.endTime.getTime() > 0 && activity.endTime.getTime() < new Date().getTime();
		}
		return false;
	}

	/** 取题目（及母题）的 HTML 显示。 */
	private void loadTm() {
		new ProgressExecutor<String[]>(getActivity(), R.drawable.progress_bar_loading) {
			@Override
			public String[] execute() throws Exception {
				// Slot 0 holds the question itself, slot 1 the mother question, which is filled
				// only for sub-questions.
				String[] urls = new String[2];
				Ts_ZxlxService service = ClientFactory.createService(Ts_ZxlxService.class);
				urls[0] = AppMethod.replaceHtmlImageURL(service.getStHtml(lxMap.get("sth") + ""));
				if (isZmt()) {
					urls[1] = AppMethod.replaceHtmlImageURL(service.getStHtml(lxMap.get("mtsth") + ""));
				}
				return urls;
			}

			@Override
			public void doResult(String[] t) {
				if (isZmt()) {
					// A missing HTML result is shown as an empty body after the heading.
					wvZmtTm.loadDataWithBaseURL("", "母题题目:" + (t[1] == null ? "" : t[1]), MIME_TYPE, ENCODING, "");
				}
				String title = isZmt() ? "子题题目:" : "题目:";
				wvTm.loadDataWithBaseURL("", title + (t[0] == null ? "" : t[0]), MIME_TYPE, ENCODING, "");
			}
		}.start();
	}

	private void startRecord() {
		// Playback is stopped first, so the player and the recorder never run at the same time.
		stopPlay();
		try {
			String dir = LoginUser.getUserDir() + File.separator + "yyt";
			// The file name is the question number with every character other than letters,
			// digits, underscore and hyphen replaced, e.g. "12/3" gives "12_3.amr", so each
			// question always uses the same file name.
			String name = String.valueOf(lxMap.get("sth")).replaceAll("[^0-9A-Za-z_-]", "_") + ".amr";
			if (mSensor == null) {
				mSensor = new SoundMeter();
			}
			mSensor.start(dir, name);
			// voiceFile and the recording flag are set only after start succeeded; a failure
			// leaves the earlier recording playable.
			voiceFile = new File(dir, name);
			recording = true;
			recordStart = SystemClock.elapsedRealtime();
			btnRecord.setText("停止录音");
			btnPlay.setEnabled(false);
			tvState.setText("正在录音…");
		} catch (Exception e) {
			DialogUtils.showShortToast(getActivity(), "无法录音：" + e.getMessage());
		}
	}

	private void stopRecord() {
		// onPause calls this even when nothing is recording, so the check avoids touching a
		// SoundMeter that may not exist.
		if (!recording) {
			return;
		}
		mSensor.stop();
		recording = false;
		// The length is rounded to whole seconds and is at least 1: 2400 ms gives (2400 + 500) /
		// 1000 = 2, and 300 ms gives 0, raised to 1.
		long seconds = Math.max(1, (SystemClock.elapsedRealtime() - recordStart + 500) / 1000);
		btnRecord.setText("重新录音");
		btnPlay.setEnabled(true);
		String jx = "已口头作答（录音" + seconds + "秒）";
		tvState.setText(jx);
		// The answer is handed over again after every recording, including a re-recording.
		submitAnswer(jx);
	}

	/** 把作答交给测评界面：答案说明与待批改的得分。 */
	private void submitAnswer(String jx) {
		// Outside the test screen there is nobody to take the answer, so nothing is sent.
		if (!(getActivity() instanceof TsXxbCePingActivity)) {
			return;
		}
		TsXxbCePingActivity activity = (TsXxbCePingActivity) getActivity();
		TsXxbCpDaBean da = new TsXxbCpDaBean();
		// Answer type 56; the spoken answer has no text answer, only the description with its
		// length.
		da.setTx(56);
		da.setSfzmt(isZmt());
		da.setDxtDa("");
		da.setYytJx(jx);
		da.setSfPg(false);
		activity.setTmDa(position, da);
		Map<String, Object> df = new HashMap<String, Object>();
		// The device does no scoring: the score is always 0 and only the full marks come from the
		// question data.
		df.put("df", Double.valueOf(0));
		Object fs = lxMap.get("fs");
		// Full marks given as a number are used as they are; anything else goes through parse.
		df.put("fs", fs instanceof Number ? Double.valueOf(((Number) fs).doubleValue()) : parse(fs));
		activity.setYytDf(position, df);
	}

	/**
	 * A text such as "5" gives 5.0; null (read as "null") or any other text that is not a number
	 * gives 0.
	 */
	private static Double parse(Object o) {
		try {
			return Double.valueOf(String.valueOf(o));
		} catch (NumberFormatException e) {
			return Double.valueOf(0);
		}
	}

	private void play() {
		// Does nothing until a recording exists on disk.
		if (voiceFile == null || !voiceFile.exists()) {
			return;
		}
		stopPlay();
		try {
			player = new MediaPlayer();
			player.setDataSource(voiceFile.getAbsolutePath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released as soon as the recording has played to its end.
					stopPlay();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			stopPlay();
			DialogUtils.showShortToast(getActivity(), "无法播放录音");
		}
	}

	private void stopPlay() {
		if (player != null) {
			try {
				// stop throws IllegalStateException when the player never reached the prepared or
				// started state, e.g. after a failed prepare; release still follows.
				player.stop();
			} catch (IllegalStateException e) {
				// 尚未开始播放
			}
			player.release();
			player = null;
		}
	}

	@Override
	public void onPause() {
		// Leaving the page ends a running recording, which also hands the answer over, and frees
		// the player.
		stopRecord();
		stopPlay();
		super.onPause();
	}
}
