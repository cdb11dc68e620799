/*
 * Full-screen pager for a list of image URLs, with one zoomable page per URL. The presenter fills
 * imgAllDatas during loadData and sets the title as pages change. Each page downloads its image
 * through ImageLoader and passes the bitmap to myHandler to be set on its view. A long press
 * offers saving the image, or saving it and forwarding the file to ChatForward, both through
 * saveImgToSDCard.
 */
package com.dortavo.yxx.android.view.listphotoshow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.controls.allutils.BitmapUtil;
import com.android.controls.basetop.BaseTopActivity;
import com.android.controls.bottompopmenu.BottomMenuFragment;
import com.android.controls.bottompopmenu.MenuItem;
import com.android.controls.bottompopmenu.MenuItemOnClickListener;
import com.android.controls.fresco.ImageLoader;
import com.android.controls.fresco.listener.IDownloadResult;
import com.android.controls.imageviews.ExtendedViewPager;
import com.android.controls.imageviews.RecyclePagerAdapter;
import com.android.controls.imageviews.TouchImageView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hudong.hh.chat.ChatForward;
import com.dortavo.yxx.android.utils.DateUtils;
import com.dortavo.yxx.android.utils.FileUtils;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPhotoShowActivity extends BaseTopActivity implements ListPhotoShowContract.View{
	private ListPhotoShowContract.Presenter mPresenter;
	/**
	 * Never changed, so the pager always opens on the first page.
	 */
	private int pos = 0;
	private ArrayList<String> imgAllDatas;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_chat_show_img_nosings);
		mPresenter=new ListPhotoShowPresenter(new ListPhotoShowRepository(),this,this);
		// Must run before the adapter is created, because the presenter sets imgAllDatas
		// synchronously and the adapter reads its size at construction.
		mPresenter.loadData();
		ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pagers);
		mViewPager.setAdapter(new MyRecyclePagerAdapter());
		mViewPager.setCurrentItem(pos);
		// Keeps one page on each side of the current page built.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Lets the presenter rebuild the title with the new zero-based position.
				mPresenter.pageChangeTitle(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	public class MyPagerViewHolder extends RecyclePagerAdapter.PagerViewHolder {
		
		public MyPagerViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclepager_page,parent, false));
		}

		public void setData(final String data) {
			final TouchImageView img = (TouchImageView) itemView;
			displayImage(data,img);
			img.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					popDialog(data);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
	}

	public class MyRecyclePagerAdapter extends RecyclePagerAdapter<MyPagerViewHolder> {
		/**
		 * Read once at construction; later changes to imgAllDatas are seen only through add and
		 * remove.
		 */
		private int itemCount = imgAllDatas.size();

		@Override
		public int getItemCount() {
			return this.itemCount;
		}

		@Override
		public MyPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyPagerViewHolder(parent);
		}

		@Override
		public void onBindViewHolder(MyPagerViewHolder holder, int position) {
			holder.setData(imgAllDatas.get(position));
		}

		public void add() {
			this.itemCount++;
			this.notifyDataSetChanged();
		}
		
		public void remove() {
			this.itemCount--;
			// Clamped so repeated removals never give a negative page count.
			this.itemCount = this.itemCount < 0 ? 0 : this.itemCount;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 显示图片
	 * @param imgPath
	 * @param img
	 */
	private void displayImage(String imgPath,final TouchImageView img){
		ImageLoader.downloadImage(this, imgPath, new IDownloadResult(""){
			@Override
			public void onResult(byte[] data) {
				// A null result leaves the page without a bitmap and sends no message.
				if(data!=null){
					Bitmap bitmap = null;
					try {
						bitmap = BitmapUtil.getBitmapFromBytes(data);
					}catch(OutOfMemoryError e){
						// If decoding runs out of memory, the placeholder drawable's bitmap is
						// shown instead.
						BitmapDrawable bd=(BitmapDrawable) getResources().getDrawable(com.dortavo.im.android.R.drawable.nopicture);
						bitmap=bd.getBitmap();
					}
					Message msg = new Message();
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("img", img);
					map.put("bitmap", bitmap);
					msg.obj = map;
					msg.what = 1;
					// The view and bitmap travel together in a map, so the handler can set the
					// right page even when pages are recycled between calls.
					myHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Created with the activity on its thread, so setImageBitmap runs there whichever thread the
	 * download callback used; msg.what is not checked.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String,Object> map = (Map<String,Object>)msg.obj;
			TouchImageView img = (TouchImageView)map.get("img");
			Bitmap bitmap = (Bitmap)map.get("bitmap");
			img.setImageBitmap(bitmap);
		}
	};

	@Override
	public void setPresenter(ListPhotoShowContract.Presenter presenter) {
		mPresenter=presenter;
	}

	@Override
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void initPage(List<Fragment> mTabs) {

	}

	@Override
	public void showExceptionToast(String eMsg) {
		DialogUtils.showShortToast(this,eMsg);
	}

	@Override
	public void setImageUrl(List<String> listUrl) {
			// The cast needs the presenter to pass an ArrayList or a subclass of it.
			imgAllDatas= (ArrayList<String>) listUrl;
	}

	/**
	 * Both menu entries download and save the image; only the type code differs, "1" to save and
	 * "2" to save then forward.
	 */
	private void popDialog(final String imgPath){
		final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
		List<MenuItem> menuItemList = new ArrayList<MenuItem>();
		MenuItem menuItem1 = new MenuItem();
		menuItem1.setStyle(MenuItem.MenuItemStyle.COMMON);
		menuItem1.setText("保存到本地");
		menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
			@Override
			public void onClickMenuItem(View v, MenuItem menuItem) {
				saveImgToSDCard(imgPath,"1");
			}
		});

		MenuItem menuItem2 = new MenuItem();
		menuItem2.setText("转发");
		menuItem2.setStyle(MenuItem.MenuItemStyle.COMMON);
		menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
			@Override
			public void onClickMenuItem(View v, MenuItem menuItem) {
				saveImgToSDCard(imgPath,"2");
			}
		});

		menuItemList.add(menuItem1);
		menuItemList.add(menuItem2);
		bottomMenuFragment.setMenuItems(menuItemList);
		bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
	}

	private void saveImgToSDCard(final String imgPath, final String type){
		ProgressExecutor<Map<String,Object>> save=new ProgressExecutor<Map<String,Object>>(this,R.drawable.progress_bar_loading){
			@Override
			public Map<String,Object> execute() throws Exception {
				Map<String,Object> map=new HashMap<String, Object>();
				try {
					// A name made from the time to the second, so two saves in the same second
					// write the same file.
					String fileName = DateUtils.dateToString(new Date(), "yyyyMMddHHmmss");
					Bitmap bitmap = getHttpBitmap(imgPath);
					byte[] bytes=getBytesFromBitmap(bitmap);
					map.put("fileName",fileName);
					map.put("bytes",bytes);
					FileUtils.writeFile(getDtkFile(fileName), bytes);
				}catch (Exception e){
					e.printStackTrace();
					// Rethrown after logging, so errors still reach the ProgressExecutor.
					throw e;
				}
				return map;
			}
			@Override
			public void doResult(Map<String,Object> map) {
				byte[] bytes= (byte[]) map.get("bytes");
				String fileName= (String) map.get("fileName");
				// A failed download leaves bytes null, giving this toast and neither action below.
				if (bytes == null) {
					Toast.makeText(getBaseContext(), "获取不到图片哟", Toast.LENGTH_SHORT).show();
				}
				if (bytes != null && type.equals("1")){
					Toast.makeText(getBaseContext(), "保存成功", Toast.LENGTH_SHORT).show();
				}else if (bytes != null && type.equals("2")){
					Intent intent = new Intent();
					intent.setClass(ListPhotoShowActivity.this, ChatForward.class);
					// The path is rebuilt from the same fileName, so it points at the file written
					// by execute.
					intent.putExtra("path", getDtkFile(fileName));
					intent.putExtra("hhType", 0);
					intent.putExtra("type", "img");
					startActivity(intent);
				}
			}
		};
		save.start();
	}

	/**
	 * The path is built from the public picture folder, the app name, "dtk" and the current user
	 * id. Both the writer and ChatForward use it, so the two always agree.
	 */
	private String getDtkFile(String fileName){
		String appName = PictureUtils.getApplicationName(this);
		File cacheDir = new File(PictureUtils.SAVE_PIC_PATH + File.separator + appName + File.separator + "dtk" + File.separator + LoginUser.getUserid());
		return cacheDir.getAbsolutePath()+File.separator+fileName+".jpg";
	}
	//根据Url得到网上的图片
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// Connection timeout of 6000 ms; any failure is logged and gives a null bitmap.
			conn.setConnectTimeout(6000);//设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);//不缓存
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	//将Bitmap转化为byte数组
	public static byte[] getBytesFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG ignores the quality value 100, so the output is lossless at any setting.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

}
