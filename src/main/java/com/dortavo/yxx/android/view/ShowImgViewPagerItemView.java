/*
 * One page of the image pager, whose whole state comes from the JSON object given to setData.
 * setData reads the path, mode, friend or group bean, index and total. It then switches the
 * embedded image view between signing (drawing controls and a save-and-send button) and viewing
 * (page counter only), and loads a scaled, rotated bitmap. recycle and reload let the owner free
 * the bitmap and rebuild it later from the stored object.
 */
package com.dortavo.yxx.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.hh.chat.ChatActivity;

import eb.android.utils.PictureUtils;
import eb.android.view.image.ImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowImgViewPagerItemView extends FrameLayout {
	public ImageView mAlbumImageView;
	private TextView mAlbumTextView;
	private Bitmap mBitmap;
	private JSONObject mObject;

	private Context context;
	private String path;// 图片的路径，即用户点击查看的图片路径
	private boolean isSign;
	private Button btnSaveSend;

	private IM_Friend friend = null;
	private IM_Qun im_qun = null;
	private int hhType;
	private boolean isFriend;

	public ShowImgViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupViews();
	}

	public ShowImgViewPagerItemView(Context context) {
		super(context);
		this.context = context;
		setupViews();
	}

	private void setupViews() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// Inflated without a parent and then added as this layout's only child.
		View view = mInflater.inflate(R.layout.hudong_chat_camera_viewpager_item, null);
		mAlbumImageView = (ImageView) view.findViewById(R.id.iv_hudong_chat_camera);
		mAlbumTextView = (TextView) view.findViewById(R.id.tv_hudong_chat_camera_sequence);
		btnSaveSend = (Button) view.findViewById(R.id.btn_save_send);
		addView(view);
	}

	public void setData(JSONObject object) {
		this.mObject = object;
		try {
			path = object.getString("path");//图片路径
			// isFriend decides which bean is read; the other stays null in the chat intent built
			// on save.
			isFriend=object.getBoolean("isFriend");
			if(isFriend){
				friend=(IM_Friend) object.get("friend");	
			}else{
				im_qun = (IM_Qun) object.get("im_Qun");//群信息	
			}
			int sequence = object.getInt("sequence");//图片索引
			int total = object.getInt("imgTotal");//图片的总数
			isSign = object.getBoolean("isSign");//  查看or签字
			hhType=object.getInt("huihuatype");//聊天

			if (isSign) {// 是签字
				mAlbumTextView.setVisibility(View.GONE);// 隐藏显示图片个数布局
				mAlbumImageView.setDrawType((short) 7);// 在图片上签字
				mAlbumImageView.setOpButtonVisibility(View.VISIBLE);// 删除/撤销按钮
				mAlbumImageView.setDrawTypeButtonVisibility(View.VISIBLE);// 签字/移动,颜色,线性
																			// 三个按钮
				mAlbumImageView.zoomFitWidth();
				btnSaveSend.setVisibility(View.VISIBLE);
				btnSaveSend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Writes the signed image over the original path before the chat
							// screen is rebuilt with sendPicture true, so ChatActivity receives a
							// path that now holds the edited picture.
							mAlbumImageView.getImageView().save(path, 80);
							new ZnpcApplication();
							Activity activity = ZnpcApplication
									.getChatActivity();
							if (activity != null) {
								activity.finish();
							}
							Intent intent = new Intent();
							intent.putExtra("path", path);
							intent.putExtra("friend", friend);
							intent.putExtra("im_Qun", im_qun);
							intent.putExtra("huihuatype",hhType);
							intent.putExtra("sendPicture", true);
							intent.putExtra("position", 0);
							intent.putExtra("isZx", false);
							intent.setClass(context, ChatActivity.class);
							context.startActivity(intent);
							((Activity) context).finish();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				});
			} else {// 是查看
				mAlbumTextView.setVisibility(View.VISIBLE);
				btnSaveSend.setVisibility(View.GONE);
				mAlbumImageView.setDrawType((short) 2);// 只是查看图片不标记
				mAlbumImageView.setDrawTypeButtonVisibility(View.GONE);// 隐藏显示标记的编辑按钮（签字/移动，颜色，线性）
				mAlbumImageView.setOpButtonVisibility(View.GONE);// 隐藏显示操作（删除和撤销）编辑按钮
				mAlbumImageView.zoomFitWidth();
			}
			// Decoded through PictureUtils.getSmallBitmap with bounds of 480 by 800, then turned
			// by the angle readPictureDegree reports for the file.
			int degree = PictureUtils.readPictureDegree(path);// 获取图片角度
			mBitmap = PictureUtils.rotaingImageView(degree,
					PictureUtils.getSmallBitmap(path, 480, 800));
			mAlbumImageView.setImage(mBitmap);
			// sequence is zero-based, so the first of three images shows "1 / 3".
			mAlbumTextView.setText(String.valueOf(sequence + 1) + " / " + total);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片回收
	 */
	public void recycle() {
		// Clearing the field after recycling keeps a second call from touching a recycled bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * ImageVIew重新加载图像
	 */
	public void reload() {
		try {
			// Needs a prior setData, since mObject supplies the path, and rebuilds the bitmap the
			// same way setData does. If the path cannot be read, the last bitmap, possibly null
			// after recycle, is set again.
			String path = mObject.getString("path");
			int degree = PictureUtils.readPictureDegree(path);

			mBitmap = PictureUtils.rotaingImageView(degree,
					PictureUtils.getSmallBitmap(path, 480, 800));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mAlbumImageView.setImage(mBitmap);
	}
}
