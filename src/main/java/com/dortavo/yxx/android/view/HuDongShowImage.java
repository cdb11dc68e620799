/*
 * Full-screen pager of chat images, used either to browse a conversation's pictures or to sign on
 * one picture, depending on the isSign extra. onCreate measures the screen first, then finds the
 * views, reads the intent extras and builds one JSON object per image path.
 * ShowImgViewPagerAdapter receives that array, and each page reads its own object. Leaving by the
 * back key or the back button rebuilds a ChatActivity intent from the saved friend, group and
 * session type, and also finishes the chat activity that ZnpcApplication holds.
 */
package com.dortavo.yxx.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.hh.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看原图界面
 * 
 */
public class HuDongShowImage extends Activity {
	private Button btnBack;// 返回
	private ViewPager vpImg;
	private String path;// 图片的路径，即用户点击查看的图片路径
	private ShowImgViewPagerAdapter mViewPagerAdapter;
	private JSONArray mJsonArray;

	private boolean isSign = false;// 判断是签字还是查看会话中的图片 true是签字 false是查看会话中的图片

	private IM_Friend friend;// 互动传过来的信息
	private IM_Qun im_qun;// 群信息
	private int hhType;// 聊天
	private int currentIndex = 0;

	private List<String> listContent;// 图片所有路径集合
	private List<String> onlyOneContent;// 只需要放一个图片路径的集合

	public static final String HUIHUA_TYPE = "huihuatype";
	private int screenWidth; // 获得屏幕宽度
	private int screenHeight; // 获得屏幕高度
	private DisplayMetrics dm;
	/**
	 * Copied from the "position" extra; only the value 100 is tested, in the back button handler.
	 */
	private int position=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_chat_camera);
		// 获得窗口对象
		Window window = this.getWindow();
		// 设置自定义的标题栏资源
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.hudong_showimg_title);
		// Must run before initData, because setupViews copies screenWidth and screenHeight into
		// each page's "w" and "h" fields.
		fenbl();// 获得屏幕宽高

		initView();
		initData();
		initListener();

	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		btnBack = (Button) findViewById(R.id.btn_hudong_lianxiren_showimg_back);
		vpImg = (ViewPager) findViewById(R.id.vp_hudong_chat_camera_img);
	}

	/**
	 * 初始化数据 互动传过来的图片地址
	 */
	public void initData() {
		Intent intent = getIntent();
		path = intent.getExtras().getString("path");
		isSign = intent.getExtras().getBoolean("isSign");
		friend = (IM_Friend) intent.getExtras().get("friend");
		im_qun = (IM_Qun) intent.getExtras().get("im_Qun");
		// May be null; in viewing mode a null list leaves the pager without an adapter, while
		// signing mode does not use it.
		listContent = intent.getStringArrayListExtra("imgTotalNumPath");
		hhType = intent.getExtras().getInt(HUIHUA_TYPE);
		position=intent.getExtras().getInt("position");
		if (!isSign) {// 是查看
			if (listContent != null) {
				setupViews(path, listContent);// 界面初始化
				// Valid only after setupViews, which sets currentIndex to the index of path; for
				// the list [a, b, c] and path b, the pager opens on index 1.
				vpImg.setCurrentItem(currentIndex);// 设置当前ViewPager选择项
			}

		} else {// 是签字
			// Signing works on one picture, so the pager gets a one-element list and currentIndex
			// stays 0.
			onlyOneContent = new ArrayList<String>();
			onlyOneContent.add(path);// 获取此图片的路径,因为只需要显示一个图片加一个路径进集合
			setupViews(path, onlyOneContent);// 界面初始化
		}
	}

	/**
	 * 绑定监听事件
	 */
	public void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With position 100 the button only closes this screen; any other value reopens
				// the chat through backToChat.
				if(position==100){
					finish();
				}else{
					backToChat();
				}	
			}
		});
	}

	/**
	 * 返回至聊天界面
	 */
	private void backToChat() {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("friend", friend);
		intent.putExtra("im_Qun", im_qun);
		intent.putExtra("huihuatype", hhType);
		intent.putExtra("sendPicture", false);
		intent.putExtra("position", 0);
		intent.putExtra("isZx", false);
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
		finish();
		// The static getter returns the chat activity registered in ZnpcApplication, which is
		// finished only when one is present.
		new ZnpcApplication();
		Activity activity = ZnpcApplication.getChatActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 界面初始化
	 * 
	 * @param currentpath
	 *            当前查看的图片地址
	 * @param listContent
	 *            图片地址集合
	 */
	private void setupViews(String currentpath, List<String> listContent) {
		// Builds one JSON object per path holding its index, the list size, the mode, the screen
		// size, the session type and either the group or the friend bean. currentIndex takes the
		// last index whose path equals currentpath; a null path shows a toast but still gets an
		// object.
		JSONObject mObject;
		mJsonArray = new JSONArray();
		for (int i = 0; i < listContent.size(); i++) {
			mObject = new JSONObject();
			try {
				String imgPath=listContent.get(i);//获取图片路径
				if(imgPath==null){
					Toast.makeText(getBaseContext(), "取不到图片地址", Toast.LENGTH_SHORT).show();
				}else{
					if (listContent.get(i).equals(currentpath)) {// 获取当前查看的图片的索引，以便viewpage滑动至此处
						currentIndex = i;
					}
				}
				
				mObject.put("path", listContent.get(i));
				mObject.put("sequence", i);// 图片的序列
				mObject.put("imgTotal", listContent.size());// 图片总量
				mObject.put("isSign", isSign);// 签字还是查看
				mObject.put("w", screenWidth);
				mObject.put("h", screenHeight);
				// With no friend, the group bean is stored (putOpt skips a null value) and
				// isFriend is false; with a friend, the friend bean and isFriend true are stored
				// only when no group was passed.
				if (friend == null) {
					mObject.putOpt("im_Qun", im_qun);
					mObject.put("isFriend", false);
				} else {
					if (im_qun == null) {
						mObject.putOpt("friend", friend);
						mObject.put("isFriend", true);
					}
				}
				mObject.put(HUIHUA_TYPE, hhType);
				mJsonArray.put(mObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mViewPagerAdapter = new ShowImgViewPagerAdapter(this, mJsonArray,
				currentpath);// 初始化ViewPage
		vpImg.setAdapter(mViewPagerAdapter);// 绑定适配器
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity before backToChat opens the chat screen.
		super.onBackPressed();
		backToChat();
	}

	/**
	 * 获得屏幕宽高
	 */
	private void fenbl() {
		dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;

		screenHeight = dm.heightPixels;

	}
}
