/*
 * Acts as the presenter between the pay-off detail view and its repository. Collecting,
 * uncollecting, rating and fetching ceping data go to the repository with a callback, and each
 * callback turns the result into a view update or a toast. Downloads run in an inner AsyncTask and
 * pick a toast from the integer code the downloader returns. Sharing builds a ShareEntity from the
 * item and a ShareUntils bound to the view's container. The activity, view and repository are
 * fixed at construction.
 */
package com.dortavo.yxx.android.ts.v2;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.dortavo.payandshare.share.ShareEntity;
import com.dortavo.payandshare.share.ShareUntils;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.pay.YxxPayConstants;
import com.dortavo.yxx.android.utils.HttpDownloader;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;

import eb.client.LoginUser;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

public class TsXxbDetailPayOffActivityV2Presenter implements TsXxbDetailPayOffActivityV2Contract.Presenter{
	private TsXxbDetailPayOffActivityV2Repository repository;
	private TsXxbDetailPayOffActivityV2Contract.View mView;
	private Activity activity;
	private ShareEntity shareEntity = null;//分享实体类
	private ShareUntils shareutils;//分享控件
	
	public TsXxbDetailPayOffActivityV2Presenter(Activity activity,TsXxbDetailPayOffActivityV2Contract.View view){
		this.activity = activity;
		mView = view;
		repository = new TsXxbDetailPayOffActivityV2Repository();
	}
	
	public void start() {}
	
	@Override
	public void reCreateShareUntils(Ts_xxb ts_xxb_detail){
		// A new entity and share helper are made on each call, replacing any earlier ones, so
		// sharing always reflects the last item passed in.
		shareEntity = new ShareEntity();
		shareEntity.setContent_id("test");
		shareEntity.setTitle(ts_xxb_detail.getName());
		shareEntity.setType_img(ts_xxb_detail.getIconUrl());
		shareEntity.setUrl(ts_xxb_detail.getShareUrl());

		shareEntity.setQqAppId(YxxPayConstants.QQ_APP_ID);
		shareEntity.setWxAppId(YxxPayConstants.WX_APP_ID);
		shareEntity.setWbAppId(YxxPayConstants.WB_APP_ID);

		if (ts_xxb_detail.getShareUrl().startsWith("http://") || ts_xxb_detail.getShareUrl().startsWith("https://")) {
			shareEntity.setUrl(ts_xxb_detail.getShareUrl());
		} else {
			shareEntity.setUrl("http://" + ts_xxb_detail.getShareUrl());
		}
		shareutils =  new ShareUntils(activity, mView.getContainerView(), shareEntity);
	}
	@Override
	public void getCepingLxj(TsXxbDetailPayOffActivityV2 tsXxbDetailPayOffActivityV2, Ts_xxb ts_xxb_detail){

		repository.getCepingLxj(tsXxbDetailPayOffActivityV2, ts_xxb_detail,new DataSourceCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
			// The map from the repository goes to the view unchanged.
			mView.goCeping(result);
			}

			@Override
			public void onFail(Exception e) {
			mView.showToast(e.getMessage());

			}
		});
	}
	
	@Override
	public void share(View parent) {
	}
	@Override
	public void download(String fileurl,String filepath){
		// A new task is made per call because an AsyncTask instance can execute only once.
		downloadPdf d = new downloadPdf(fileurl,filepath);
		d.execute();
	}
	
	
	class downloadPdf extends AsyncTask<Void, Void, Integer>{
		String fileurl;
		String filepath;
		public downloadPdf(String fileurl,String filepath){
			this.fileurl = fileurl;
			this.filepath = filepath;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			int downloadResult= 0;
			try {
				HttpDownloader download = new HttpDownloader();
				// downfile's code is read in onPostExecute: 0 means downloaded, 1 means already
				// downloaded, and any other value means failure.
				downloadResult = download.downfile(fileurl,filepath, "");
			} catch (Exception e) {
				// An exception is mapped to -1 so it shows the failure toast and is not mistaken
				// for success.
				downloadResult = -1;
				e.printStackTrace();
			}
			
			return downloadResult;
		}
		
		@Override
		protected void onPostExecute(Integer t) {
			// onPostExecute runs on the main thread, so the view can show the toast directly.
			if(t==0){
				mView.showToast("下载成功");
			}else if(t==1){
				mView.showToast("已经下载过");
			}else{
				mView.showToast("下载失败");
			}
		}
	}

	@Override
	public void uploadMyPingJia(Ts_xxb ts_xxb_detail, float chosenRating){
		repository.uploadMyPingJia(ts_xxb_detail, chosenRating,activity,new DataSourceCallBack<Double>() {
			@Override
			public void onSuccess(Double result) {
// The view gets the Double returned by the rating service call.
mView.setTsXxbPj(result);
			}

			@Override
			public void onFail(Exception e) {
				mView.showToast("评分失败");
				e.printStackTrace();
			}
		});
	}

	@Override
	public void unCollection(Ts_xxb ts_xxb_detail){
		repository.unCollection(ts_xxb_detail, activity,new DataSourceCallBack<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				// Only a result of exactly 1 counts as success. The view's collect record is then
				// cleared to null.
				if(result==1){
					mView.setTsXxbSc(null);
					mView.showToast("取消收藏成功");
				}else{
					mView.showToast("取消收藏失败");
				}
			}

			@Override
			public void onFail(Exception e) {
				mView.showToast("取消收藏失败");
				e.printStackTrace();
			}
		});

	}

	@Override
	public void collection(Ts_xxb ts_xxb_detail){
		repository.collection(ts_xxb_detail, activity,new DataSourceCallBack<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				if(result==1){
					// On success a collect record is rebuilt locally rather than reloaded. The
					// collector id uses the same student-or-user choice the repository sent, the
					// time is now, and the record goes on both the item and the view.
					String ksh;
					if (LoginUser.isStudent()) {
						ksh = LoginUser.getStudent().getId();
					} else {
						ksh = LoginUser.getUserid();
					}
					Ts_xxb_sc sc = new Ts_xxb_sc();
					sc.setScr(ksh);
					sc.setScsj(new Timestamp(new Date().getTime()));
					sc.setXxbId(ts_xxb_detail.getId());
					ts_xxb_detail.setXxbSc(sc);
					mView.setTsXxbSc(sc);
					mView.showToast("收藏成功");
				}else{
					mView.showToast("收藏失败");
				}
			}

			@Override
			public void onFail(Exception e) {
				mView.showToast("收藏失败");
				e.printStackTrace();
			}
		});
	}
}
