/*
 * Loads user avatar bitmaps, keyed by the user's local head-photo path plus a style number. A
 * listener is either answered at once from the memory cache or queued under that key. While it
 * waits, a background thread decodes the local file, first downloading the icon bytes from
 * IMCIconService into it when the file is absent. The thread caches the result and posts a Handler
 * callback that answers every queued listener and clears the key. SharedPreferences holds each
 * user's last download time, and getIcon deletes the local file when DateUtils reports more than
 * 3*60 units since then.
 */
package com.dortavo.yxx.android.hudong.hh.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.android.controls.allutils.DateUtils;
import com.android.controls.allutils.FileUtils;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.utils.MemoryCache;

import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//图片加载管理
public class UserAvatorManager {
	
	//圆角样式
	public static final int CONERSTYLE=0;
	
	//方形样式
	public static final int SQUARE=1;
	
	/**
	 * Created by the first getInstance call; Contexts passed on later calls are ignored.
	 */
	private static UserAvatorManager sInstance;
	
	private Context mContext;
	
	private MemoryCache mBitMapMemoryCache = new MemoryCache();
	
	/**
	 * Built with no Looper argument, so listener callbacks run on the thread that constructed the
	 * manager, not on the loader thread.
	 */
	private Handler hander = new Handler();
	
	HashMap<String,List<LoadImageListener>> finishLoadImageObserver = new HashMap<String,List<LoadImageListener>>();
	
	public interface LoadImageListener{
		public void loadSucess(Bitmap bitmap);
		public void loadFail();
	}
	
    public UserAvatorManager(Context context){
    	
    	mContext = context;
    
    }
    
    public static UserAvatorManager getInstance(Context context){
    	
    	if(sInstance==null){
    	
    		sInstance = new UserAvatorManager(context);
    		
    	}
    	
    	return sInstance;
    }
     
    /**
     * On the Handler's thread, gives each queued listener the bitmap now cached for key, which may
     * be null, then drops the key so later requests queue afresh.
     */
    private Runnable getLoadImageSuccessCallBack(final String key){
    	
    	Runnable loadImageSuccessCallBack = new Runnable() {
			
			@Override
			public void run() {
				
				List<LoadImageListener> listeners = finishLoadImageObserver.get(key);
				if(listeners!=null){
					for(LoadImageListener listener:listeners){
						Bitmap bitmap = mBitMapMemoryCache.get(key);
						listener.loadSucess(bitmap);
					}
					finishLoadImageObserver.remove(key);
				}
				
			}
		};
		
		return loadImageSuccessCallBack;
    		
    }
    
    private Runnable getLoadImageFailCallBack(final String key){
    	
    	Runnable loadImageFailCallBack = new Runnable() {
    		
			@Override
			public void run() {
				List<LoadImageListener> listeners = finishLoadImageObserver.get(key);
				if(listeners!=null){
					for(LoadImageListener listener:listeners){
						mBitMapMemoryCache.get(key);
						listener.loadFail();
					}
					finishLoadImageObserver.remove(key);
				}
				
			}
		};
		
		return loadImageFailCallBack;
    		
    }
    
    /**
     * Rebuilds getIcon's path-style key and removes one occurrence of the listener from that key's
     * pending list, so that listener gets no callback.
     */
    public void removeLoadImageListener(String userId,int style,LoadImageListener loadImageLister){
    	
    	String path = "";
		try {
			path = PictureUtils.getHeadPhotoPath(userId, userId, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String key = path+"-"+style;
		
		if(finishLoadImageObserver.containsKey(key)){
			List<LoadImageListener> listeners = finishLoadImageObserver.get(key);
			boolean remove = listeners.remove(loadImageLister);
			if(remove)
				Log.v("", "REMOVE LoadImageListener");
		}
    }
	
	private SharedPreferences share;
    public String getAvator(String userId){
    	// Without a stored time, the current Date's toString text is returned instead.
    	return share.getString("avator_"+userId, ""+new Date());
    }
    
    public void putAvator(String curTime,String userId) {
    	SharedPreferences.Editor editor = share.edit();  
        editor.putString("avator_"+userId,curTime); 
    	editor.commit();
    }
	
	/*****
	 * 获取远程的头像
	 * @param userId 用户的id
	 * @param style 图像样式
	 */
	public void getIcon(String userId,final int style,LoadImageListener loadImageLister){
		if(IMApplication.getInstance().isUpdate){
			PictureUtils.deleteHeadPhotoDir(mContext);
			IMApplication.getInstance().setUpdate(false);
		}
		String path = "";
		String key = "";
		try {
			path = PictureUtils.getHeadPhotoPath(userId, userId, mContext);
			key = path + "-"+style;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// getAvator and putAvator both read share, so it is assigned before the next line.
		share = mContext.getSharedPreferences("avator",Context.MODE_PRIVATE);
		
		String lastCheckUpdateTime = getAvator(userId);		
		String curTime = DateUtils.dateToString(new Date());
	 	// Stale case: deleting the file makes the loader thread download again. A cached bitmap is
	 	// still handed over at once, and the download later replaces it in the cache; on a cache
	 	// miss the listener waits for the download.
	 	if(DateUtils.getDistanceTime(lastCheckUpdateTime, curTime)>(3*60)){
	 		FileUtils.deleteFile(path);
	 		loadLocalUserIconImage(key,loadImageLister);
	 		loadUserIconImage(userId,path,style);
	 	}else{
	 		// A thread starts on every cache miss, including when a request for the same key is
	 		// already pending.
	 		boolean isQueued = loadLocalUserIconImage(key,loadImageLister);
	 		if(isQueued){
	 			loadUserIconImage(userId,path,style);
	 		}
	 	}
	}
	/**
	 * Returns false after answering from the cache, and true after queuing the listener, creating
	 * the key's list on first use.
	 */
	private boolean loadLocalUserIconImage(String key,LoadImageListener loadImageLister){
		try {
			Bitmap bitmap = mBitMapMemoryCache.get(key);
			if(bitmap!=null){
				loadImageLister.loadSucess(bitmap);
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//加载远程数据 
		if(!finishLoadImageObserver.containsKey(key)){
			List<LoadImageListener> listeners = new ArrayList<LoadImageListener>();
			finishLoadImageObserver.put(key, listeners);
			listeners.add(loadImageLister);
		}else{
			List<LoadImageListener> listeners = finishLoadImageObserver.get(key);
			listeners.add(loadImageLister);
		}
		return true;
	}
	
	private void loadLocalUserIconImage(final String path,final String key,final int style,LoadImageListener loadImageLister){
		try {
			Bitmap bitmap = mBitMapMemoryCache.get(key);
			if(bitmap!=null){
				loadImageLister.loadSucess(bitmap);
				return;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//加载远程数据 
		if(!finishLoadImageObserver.containsKey(key)){
			List<LoadImageListener> listeners = new ArrayList<LoadImageListener>();
			finishLoadImageObserver.put(key, listeners);
			listeners.add(loadImageLister);
		}else{
			List<LoadImageListener> listeners = finishLoadImageObserver.get(key);
			listeners.add(loadImageLister);
		}
	}
	
	/**
	 * A null icon caches null, and null bytes cache nothing; the success task is posted either
	 * way, so listeners may receive null. Any exception posts the fail task instead.
	 */
	private void loadUserIconImage(final String userId,final String path,final int style){
		new Thread() {
			@Override
			public void run() {
				String key = path + "-"+style;
				try {
					File f = new File(path);
					if (!f.exists()) {
						IMCIconService service = ClientFactory
								.createService(IMCIconService.class);
						IM_Icon icon = service.getMyIcon(userId);
						if (icon != null) {
							byte[] b = icon.getImg();
							if (b != null) {
								PictureUtils.getFileFromBytes(b,path);
								Bitmap bitmap = getBitMap(path, style);
								share = mContext.getSharedPreferences("avator",Context.MODE_PRIVATE);
								// The time is recorded only after the bytes were written, and
								// getIcon compares against it on the next call.
								putAvator(DateUtils.dateToString(new Date()),userId);
								mBitMapMemoryCache.put(key, bitmap);
							}
						} else {
							mBitMapMemoryCache.put(key, null);
						}
					} else {
						Bitmap bitmap = getBitMap(path, style);
						mBitMapMemoryCache.put(key, bitmap);
					}
					hander.post(getLoadImageSuccessCallBack(key));
				} catch (Exception e) {
					e.printStackTrace();
					hander.post(getLoadImageFailCallBack(key));
				}
			}

		}.start();
	}
	
	
	/**
	 * Passes 120 by 120 to getSmallBitmap, then rounds the corners with radius 180 for CONERSTYLE,
	 * 17 for SQUARE and 0 for any other style.
	 */
	public Bitmap getBitMap(String path,int style) {
		float w = 0;
		if(style == CONERSTYLE){
			w = 180;
		}else if(style == SQUARE){
			w = 17;
		}
		return PictureUtils.getRoundedCornerBitmap(PictureUtils.getSmallBitmap(path,120,120),w);
    }
	
}
