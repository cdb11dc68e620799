/*
 * Drives one file message row in the chat list, for both the incoming (left) and outgoing (right)
 * layouts. A refresh call binds a ChatMsgEntityVO and detaches repository listeners left over from
 * a different, previously bound message. It then corrects stale in-progress statuses against what
 * the repository is actually doing and picks tip, button and progress visibility from the status
 * code. Download and upload progress arrive through listener callbacks that read the currently
 * bound entity and view. User actions (resend, download, forward, view, withdraw) also read the
 * bound entity, so a refresh must run first; withdraw also needs setChatPresenter to have supplied
 * the chat presenter and member list.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.file;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.controls.camera.util.FileUtil;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.MessageObjectService;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemChatViewPresenter;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hudong.hh.chat.v2.vo.ChatMsgEntityVO;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.util.ArrayList;

public class FileItemViewPresenter extends ItemChatViewPresenter implements FileItemViewContract.Presenter {
	private String appId;
	private FileItemViewContract.RightView mRightView;
	private FileItemViewContract.View mView;
	/**
	 * Message currently bound to the row; it is replaced on every refresh and read by the
	 * listeners and actions below.
	 */
	private ChatMsgEntityVO mChatMsgEntity;
	private ChatRepository mChatRepository;
	/**
	 * Set only through setChatPresenter; fileWithdraw uses these three fields to choose the
	 * retract service and to post the withdrawal notice.
	 */
	public  ChatContract.Presenter mChatPresenter;
	public boolean isGr;// 是否是单聊
	public ArrayList<String> mListQunMember;
	
	public FileItemViewPresenter(ItemViewContract.View view, boolean leftViewFlag, ChatRepository chatRepository) {
		super(view, leftViewFlag, chatRepository);
		// The view passed in must implement FileItemViewContract.View, or this cast throws
		// ClassCastException.
		mView = (FileItemViewContract.View) view;
		mChatRepository = chatRepository;
	}

	@Override
	public void refreshLeftView(ChatMsgEntityVO entity) {
		// The previous entity is kept so _refreshView can tell whether the row now shows a
		// different message.
		final ChatMsgEntityVO oldEntity = mChatMsgEntity;
		mChatMsgEntity = entity;
		_refreshView(oldEntity);
	}
	
	private void _refreshView(ChatMsgEntityVO oldEntity) {
		// a new binding of the same message (a layout pass) keeps the listener of its running download
		if (oldEntity != null && !TextUtils.equals(oldEntity.getObjid(), mChatMsgEntity.getObjid())) {
			String oldObjId = oldEntity.getObjid();
			mChatRepository.removeDownloadingListener(oldObjId);
		}
		int downloadStatus = mChatMsgEntity.getIsDownload();
		String objId = mChatMsgEntity.getObjid();
		// 状态为下载中但实际没有在下载，改为下载失败
		if (downloadStatus == 3 && !mChatRepository.isDownload(objId)) {
			downloadStatus = 1;
			// The corrected status is written back so the stored message no longer claims to be
			// downloading.
			mChatMsgEntity.setIsDownload(downloadStatus);
			mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);
		}
		String desc = mChatMsgEntity.getDesc();
		mView.setFileIcon(desc);
		mView.setFileName(desc);
		// Status codes other than 0 to 3 change no visibility, so the row keeps whatever the
		// previous binding showed.
		switch (downloadStatus) {
		// 未下载
		case 0:
			mView.showNotDownloadTip();
			mView.showDownloadButton();
			mView.hiddenProgessView();
			break;
		// 下载失败
		case 1:
			mView.showDownloadFailTip();
			mView.showDownloadButton();
			mView.hiddenProgessView();
			break;
		// 下载成功
		case 2:
			mView.showDownloadSuccessTip();
			mView.hiddenDownloadButton();
			mView.hiddenProgessView();
			break;
		// 下载中
		case 3:
			mView.showDownloadingTip();
			mView.showProgessView();
			mView.hiddenDownloadButton();
			long downloadSize = mChatRepository.getDownloadProgess(objId);
			// Percent in long arithmetic: 300 of 1200 bytes gives 300*100/1200 = 25; a zero file
			// size shows 0 instead of dividing by zero.
			int progress = mChatMsgEntity.getFileSize()==0 ? 0 : (int)(downloadSize*100/mChatMsgEntity.getFileSize());
			mView.setProgessValue(progress);
			break;
		}
		
	}
	
	/**
	 * Registered per message id by refreshRightView while an upload runs; it writes to mRightView,
	 * which refreshRightView sets before registering it.
	 */
	private ChatRepository.UploadFileListener mUploadFileListener = new ChatRepository.UploadFileListener() {

		@Override
		public void uploadSuccess() {
			mRightView.hiddenResendButton();
		}
		
		@Override
		public void uploadFail() {
			File file = new File(mChatMsgEntity.getPath());
			// 若 文件 已经被删除，则不提供重发选项
			if (file.exists()) {
				mRightView.showResendButton();
			}
			
		}
		
		@Override
		public void updateProgress(long uploadedSize) {
			// The bar is shown on every tick, so progress appears even if startUpload was not
			// delivered to this row.
			mRightView.showProgessView();
			int progress = mChatMsgEntity.getFileSize()==0 ? 0 : (int)(uploadedSize*100/mChatMsgEntity.getFileSize());
			mRightView.setProgessValue(progress);
		}
		
		@Override
		public void startUpload() {
			mRightView.showProgessView();
			mRightView.setProgessValue(0);
		}
	};
	
	@Override
	public void refreshRightView(ChatMsgEntityVO entity) {
		// A null entity is replaced by a placeholder with status 1 (failed) and id -1, so the code
		// below needs no null checks.
		if (entity == null) {
			entity = new ChatMsgEntityVO();
			entity.setSendStatus((short) 1);
			entity.setId(-1);
		}
		// old chatmessageentity
		ChatMsgEntityVO oldChatMsgEntity = mChatMsgEntity;
		mChatMsgEntity = entity;
		// refreshRightView is only valid for the right-side layout, because the view must also
		// implement RightView.
		mRightView = (FileItemViewContract.RightView)mView;
		// 若是前后消息内容不相同，将前面的消息发送监听去除掉
		if (oldChatMsgEntity != null && !TextUtils.equals(oldChatMsgEntity.getObjid(), mChatMsgEntity.getObjid())) {
			// Both the upload and download listeners of the old message are detached; rebinding
			// the same message keeps them running.
			mChatRepository.removeSendMessageUploadListener(oldChatMsgEntity.getId());
			mChatRepository.removeDownloadingListener(oldChatMsgEntity.getObjid());
		}
		// current chatmessageentity id
		int id = mChatMsgEntity.getId();
		int sendStatus = mChatMsgEntity.getSendStatus();
		// 若当前消息没有发送成功并且不在发送列表中，则重置为发送失败状态
		if (sendStatus != 2 && !mChatRepository.isSendingMessage(id)) {
			resetChatMsgEntityFailSendStatus(mChatMsgEntity);
			mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);
			// The status is read again because the reset helper decides which failed code the
			// entity now carries.
			sendStatus = mChatMsgEntity.getSendStatus();
		}
		String desc = mChatMsgEntity.getDesc();
		mView.setFileIcon(desc);
		mView.setFileName(desc);
		
		// Codes not listed here leave the row's visibility unchanged.
		switch (sendStatus) {
		// 上传中
		case 0:
		case 4:
		case 6:
		case 7:
			mRightView.showUploading();
			mRightView.showProgessView();
			mRightView.showUploading();
			mRightView.hiddenResendButton();
			mRightView.hiddenDownloadButton();
			// Same percent rule as the download path, for example 512 of 2048 bytes gives 25; the
			// zero check avoids division by zero.
			long uploadedSize = mChatRepository.getUploadFileProgess(id);
			int progress = 0;
			if (mChatMsgEntity.getFileSize()!= 0){
				progress = (int)(uploadedSize*100/mChatMsgEntity.getFileSize());
			}
			mRightView.setProgessValue(progress);
			// Registering the listener routes later upload ticks and the final result to this row.
			mChatRepository.setSendMessageUploadListener(id, mUploadFileListener);
			
			break;
		// 发送失败
		case 1:
		case 3:
		case 5:
			mRightView.showUploadFail();
			mRightView.showResendButton();
			mRightView.hiddenDownloadButton();
			mRightView.hiddenProgessView();
			break;
		// 发送成功
		case 2:
			mRightView.hiddenProgessView();
			mRightView.hiddenResendButton();
			// A sent file whose local copy is gone offers a download instead of hiding the button.
			if (isFileExist()) {
				mRightView.hiddenDownloadButton();
			} else {
				mRightView.showDownloadButton();
			}
			mRightView.showUploadSuccess();
			break;
		}
	}
	
	private boolean isFileExist() {
		String filePath = mChatMsgEntity.getPath();
		if (!TextUtils.isEmpty(filePath)) {
			return new File(filePath).exists();
		}
		return false;
	}

	/**
	 * Set by resendMessage and cleared by the handler 10 seconds later, so repeated taps within
	 * that window are ignored.
	 */
	private boolean isDoubleClick = false;
	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that builds
	 * the presenter.
	 */
	private Handler doubleClickHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isDoubleClick = false;
        }
    };
	
	@Override
	public void resendMessage() {
		// 防止在短时间内重复操作
		if (!isDoubleClick) {
			isDoubleClick = true;
			doubleClickHandler.sendEmptyMessageDelayed(1, 10000);
			// 重置发送状态
			resetChatMsgEntitySuccessSendStatus(mChatMsgEntity);
			// 写入数据库
			mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);
			// App bus subscribers receive the same entity object whose status was just reset and
			// stored.
			AppBus.getInstance().post(new ResendMessageEventData(mChatMsgEntity));
			// 刷新发送状态显示
			refreshRightView(mChatMsgEntity);
		}
	}
	
	/**
	 * 下载文件
	 */
	@Override
	public void downloadFile() {
		// The buttons change at once, before the repository reports startDownload.
		mView.hiddenDownloadButton();
		mView.showDownloadingTip();
		int id = mChatMsgEntity.getId();
		mChatRepository.downloadFile(id, new ChatRepository.DownloadListener() {
			
			@Override
			public void updateDownloadProgessValue(long uploadedSize) {
				mView.showProgessView();
				int progress = mChatMsgEntity.getFileSize()==0 ? 0 :(int)(uploadedSize*100/mChatMsgEntity.getFileSize());
				mView.setProgessValue(progress);
			}
			
			@Override
			public void startDownload() {
				// Only the in-memory status changes; if the download stops without a callback,
				// _refreshView later sees status 3 with no running download and rewrites it as
				// failed.
				mChatMsgEntity.setIsDownload(3);
				mView.showProgessView();
				mView.showDownloadingTip();
				mView.setProgessValue(0);
			}
			
			@Override
			public void loadSuccess(String objId, String localPath) {
				mChatMsgEntity.setPath(localPath);
				mChatMsgEntity.setIsDownload(2);
				// The success tip comes from finishDownload, not from this callback.
				mChatRepository.sendHasDownloadFileMessage(mChatMsgEntity);
			}
			
			@Override
			public void loadFail() {
				mChatMsgEntity.setIsDownload(1);
				mView.hiddenProgessView();
				mView.showDownloadFailTip();
				mView.showDownloadButton();
			}
			
			@Override
			public void finishDownload() {
				mView.hiddenProgessView();
				mView.showDownloadSuccessTip();
			}
		});
	}

	/**
	 * 转发文件
	 */
	@Override
	public void forwardFile() {
		String filePath = mChatMsgEntity.getPath();
		if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
			mView.showNotFileTip();
			return;
		}
		String qianzui="";
		// Example: desc "plan.final.pdf" keeps only "plan". A desc without a dot leaves the prefix
		// empty, so the name starts with the dot. The extension comes from the local path, not
		// from desc.
		String[] descStrs =  mChatMsgEntity.getDesc().split("\\.");
		if(descStrs!=null && descStrs.length>1){
			qianzui = descStrs[0];
		}
		String houzui = FileUtil.getExtensionName(filePath);
		
		String fileName = qianzui + "." + houzui;
		
		int sessionType = mChatMsgEntity.getSessionType();
		mView.openForwardPage(filePath, sessionType, fileName);
	}
	
	/**
	 * 查看文件目录
	 */
	@Override
	public void viewFileDir() {
		String filePath = mChatMsgEntity.getPath();
		if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
			mView.showNotFileTip();
			return;
		}
		mView.openFileDirPage(filePath);
		
	}

	@Override
	public void setChatPresenter(ChatContract.Presenter mChatPresenter, boolean isGr,ArrayList<String> mListQunMember) {
		this.mChatPresenter = mChatPresenter;
		this.isGr = isGr;
		this.mListQunMember = mListQunMember;
	}

	@Override
	public void fileWithdraw() {
		// Nothing happens when no user is logged in.
		if (IMManager.isLogin()) {
			// 消息对象id和发送即可
			final String objId = mChatMsgEntity.getObjid();
			final String packageId = mChatMsgEntity.getPackedid();
			new ProgressExecutor<Integer>(null,R.drawable.progress_bar_loading) {
	
				@Override
				public Integer execute() throws Exception {
					// The message object is deleted by objId before the retraction by packageId;
					// isGr true picks the friend retract service, otherwise the group one.
					Integer result;
					// 删除消息对象
					ClientFactory.createService(MessageObjectService.class).delete(objId);
					// 执行服务器端撤回消息：好友或群
					if (isGr) {
						result = IMManager.imAppProvider.createIMCService().retractMessage(packageId);
					} else {
						result = IMManager.imAppProvider.createIMCQunService().retractQunMessage(packageId);
					}
					DialogUtils.showELog("张三测试徹回",  "result:" + result);
					return result;
				}
	
				@Override
				public void doResult(Integer result) {
					// Posts a withdrawal notice as a text message carrying packageId and the
					// current user name to mListQunMember; mChatPresenter must have been set
					// through setChatPresenter.
					mChatPresenter.sendTextMessage("{<XD H=\"" + packageId + "\" P=\"jsz=~all\">" + LoginUser.user.getUserName() + "撤回了一条消息</XD>}", mListQunMember);
				}
	
				@Override
				public void doException(final Exception ex) {
					super.doException(ex);
					DialogUtils.showLongToast(getContext(), "撤回消息失败，请联系后台管理员");
					ex.printStackTrace();
				}

			}.start();
	
		}
	

	}
	
	/**
	 * 查看文件
	 */
	@Override
	public void viewFile() {
		String filePath = mChatMsgEntity.getPath();
		if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
			mView.showNotFileTip();
			return;
		}
		// 显示的文件名称
		String realFileName = mChatMsgEntity.getDesc();
		// desc, not the name of the local file, is shown as the file name on the detail page.
		mView.openFileDetailPage(filePath, realFileName);
	}

}
