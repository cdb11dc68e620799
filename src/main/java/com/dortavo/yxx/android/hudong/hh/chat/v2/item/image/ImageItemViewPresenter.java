/*
 * Drives one image bubble in the chat list: it binds a chat message entity to an image item view,
 * fetches the picture through ChatRepository with a fresh LoadImageListener, and on the right-hand
 * side also mirrors send status and upload progress. refreshLeftView and refreshRightView swap in
 * the new entity and detach the listeners that the previously bound entity registered, so a reused
 * row does not get callbacks for the old message. Listener callbacks and menu actions all read the
 * shared mChatMsgEntity field, so they act on whichever message is bound at that moment.
 * refreshRightView must run before any RightView callback, since it is the only place mRightView
 * is assigned.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import java.util.Map;

/**
 * 
 * 图片元素展现层
 * 
 *
 */
public class ImageItemViewPresenter extends ItemChatViewPresenter implements ImageItemViewContract.Presenter{

	private static final String TAG=ImageItemViewPresenter.class.getName();
	/**接收 私聊，群聊中通过intent的方式传递过来的数据（appid）*/
	private String appId;
	/**
	 * The view passed to the constructor, cast at construction; the cast throws ClassCastException
	 * there if that view does not implement ImageItemViewContract.View.
	 */
	private ImageItemViewContract.View mView;
	/**
	 * The same object as mView seen as a RightView; it stays null until refreshRightView first
	 * runs.
	 */
	private ImageItemViewContract.RightView mRightView;
	private ChatRepository mChatRepository;
	/** 聊天单条数据 */
	private ChatMsgEntityVO mChatMsgEntity;
	private Context mCtx;
	/**聊天的群成员*/
	public ArrayList<String> mListQunMember;
	/** 收发消息监听*/
	public ChatContract.Presenter mChatPresenter;
	/** 是否是个人（私聊）信息*/	
	public boolean isGr;

	/**
	 * @param view
	 * @param isLeftView
	 * @param chatRepository
	 */
	public ImageItemViewPresenter(ItemViewContract.View view, boolean isLeftView,
								  ChatRepository chatRepository,Context context) {
		super(view, isLeftView, chatRepository);

		this.mView = (ImageItemViewContract.View) view;
		this.mChatRepository = chatRepository;
		this.mCtx=context;
	}

	@Override
	public void refreshLeftView(ChatMsgEntityVO entity) {
		mView.bindDataToView(entity);

		// 界面控件刷新，释放控件对原来的item Entity对象的引引用
		ChatMsgEntityVO oldEntity = mChatMsgEntity;

		// 引用新的item Entity对象
		mChatMsgEntity = entity;

		// 刷新元素界面展现的数据
		_refreshView(oldEntity);
	}
	/**
	 * Shows the bound entity's picture according to its download status: 1 shows the reload button
	 * with no image, 0 or 2 clear the image and ask the repository to load it, and any other value
	 * leaves the views as they are. The old entity's download listener is removed first, keyed by
	 * its objid, so a reused row stops reacting to the previous message's download.
	 */
	private void _refreshView(ChatMsgEntityVO oldEntity) {

		mChatMsgEntity.getObjid();

		if (oldEntity != null) {
			// 释放之前引引用的Entity对象
			String oldObjId = oldEntity.getObjid();
			mChatRepository.removeDownloadingListener(oldObjId);
		}

		// 创建下载图片监听对象
		ChatRepository.LoadImageListener loadImagelistener = newLoadImageListener();

		// 加载聊天元素的数据
		int downloadStatus = mChatMsgEntity.getIsDownload();
		if (downloadStatus == 1) {
			// 其他文件下载失败

			mView.setChatContentImageView(null);

			// 显示重新下载按钮，并隐藏的进度条
			mView.showReloadImageButton();
			mView.hiddenProgessView();

		} else if (downloadStatus == 0 || downloadStatus == 2) {

			mView.setChatContentImageView(null);

			// 隐藏重新下载按钮
			mView.hiddenReloadImageButton();

			// 重新加载图片
			int id = mChatMsgEntity.getId();
			// The listener is created per call, and its callbacks read mChatMsgEntity when they
			// fire, so they report into whichever entity is bound at that time.
			mChatRepository.getChatContentImage(id, loadImagelistener);
		}

	}

	/**
	 * 创建一个图片加载监听对象。
	 * @return 加载图片监听对象
	 */
	private ChatRepository.LoadImageListener newLoadImageListener() {
		
		ChatRepository.LoadImageListener loadImagelistener = new ChatRepository.LoadImageListener() {

			// Last size reported to this listener; it is kept only to log when the reported size
			// goes backwards.
			private long mCurrentDownloadSize = 0;

			@Override
			public void loadSucess(final Bitmap bitmap) {

				// 隐藏进度条
				mView.hiddenProgessView();

				// 显示图片
				mView.setChatContentImageView(bitmap);
			}

			@Override
			public void loadFail() {

				// 隐藏进度条
				mView.hiddenProgessView();

			}

			@Override
			public void updateDownLoadProgessValue(long dowloadSize) {
				int progessValue;
				// Progress is a percentage of the entity's file size: 512 bytes of 2048 gives
				// (100.0*512)/2048 = 25, and a size of 0 is set to 0 directly.
				if (dowloadSize == 0) {
					progessValue = 0;
				} else {
					// 本次进度条 = 本次下载量 / 总大小
					progessValue = (int) ((100.0 * dowloadSize) / mChatMsgEntity
							.getFileSize());
				}

				if (mCurrentDownloadSize > dowloadSize) {
					DialogUtils.showILog(TAG, "dowloadSize 出错了");
				}
				mCurrentDownloadSize = dowloadSize;
				if (dowloadSize > mChatMsgEntity.getFileSize()) {
					DialogUtils.showILog(TAG, "dowloadSize more than 100%");
				}
				mView.setProgessValue(progessValue);
			}

			@Override
			public void startDownLoadImage() {
				mView.showProgessView();
			}

			// Marks the entity downloaded with 2, a status _refreshView also loads from, and
			// stores the path. It then inserts the row when none exists for this packedid and
			// userId, and otherwise updates the row's path.
			@Override
			public void finishDownLoadImage(String imageFilePath) {

				// 设置数据实体图片下载状态为成功
				mChatMsgEntity.setIsDownload(2);
				// 设置数据实体文件为文件路径
				mChatMsgEntity.setPath(imageFilePath);
				// 更新实体对象
				Map<String, Object> map=mChatRepository.getChatMsg(mChatMsgEntity.getPackedid(),mChatMsgEntity.getUserId());
				if (map==null) {
					mChatRepository.saveChatMessage(mChatMsgEntity);
				}else{
					mChatRepository.updateChatMessageWhithPath(mChatMsgEntity);
				}

			}

		};
		return loadImagelistener;
	}

	/**
	 * Binds an outgoing message. The old entity's upload listener is removed only when its objid
	 * differs, so rebinding the same message keeps its upload callbacks.
	 */
	@Override
	public void refreshRightView(ChatMsgEntityVO entity) {

		// 界面控件刷新，释放控件对原来的item Entity对象的引引用
		ChatMsgEntityVO oldChatMsgEntity = mChatMsgEntity;

		// 引用新的item Entity对象
		mChatMsgEntity = entity;

		// 替换mView成RightView
		mRightView = (ImageItemViewContract.RightView) mView;

		if (oldChatMsgEntity != null) {
			// 释放之前引引用的Entity对象
			if (!oldChatMsgEntity.getObjid().equals(
					mChatMsgEntity.getObjid())) {
				mChatRepository
						.removeSendMessageUploadListener(oldChatMsgEntity
								.getId());
			}
		}

		int id = mChatMsgEntity.getId();
		mChatMsgEntity.getObjid();

		int sendStatus = mChatMsgEntity.getSendStatus();
		// Any status but 2 is rewritten to the failed-send status and saved unless the repository
		// reports the message as still sending; for example a stored status 0 with no running send
		// is persisted as failed.
		if (sendStatus != 2) {
			// 如果没有被发送，将状态改成发送失败。
			if (!mChatRepository.isSendingMessage(id)) {
				resetChatMsgEntityFailSendStatus(mChatMsgEntity);
				mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);
			}
		}

		// 刷新元素界面展现的数据
		switch (sendStatus) {
		// Status 2 hides the progress bar and the resend button, and shows the picture through the
		// same download path as the left side.
		case 2: {

			mRightView.hiddenProgessView();
			mRightView.hiddenResendButton();

			_refreshView(oldChatMsgEntity);
			break;
		}
		// Statuses 1, 3 and 5 load the picture and offer the resend button.
		case 1:
		case 3:
		case 5: {

			mChatRepository.getChatContentImage(id,newLoadImageListener());

			mRightView.hiddenProgessView();
			mRightView.showResendButton();

			break;
		}
		// Statuses 0, 4, 6 and 7 show progress: the current uploaded size becomes a percentage,
		// e.g. 300 of 1200 bytes gives 300*100/1200 = 25, and mUploadImageListener is attached for
		// further updates.
		case 0:
		case 4:
		case 6:
		case 7: {

			mChatRepository.getChatContentImage(id,newLoadImageListener());

			mRightView.showProgessView();
			mRightView.hiddenReloadImageButton();
			mRightView.hiddenResendButton();

			int uploadedSize = (int) mChatRepository
					.getUploadFileProgess(id);
			// Skipped when the file size is 0, since integer division by zero would throw
			// ArithmeticException.
			if (mChatMsgEntity.getFileSize() != 0) {
				int progress = (int) (uploadedSize * 100 / mChatMsgEntity
						.getFileSize());

				mRightView.setProgessValue(progress);
			}
			mChatRepository.setSendMessageUploadListener(id,
					mUploadImageListener);

			break;
		}
		default:
			break;
		}

	}

	/**
	 * Upload callbacks shared by this presenter and attached in refreshRightView; each callback
	 * reads mRightView and mChatMsgEntity at call time.
	 */
	private ChatRepository.UploadFileListener mUploadImageListener = new ChatRepository.UploadFileListener() {

		@Override
		public void uploadSuccess() {
			mRightView.hiddenResendButton();
		}

		@Override
		public void uploadFail() {
			// The resend button is shown only when a file exists at the entity's path; otherwise
			// the view is left unchanged.
			File file=new File(mChatMsgEntity.getPath());
			if (file.exists()) {
				//图片上传失败
				mRightView.showResendButton();
			}
		}

		@Override
		public void updateProgress(long uploadedSize) {
			mRightView.showProgessView();

			// Same percentage as in refreshRightView, computed in long arithmetic: 600*100/1200 =
			// 50.
			if (mChatMsgEntity.getFileSize() != 0) {
				int progress = (int) ((uploadedSize * 100) / mChatMsgEntity
						.getFileSize());
				mRightView.setProgessValue(progress);
			}
		}

		@Override
		public void startUpload() {
			mRightView.showProgessView();
			mRightView.setProgessValue(0);
		}

	};

	/** 防止短时间内重复点击，造成图片可以发送两次 ，做的数量限制*/
	private boolean isDoubleClick = false;
	/**
	 * Created with the default constructor, so it posts to the Looper of the thread that builds
	 * the presenter; its only job is to clear isDoubleClick.
	 */
	private Handler doubleClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isDoubleClick = false;
		}

	};
	/**
	 * Sets isDoubleClick and schedules its reset 10 seconds (10*1000 ms) later. A call while the
	 * flag is set schedules nothing new, so the window runs from the first call.
	 */
	public void resendMessage() {

		if (!isDoubleClick) {
			isDoubleClick = true;
			doubleClickHandler.sendEmptyMessageDelayed(1, 10*1000);
		}
	}
	
	/**
	 *上传聊天图片
	 */
	public void uploadImage(ChatMsgEntityVO chatMsgEntity) {
		
		// 创建上传图片对象
		UploadImageRepository.UploadImageListener uploadListener = new UploadImageRepository.UploadImageListener() {

			@Override
			public void uploadSuccess() { // 图片上传成功
				mRightView.hiddenResendButton();
			}

			@Override
			public void uploadFail() { // 图片上传失败
				mRightView.showResendButton();
			}

			@Override
			public void updateProgress(long uploadedSize) { // 更新图片上传进度
				mRightView.showProgessView();

				int progress = (int) ((uploadedSize * 100) / mChatMsgEntity
				.getFileSize());
				mRightView.setProgessValue(progress);
			}

			@Override
			public void startUpload() { // 开始上传图片
				mRightView.showProgessView();
				mRightView.setProgessValue(0);
			}

			@Override
			public void finishUpload() {
				
			}

		};
		 

	}

	/**
	 * Retries the download for the bound entity by id with a fresh listener, whose callbacks
	 * restore the progress bar and the image.
	 */
	@Override
	public void reloadChatContentImage() {

		// 隐藏重新下载图片按钮
		mView.hiddenReloadImageButton();

		// 重新下载图片
		ChatRepository.LoadImageListener loadImagelistener = newLoadImageListener();

		int id = mChatMsgEntity.getId();
		mChatRepository.getChatContentImage(id, loadImagelistener);

	}

	/**
	 * Order matters: the entity status is reset and saved first, the resend event is then posted
	 * on AppBus with that entity, and refreshRightView last redraws the row from the new status.
	 */
	@Override
	public void resendImageMessage() {

		resetChatMsgEntitySuccessSendStatus(mChatMsgEntity);
		mChatRepository.updateChatMessageEntityStatus(mChatMsgEntity);

		AppBus.getInstance().post(new ResendMessageEventData(mChatMsgEntity));

		refreshRightView(mChatMsgEntity);
	}

	/**
	 * Prefers the path stored in the database row for this packedid and userId. With no row it
	 * uses the entity's path, and a row without a path counts as empty, which leads to the
	 * not-downloaded tip.
	 */
	@Override
	public void viewOriginImage() {
		String imageFilePath;
		Map<String, Object> map=mChatRepository.getChatMsg(mChatMsgEntity.getPackedid(), mChatMsgEntity.getUserId());
		if(map==null){
			imageFilePath=mChatMsgEntity.getPath();
		}else if (map.get("path")==null) {
			imageFilePath="";
		}else {
			imageFilePath=map.get("path").toString();
		}
		
		if (TextUtils.isEmpty(imageFilePath)
				|| !new File(imageFilePath).exists()) {
			// 显示图片未下载提示
			mView.showImageNotDownloadTip();

		} else {
			// 查询所有图片，显示原始的图片
			ArrayList<String> imageList = (ArrayList<String>) mChatRepository
					.getAllImage();
			mView.showOriginImage(imageFilePath, imageList);
		}
	}

	@Override
	public void openImageContextMenu() {

		// Unlike viewOriginImage, this checks only the entity's own path and not the stored row.
		String imageFilePath = mChatMsgEntity.getPath();

		if (TextUtils.isEmpty(imageFilePath)
				|| !new File(imageFilePath).exists()) {
			// 显示图片未下载提示
			mView.showImageNotDownloadTip();
		} else {
			mView.showImageContextMenu();
		}

	}

	/**
	 * Stores the chat presenter, the isGr flag and the member list that imageWithdraw uses; it
	 * must run before a withdraw, because the withdraw's result handler calls mChatPresenter.
	 */
	@Override
	public void setChatPresenter(ChatContract.Presenter mChatPresenter,boolean  isGr,ArrayList<String> mListQunMember) {
		
		this.mChatPresenter =  mChatPresenter;
		this.isGr = isGr;
		this.mListQunMember = mListQunMember;
		
	}

	@Override
	public void imageWithdraw() {

		// Does nothing when IMManager reports no login. Otherwise execute deletes the message
		// object by objid and then retracts it by packedid, using the IMC service when isGr is
		// true and the group service when it is false. doResult then sends a text notice naming
		// the current user through mChatPresenter to mListQunMember, and any exception shows a
		// toast instead.
		if(IMManager.isLogin()) { //判断用户是否已经登录

			// The ids are captured in final locals, so the executor keeps this message's ids even
			// if the row is rebound to another entity meanwhile.
			final  String  objId = mChatMsgEntity.getObjid ();  //msgid
			final  String  packageId = mChatMsgEntity.getPackedid ();

			new ProgressExecutor<Integer>(null,R.drawable.progress_bar_loading) {

				@Override
				public Integer execute() throws Exception {

					MessageObjectService service = ClientFactory
							.createService(MessageObjectService.class);
					service.delete(objId);

					Integer result;
					if(isGr){
						result  =  IMManager.imAppProvider.createIMCService().retractMessage(packageId); //私聊
					}else{
						result  =  IMManager.imAppProvider.createIMCQunService().retractQunMessage(packageId);// 群聊
					}

					DialogUtils.showELog("张三测试徹回", "result:"+result);
					return result;
				}

				@Override
				public void doResult(Integer s) {
					mChatPresenter.sendTextMessage("{<XD H=\""+packageId+"\" P=\"jsz=~all\">"+LoginUser.user.getUserName()+"撤回了一条消息</XD>}",mListQunMember);
				}

				@Override
				public void doException(Exception ex) {
					super.doException(ex);
					DialogUtils.showLongToast(getContext(), "撤回消息失败，请联系后台管理员");
					ex.printStackTrace();
				}
			}.start();
		}
	}

	@Override
	public void viewAllChatImages() {

		ArrayList<String> imageFilePaths = (ArrayList<String>) mChatRepository.getAllImage();

		mView.showAllChatImages(imageFilePaths);
	}

	@Override
	public void forwardImage() {
		int sessionType = mChatMsgEntity.getSessionType();  //  1 群聊  2 私聊
		String imageFilePath = mChatMsgEntity.getPath();
		mView.showForwardImagePage(sessionType,imageFilePath);

	}

	/**
	 * Returns a two-element array with the path at index 0 and the objid at index 1;
	 * RightImageItemView reads it in that order when saving.
	 */
	@Override
	public String[] getImagePath() {
		String imageFilePath = mChatMsgEntity.getPath();
		String objid = mChatMsgEntity.getObjid();
		String [] strs ={imageFilePath,objid};
		return 	strs;
	}

}
