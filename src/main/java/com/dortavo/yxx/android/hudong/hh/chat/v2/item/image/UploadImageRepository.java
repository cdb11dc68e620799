/*
 * Tracks image uploads in progress, one UploadingImage per objid, so a view that comes back to a
 * message can reattach to its running upload instead of starting another. Each caller's listener
 * is wrapped in InnerUploadImageListener, which forwards events and drops the map entry when the
 * upload succeeds or fails. After that, uploadImage for the same objid starts a new upload.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.image;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *  图片上传类
 *
 */
public class UploadImageRepository {
	
	/**
	 * Created lazily by getInstance; the public constructor still allows separate instances, each
	 * with its own map.
	 */
	private static UploadImageRepository sInstance;
	
	/**
	 * Keyed by objid; holds only uploads that have not yet reported success or failure.
	 */
	private Map<String, UploadingImage> mUploadingImages;
	
	public UploadImageRepository(){
		
		mUploadingImages = new HashMap<String, UploadingImage>();
	}

	/**
	 * 建立单例
	 * @return UploadImageRepository
	 */
	public static UploadImageRepository getInstance(){
		
		if(sInstance == null){
			sInstance = new UploadImageRepository();
		}
		return sInstance;
	}
	
	/**
	 *  生命上传图片监听对象
	 *
	 */
	public interface UploadImageListener{
		
		/**
		 * 开始上传图片
		 */
		public void startUpload();
		
		/**
		 * 完成图片上传
		 */
		public void finishUpload();
		
		/**
		 * 上传成功
		 */
		public void uploadSuccess();
		
		/**
		 * 上传失败
		 */
		public void uploadFail();
		
		
		/**
		 * 更新图片上传进度
		 * @param size 已经上传图片的大小
		 */
		public void updateProgress(long size);
	}
	
	/**
	 * Non-static, so it can remove its entry from the owning repository. A null inner listener is
	 * allowed and only skips forwarding, and removeUploadImageListener relies on that.
	 */
	public class InnerUploadImageListener implements UploadImageListener{

		private String mObjId;
		private UploadImageListener mUploadImageListener;
		
		private InnerUploadImageListener(String objid,UploadImageListener listener){
			this.mObjId = objid;
			mUploadImageListener = listener;
		}
		@Override
		public void startUpload() {
			if (mUploadImageListener != null) {
				mUploadImageListener.startUpload();
			}
		}

		@Override
		public void finishUpload() {
			if (mUploadImageListener != null) {
				mUploadImageListener.finishUpload();
			}
		}

		@Override
		public void uploadSuccess() {
			if (mUploadImageListener != null) {
				mUploadImageListener.uploadSuccess();
			}
			
			// Removal follows the forwarding, so the caller is notified before the objid becomes
			// free for a new upload; finishUpload removes nothing.
			removeUploadingImage(mObjId);
		}

		@Override
		public void uploadFail() {
			if (mUploadImageListener != null) {
				mUploadImageListener.uploadFail();
			}
			
			removeUploadingImage(mObjId);
		}

		@Override
		public void updateProgress(long uploadedSize) {
			if (mUploadImageListener != null) {
				mUploadImageListener.updateProgress(uploadedSize);
			}
			
		}
		
	}
	
	/**
	 * If the objid is already uploading, this swaps in a new wrapped listener and replays the last
	 * recorded size at once, so progress shows immediately; otherwise it starts the upload.
	 */
	public void addUploadImageLisener(String objid,UploadImageListener uploadListener){
		
		UploadingImage uploadingImage = getUploadingImage(objid);
		
		if (uploadingImage != null) {
			// 创建一个内隐类监听者
			UploadImageListener innerUploadListener = new InnerUploadImageListener(objid, uploadListener);
			// 保存监听者到上传图片对象
			uploadingImage.setUploadImageListener(innerUploadListener);
			
			// 获取当前已经上传的图片大小
			long uploadSize = uploadingImage.getUploadSize();
			uploadListener.updateProgress(uploadSize);
		} else {
			// 上传图片
			uploadImage(objid, uploadListener);
		}
		
	}
	
	/**
	 * 移除上传图片监听
	 */
	public void removeUploadImageListener(String objid){
		
		// Keeps the upload running but detaches the caller by installing a wrapper with a null
		// listener, which still clears the map entry when the upload ends.
		UploadingImage uploadingImage = getUploadingImage(objid);
		
		if (uploadingImage != null) {
			// 创建一个内部类监听者
			UploadImageListener innerUploadListener = new InnerUploadImageListener(objid, null);
			// 保存监听者到上传图片对象
			uploadingImage.setUploadImageListener(innerUploadListener);
		}
	}
	
	/**
	 * 上传图片
	 * @param objid
	 * @param uploadListener
	 */
	public void uploadImage(String objid,UploadImageListener uploadListener){
		
		// 创建上传图片监听者
		UploadImageListener innerUploadListener = new InnerUploadImageListener(objid, uploadListener);
		
		UploadingImage uploadingImage = getUploadingImage(objid);
		
		// An existing upload only gets the new listener, so a second call for the same objid never
		// starts a second upload.
		if (uploadingImage != null) {
			// 保存监听者到上传图片对象
			uploadingImage.setUploadImageListener(innerUploadListener);
			
		} else {
			// 创建上传图片对象
			uploadingImage = new UploadingImage(objid, innerUploadListener);
			
			// 保存到仓库
			mUploadingImages.put(objid, uploadingImage);
			
			// 启动上传图片
			uploadingImage.uploadImage();
		}
	}
	
	/**
	 * 移除上传图片的对象
	 * @param objid
	 */
	public void removeUploadingImage(String objid){
		mUploadingImages.remove(objid);
	}
	
	/**
	 * 获取上传图片对象
	 * @param objid
	 * @return
	 */
	private UploadingImage getUploadingImage(String objid){
		return mUploadingImages.get(objid);
	}
}
