/*
 * Binds one image chat message to a reused list row. It resolves the image's local file, shows a
 * cached or freshly decoded thumbnail, and starts an upload or a download through IMManager
 * depending on the load flags stored by DBHelperChat. The adapter's view-to-path map and bitmap
 * memory cache are shared by all rows, so a recycled ImageView only receives a bitmap whose path
 * still matches its tag. chatImg is the entry point; receiveImg and uploadImg run on
 * ProgressExecutor and write progress into the row's tvJd text. Clicks start an image activity,
 * and long presses open a three-item dialog.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.view.HuDongShowImageNoSign;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.io.StreamMonitor;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;

public class ChatMsgImgUpDown {

	private ChatMsgEntity entity;
	/**
	 * Row views of a recycled list item; listeners set here replace those left by the row's
	 * previous message.
	 */
	private ChatMsgViewAdapter.ViewHolder holder;
	private ChatMsgViewAdapter adapter;
	private Context ctx;
	private DBHelperChat helper;
	private String userid;
	private String appid;

	public ChatMsgImgUpDown(Context ctx, ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder, ChatMsgViewAdapter adapter,
			DBHelperChat helper, String userid, String appid) {
		this.entity = entity;
		this.holder = holder;
		this.adapter = adapter;
		this.ctx = ctx;
		this.helper = helper;
		this.userid = userid;
		this.appid = appid;
	}

	public void chatImg(boolean isFailure) {
		// Lookup order: the path stored for this message, then for sent messages the entity's own
		// path, else the path recorded for a successful download.
		String path = helper.getPath(entity.getObjid(), userid, appid, entity.getFriendid());
		if (path == null || path.equals("")) {
			if (entity.isSend()) {
				path = entity.getPath();
			} else {
				path = helper.queryFileDownloadSuccess(entity.getObjid(), entity.getSenderid(), entity.getFriendid());
			}

		}
		// With the tag just stored, the check below sees a mismatch only when path is null, so a
		// non-null path takes the else branch and first shows the placeholder.
		adapter.getImageViews().put(holder.ivContent, path);
		if (imageViewReused(path, holder.ivContent)) {
			if (!Utils.isEmpty(path)) {
				File f = new File(path);
				if (!f.exists()) {
					holder.ivContent.setImageResource(R.drawable.nopicture);
				}
			}
		} else {
			holder.ivContent.setImageResource(R.drawable.nopicture);
		}
		// Cache hit: show it with corner radius 25. Status 9 is what a failed upload writes (see
		// uploadImg), so a non-failure rebind of such a sent message retries the upload.
		Bitmap bitmap = adapter.getMemoryCache().get(path);
		if (bitmap != null) {
			bitmap = PictureUtils.getRoundedCornerBitmap(bitmap, 25.0f);
			holder.ivContent.setImageBitmap(bitmap);
			if (entity.isSend()) {
				if (!isFailure && entity.getStatus() == 9) {
					uploadImg();
				}
			}
		} else {
			// Flags 0 and 1 allow a download; a successful receiveImg stores 2.
			int downloadflag = helper.isLoadStatus("setdownload", entity.getObjid(), userid, appid,
					entity.getFriendid());
			if (path != null && !path.equals("")) {
				File file = new File(path);
				if (file.exists()) {
					// Decode a downscaled bitmap, then rotate it by the degree read from the file.
					int degree = PictureUtils.readPictureDegree(path);
					Bitmap bitmap1 = PictureUtils.rotaingImageView(degree,
							PictureUtils.getSmallBitmap(path, 80, 134));
					if (bitmap1 != null) {
						adapter.getMemoryCache().put(path, bitmap1);
						adapter.getImageViews().put(holder.ivContent, path);
						// False means the view is still bound to this path and was not handed to
						// another message meanwhile.
						if (!imageViewReused(path, holder.ivContent)) {
							bitmap1 = PictureUtils.getRoundedCornerBitmap(bitmap1, 35.0f);
							holder.ivContent.setImageBitmap(bitmap1);
						}
					} else {
						holder.ivContent.setImageResource(R.drawable.nopicture);
					}
					int uploadflag = helper.isLoadStatus("setupload", entity.getObjid(), userid, appid,
							entity.getFriendid());
					// && binds tighter than ||, so this uploads when (sent, not failure, flag 0)
					// or whenever the upload flag is 1, whatever the direction.
					if (entity.isSend() && !isFailure && uploadflag == 0 || uploadflag == 1) {
						Log.d("ChatActivity", "Upload:" + path);
						uploadImg();
					}
				} else {
					// Path recorded but file gone: flags 0 or 1 re-download, automatically only
					// when the adapter setting equals "true", otherwise behind the download
					// button.
					if (downloadflag == 0 || downloadflag == 1) {

						if (adapter.getImgDownload().equals("true")) {
							receiveImg();
						} else {
							holder.btnReload.setVisibility(View.VISIBLE);
							holder.btnReload.setBackgroundResource(R.drawable.download);
							holder.btnReload.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									holder.btnReload.setVisibility(View.GONE);
									holder.btnReload.setBackgroundResource(R.drawable.reload);
									receiveImg();
								}
							});
						}
					} else {
						holder.ivContent.setImageResource(R.drawable.nopicture);
						holder.btnReload.setVisibility(View.GONE);
					}
				}
			} else {
				// No path at all: flag 0 behaves like above, flag 1 shows the reload button with
				// its current background, and any other flag leaves the row as is.
				if (downloadflag == 0) {

					if (adapter.getImgDownload().equals("true")) {
						receiveImg();
					} else {
						holder.btnReload.setVisibility(View.VISIBLE);
						holder.btnReload.setBackgroundResource(R.drawable.download);
						holder.btnReload.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.btnReload.setVisibility(View.GONE);
								holder.btnReload.setBackgroundResource(R.drawable.reload);
								receiveImg();
							}
						});
					}
				} else if (downloadflag == 1) {
					holder.btnReload.setVisibility(View.VISIBLE);
					holder.btnReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.btnReload.setVisibility(View.GONE);
							receiveImg();
						}
					});
				}
			}
		}
		// Effectively-final copy so the anonymous listeners can capture the resolved path.
		final String paths = path;
		if (holder.ivContent != null) {
			holder.ivContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String localPath = paths;
						// Re-query at click time because a download may have finished after this
						// row was bound.
						if(localPath == null || localPath.equals("")){
							localPath = helper.queryFileDownloadSuccess(entity.getObjid(), entity.getSenderid(), entity.getFriendid());
						}
						File f = new File(localPath);
						if (f.exists()) {
							Intent intent = new Intent();
							intent.putExtra("path", localPath);
							// The cast needs the adapter's list to be an ArrayList at runtime; a
							// ClassCastException is not caught here.
							intent.putStringArrayListExtra("imgTotalNumPath",
									(ArrayList<String>) adapter.getListContent());
							intent.setClass(ctx, HuDongShowImageNoSign.class);
							ctx.startActivity(intent);
						}
					} catch (NullPointerException e) {
						DialogUtils.showShortToast(ctx, "图片未下载");
					}
				}
			});
			holder.ivContent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String localPath = paths;
					if(localPath == null || localPath.equals("")){
						localPath = helper.queryFileDownloadSuccess(entity.getObjid(), entity.getSenderid(), entity.getFriendid());
					}
					forwardImge(localPath);
					// Returning true consumes the long press.
					return true;
				}
			});
		} else {
			Log.e("TAG", "holder.ivContent is null!");
		}
	}

	/**
	 * Downloads the image in execute; the callback records the path in the adapter's content list
	 * (only if the file exists) and position map, caches the bitmap, and marks the download flag
	 * 2. doResult then decodes the returned path again and sets it without the reuse check.
	 */
	public void receiveImg() {
		ProgressExecutor<String> downloadImg = new ProgressExecutor<String>(
				null) {
			@Override
			public String execute() throws Exception {
				eb.pub.Callback<String> callback = new eb.pub.Callback<String>() {

					@Override
					public void onFailure(Throwable caught) {
						Bitmap bm = PictureUtils.getRoundedCornerBitmap(
								BitmapFactory.decodeResource(ctx.getResources(), R.drawable.nopicture), 35.0f);
						holder.ivContent.setImageBitmap(bm);
						holder.tvJd.setText("");
					}

					@Override
					public void onSuccess(String localPath) {
						File f = new File(localPath);
						if (f.exists()) {
							adapter.getListContent().add(localPath);
						}
						adapter.getMap().put(entity.getPosition(), localPath);
						holder.tvJd.setText("");
						
						int degree = PictureUtils.readPictureDegree(localPath);
						Bitmap camerabitmap = PictureUtils.rotaingImageView(degree, PictureUtils.getSmallBitmap(localPath, 80,
								134));

						if (camerabitmap != null) {
							adapter.getMemoryCache().put(localPath, camerabitmap);
						}
						adapter.getImageViews().put(holder.ivContent, localPath);
						
						if (camerabitmap != null && !imageViewReused(localPath, holder.ivContent)) {
							camerabitmap = PictureUtils.getRoundedCornerBitmap(camerabitmap, 35.0f);
							holder.ivContent.setImageBitmap(camerabitmap);
						}
						helper.updateISDownload(2, localPath, entity.getObjid(), userid, appid, entity.getFriendid());
						System.out.println("下载图片成功");
					}
				};
				StreamMonitor monitor = new StreamMonitor() {

					@Override
					public void fireStreamStart(String name) {
						holder.tvJd.setText("正在下载..");
					}

					@Override
					public void fireStreamProcess(String name, long total, long done) {
						int jd = 0;
						// Guard keeps zero progress from dividing; any nonzero done is scaled
						// against the entity's total length, not the stream's total.
						if (done == 0) {
							jd = 0;
						} else {
							// Percentage of the total length, e.g. done 512 of 2048 gives 25.
							jd = (int) (100.0 * done / entity.getTotalLen());
						}
						holder.tvJd.setText(jd + "%");
					}

					@Override
					public void fireStreamFinish(String name, long total) {
						holder.tvJd.setText("");
					}

					@Override
					public void fireInterruped(String name, long total, long done) {
					}
				};

				// The returned local path is passed on to doResult; null skips the display step
				// there.
				String localPath = IMManager.processDownloadMessage(entity.getObjid(), entity.getTotalLen(), callback,
						monitor);
				return localPath;
			}

			@Override
			public void doResult(String localPath) {
				if (localPath != null) {
					int degree = PictureUtils.readPictureDegree(localPath);
					Bitmap camerabitmap = PictureUtils.rotaingImageView(degree, PictureUtils.getSmallBitmap(localPath, 80,
							134));
					if (camerabitmap != null) {
						adapter.getMemoryCache().put(localPath, camerabitmap);
						camerabitmap = PictureUtils.getRoundedCornerBitmap(camerabitmap, 35.0f);
						holder.ivContent.setImageBitmap(camerabitmap);
					}
				}
			}
		};
		downloadImg.start();
	}

	/**
	 * The message date is captured once and used both for the failure status update and as the
	 * send time on success.
	 */
	public void uploadImg() {
		final String userId = MyLoginUser.getUserid();
		final long currentTime = entity.getDate();

		ProgressExecutor<Void> uploadImg = new ProgressExecutor<Void>(null) {
			@Override
			public Void execute() throws Exception {
				eb.pub.Callback<String> callback = new eb.pub.Callback<String>() {
					@Override
					public void onFailure(Throwable caught) {
						// Status 9 marks a failed upload, and the visible reload button lets the
						// user retry; chatImg also retries on rebind.
						helper.updateSendStatus(9, currentTime, entity.getObjid(), userId, entity.getFriendid());
						holder.tvJd.setText("");
						holder.btnReload.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String t) {
						holder.tvJd.setText("");
						holder.btnReload.setVisibility(View.GONE);
						// The file upload alone does not deliver the message; the friend is only
						// notified after it succeeds.
						ChatUntils.sendMsgToFriend(ctx, entity, currentTime, null, null, 0, false);

					}
				};
				StreamMonitor monitor = new StreamMonitor() {

					@Override
					public void fireStreamStart(String name) {
					}

					@Override
					public void fireStreamProcess(String name, long total, long done) {
						int jd = 0;
						if (done == 0) {
							jd = 0;
						} else {
							jd = (int) (100.0 * done / entity.getTotalLen());
						}
						holder.tvJd.setText(jd + "%");
					}

					@Override
					public void fireStreamFinish(String name, long total) {
						holder.tvJd.setText("");
					}

					@Override
					public void fireInterruped(String name, long total, long done) {
					}
				};
				IMManager.processUploadMessage(entity.getObjid(), callback, monitor);
				return null;
			}

			@Override
			public void doResult(Void t) {

			}
		};
		uploadImg.start();
	}

	/**
	 * True when the view has no tag or its tag differs from url, meaning the view now belongs to
	 * another message and must not receive this bitmap.
	 */
	public boolean imageViewReused(String url, ImageView imageView) {
		String tag = adapter.getImageViews().get(imageView);
		if (tag == null || !tag.equals(url)) {
			return true;
		}
		return false;
	}

	/**
	 * Dialog items by index: 0 forwards the image, 1 opens the chat's image list, 2 is cancel.
	 */
	private void forwardImge(final String paths) {

		final String[] m_Items = { "发送给好友", "查看聊天图片", "取消" };
		AlertDialog.Builder listDialog = new AlertDialog.Builder(ctx);
		listDialog.setItems(m_Items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// An empty path means nothing local to forward or show, so only a toast is
					// shown.
					if (Utils.isEmpty(paths)) {
						Toast.makeText(ctx, "图片未下载", Toast.LENGTH_SHORT).show();
						break;
					}else{
						Intent intent = new Intent();
						intent.setClass(ctx, ChatForward.class);
						String localPath = paths;
						if(Utils.isEmpty(localPath) && adapter.getMap().get(entity.getPosition())!=null){
							localPath = adapter.getMap().get(entity.getPosition()).toString();
						}
						File f = new File(localPath);
						// Extras are added only when the file exists, but the forward activity is
						// started either way.
						if (f.exists()) {
							intent.putExtra("path", localPath);
							intent.putExtra("hhType", adapter.getHhType());
							intent.putExtra("type", "img");
						}
						ctx.startActivity(intent);
						break;
					}
				case 1:
					if (Utils.isEmpty(paths)) {
						Toast.makeText(ctx, "图片未下载", Toast.LENGTH_SHORT).show();
						break;
					}else{
						ArrayList<String> listAllImg = (ArrayList<String>) helper
								.getAllImgPath(userid, entity.getFriendid());
						ArrayList<String> listContents = (ArrayList<String>) adapter.getListContent();
						// removeAll then addAll deduplicates and puts the adapter's paths last,
						// e.g. DB [a, b] with adapter [b, c] gives [a, b, c].
						listAllImg.removeAll(listContents);
						listAllImg.addAll(listContents);
						Intent intentAllImg = new Intent();
						intentAllImg.setClass(ctx, ChatAllImg.class);
						intentAllImg.putStringArrayListExtra("listContent", listAllImg);
						intentAllImg.putExtra("friend", adapter.getFriend());
						intentAllImg.putExtra("im_Qun", adapter.getIm_Qun());
						intentAllImg.putExtra("huihuatype", adapter.getHhType());
						ctx.startActivity(intentAllImg);
						break;
					}
					
				case 2:
					listDialog.create().dismiss();
					break;
				}
			}
		});
		listDialog.create().show();
	}
}
