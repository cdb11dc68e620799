/*
 * Lists chat image files, given as local paths in the "listContent" extra, in a grid of decoded
 * thumbnails. The header shows the image count and the folder of the first path. Tapping a cell
 * opens ImageViewActivity with the tapped path and the whole list. initData must run before
 * initListener, because the header text and the click handler both read listContent.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.imageviews.ImageViewActivity;
import com.android.controls.view.swipebackactivity.SwipeBackActivity;
import com.dortavo.im.android.R;

import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAllImg extends SwipeBackActivity{
	private ImageButton ibtnBack;
	private TextView tvCenter;
	private GridView gvAllImg ;
	private TextView tvAddress;
	/**
	 * Local file paths from the launch intent; the adapter reads this field, not its own
	 * constructor argument.
	 */
	private List<String> listContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_chat_all_img);
		initView();
		initData();
		initListener();
	}
	public void initView(){
		ibtnBack = (ImageButton) findViewById(R.id.all_img_back);
		tvCenter = (TextView) findViewById(R.id.all_img_center);
		gvAllImg = (GridView) findViewById(R.id.gv_all_img);
		tvAddress = (TextView) findViewById(R.id.tv_all_img_address);
	}
	public void initData(){
		listContent = getIntent().getStringArrayListExtra("listContent");
		AllImgAdapter adapter = new AllImgAdapter(getBaseContext(), listContent);
		gvAllImg.setAdapter(adapter);
	}
	public void initListener(){
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Example: a list of three paths gives a title count of 3.
		tvCenter.setText("聊天图片("+listContent.size()+"张)");
		// The address line shows the parent folder of the path Utils.getFirstValue picks; for
		// example, a path /a/b/c.jpg shows /a/b.
		String firstPath = Utils.getFirstValue(listContent);
		File f = new File(firstPath);
		tvAddress.setText("图片地址："+f.getParentFile().getAbsolutePath());
		gvAllImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the tapped path is chosen by position; the full list goes along as
				// imgTotalNumPath, with position passed as 0.
				String localPath = listContent.get(position);
				
				Intent intent = new Intent();
				intent.putExtra("path", localPath);
				intent.putExtra("isSign", false);
				intent.putStringArrayListExtra("imgTotalNumPath", (ArrayList<String>) listContent);
				intent.putExtra("position", 0);
				intent.setClass(ChatAllImg.this, ImageViewActivity.class);
				startActivity(intent);
			}
		});
	}
	class AllImgAdapter extends BaseAdapter{
		private LayoutInflater minflater;
		private Context mContext;
		/**
		 * Both arguments come from the activity, but only the context is kept, and every method
		 * below works on the activity's listContent.
		 */
		public AllImgAdapter(Context context, List<String> listContent){
			mContext = context;
			minflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listContent.size();
		}

		@Override
		public Object getItem(int position) {
			return listContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell keeps its holder in the tag, so only new cells are inflated and
			// looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = minflater.inflate(R.layout.hudong_chat_all_img_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_all_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = listContent.get(position);
			// Each call decodes a scaled bitmap of the file with the arguments 80 and 134 and
			// rotates it by the angle readPictureDegree reports; nothing is cached, so scrolling
			// back to a cell decodes the file again.
			int degree = PictureUtils.readPictureDegree(path);
			Bitmap bm =  PictureUtils.rotaingImageView(degree, PictureUtils.getSmallBitmap(path,80, 134));
			holder.img.setImageBitmap(bm);
			return convertView;
		}
		class ViewHolder{
			private ImageView img;
		}
	}
}
