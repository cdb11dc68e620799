/*
 * Image viewer opened from chat. It reads a tapped path, a single-image flag and a path list from
 * the intent extras. Each path is wrapped in a JSON object with its index, the total count, the
 * flag and the screen size, and the array is fed to a ViewPager adapter. In single mode only the
 * tapped path is shown; otherwise the pager starts at the index whose path equals the tapped one.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuDongShowImage extends SwipeBackActivity {

	private ViewPager vpImg;
	private String path;
	private int position;
	private ShowImgViewPagerAdapter mViewPagerAdapter;
	private JSONArray mJsonArray;
	private int currentIndex;
	private boolean isSign;
	private List<String> onlyOneContent;
	private List<String> listContent;
	public static final String HUIHUA_TYPE = "huihuatype";
	// 上方标题
	public ImageView btnBack;
	public TextView tvTitle;
	public FrameLayout flTitle; // title layout
	public Button btnOk;
	private DisplayMetrics displayMetrics;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_chat_camera);
		// Must run before initData, because setupViews copies screenWidth and screenHeight into
		// every item.
		fenbl();
		initView();
		initData();
		initListener();

	}

	public void initView() {
		flTitle = (FrameLayout) findViewById(com.android.controls.R.id.rl_title);
		tvTitle = (TextView) findViewById(com.android.controls.R.id.tv_top_title);
		btnBack = (ImageView) findViewById(com.android.controls.R.id.ib_top_back);
		btnOk = (Button) findViewById(com.android.controls.R.id.btn_top_ok);

		vpImg = (ViewPager) findViewById(R.id.vp_hudong_chat_camera_img);

		tvTitle.setText("发送图片");
		btnOk.setVisibility(View.GONE);

	}

	public void initData() {
		Intent intent = getIntent();
		// Assumes the intent carries extras; opening this screen without any throws a
		// NullPointerException here.
		path = intent.getExtras().getString("path");

		isSign = intent.getExtras().getBoolean("isSign");
		// 获取图片集合
		listContent = intent.getStringArrayListExtra("imgTotalNumPath");
		position = intent.getExtras().getInt("position");

		if (isSign) {
			onlyOneContent = new ArrayList<>();
			onlyOneContent.add(path);
			setupViews(path, onlyOneContent);
		} else {
			// With the flag off and no list, no adapter is set and the pager stays empty.
			if (listContent != null) {
				setupViews(path, listContent);
				// currentIndex stays 0 if no path matches, so the first image shows. For example,
				// paths [a, b, c] with b tapped give index 1.
				vpImg.setCurrentItem(currentIndex);
			}
		}

	}

	public void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setupViews(String currentpath, List<String> paths) {
		// A new array is built on every call, so items from an earlier setup never carry over.
		mJsonArray = new JSONArray();

		for (int i = 0; i < paths.size(); i++) {
			JSONObject object = new JSONObject();
			try {
				String itemPath = paths.get(i);
				// A null path only triggers a toast; it is still added to the array, and the
				// equals check is skipped so no null is dereferenced.
				if (itemPath == null) {
					Toast.makeText(getBaseContext(), "取不到图片地址",
							Toast.LENGTH_SHORT).show();
				} else if (paths.get(i).equals(currentpath)) {
					currentIndex = i;
				}
				object.put("path", paths.get(i));
				object.put("sequence", i);
				// Every object repeats the list size so each page can show its place in the set.
				object.put("imgTotal", paths.size());
				object.put("isSign", isSign);
				object.put("w", this.screenWidth);
				object.put("h", this.screenHeight);
				mJsonArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mViewPagerAdapter = new ShowImgViewPagerAdapter(this, mJsonArray,
				currentpath);
		vpImg.setAdapter(mViewPagerAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@SuppressWarnings("deprecation")
	private void fenbl() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
