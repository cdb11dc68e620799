/*
 * Runs one image upload through IMManager.processUploadMessage and turns its callback and stream
 * events into UploadImageListener calls. The listener field is read at each event, so
 * setUploadImageListener can redirect an upload that is already running; the field must not be
 * null when an event arrives.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.image;

import com.dortavo.jsxx.imc.android.IMManager;

import eb.io.StreamMonitor;
import eb.pub.Callback;

/**
 * 上传图片对象
 *
 */
public class UploadingImage {

	private String mObjId;
	private UploadImageRepository.UploadImageListener mUploadListener;
	/**
	 * Last processed size from the stream monitor; UploadImageRepository replays it to a listener
	 * that attaches mid-upload.
	 */
	private long mUploadSize;
	
	public UploadingImage(String objid,UploadImageRepository.UploadImageListener uploadListener){
		mObjId = objid;
		mUploadListener = uploadListener;
	}
	
	public long getUploadSize(){
		return mUploadSize;
	}
	
	public void setUploadImageListener(UploadImageRepository.UploadImageListener uploadListener){
		mUploadListener = uploadListener;
	}
	
	public void uploadImage(){
		
		Callback<String>  callback = new Callback<String>() {
			
			@Override
			public void onSuccess(String t) {

			mUploadListener.uploadSuccess();
			
			}
			
			@Override
			public void onFailure(Throwable caught) {
			
				mUploadListener.uploadFail();
			}
		};
		
		StreamMonitor  monitor= new StreamMonitor() {
			
			@Override
			public void fireStreamStart(String filePath) {
				mUploadListener.startUpload();
				
			}
			
			@Override
			public void fireStreamProcess(String mFilePath, long totolSize, long processedSize) {

				mUploadListener.updateProgress(processedSize);

				mUploadSize = processedSize;
			}
			
			// Finish and interrupt events are ignored, so completion reaches the listener only
			// through the callback's onSuccess or onFailure.
			@Override
			public void fireStreamFinish(String downFilePath, long totolSize) {

				}
			
			@Override
			public void fireInterruped(String filePath, long totolSize,long minSize) {

			}
		};
		
		IMManager.processUploadMessage(mObjId, callback, monitor);
	}
}
