/*
 * Shows a popup grid of share targets and sends the content of a ShareEntity to WeChat or QQ. The
 * static initPopGridview and getAdapter build the grid from the icon and label arrays, but the
 * caller supplies the click listener, so the caller also decides which share method a tapped cell
 * runs. The constructor registers the WeChat API and a Tencent instance. wechatShare hands its
 * message to DownImage, which fetches a thumbnail in the background and sends the request when
 * that finishes. shareToQQ and shareToQzone fill a Bundle and go through doShareToQQ, which
 * reports results through qqShareListener; each share method returns silently when the entity or
 * its title is missing.
 */
package com.albetra.fzjyb_android.main.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.zixun.ShareEntity;
import com.dortavo.payandshare.share.qq.ThreadManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareUntils {

    /**
     * Read only by qqShareListener.onCancel, which skips its toast when the value is 5; nothing in
     * this class assigns it after initialization.
     */
    private int shareType = 1;

    /**
     * Grid icons, paired with name by index in getAdapter, so both arrays must keep the same
     * order; an images array longer than name would throw ArrayIndexOutOfBoundsException there.
     */
    private static int images[] = new int[]{
            R.drawable.qq_icon,
            R.drawable.qzone_icon,
            R.drawable.icon_appwx_logo,
            R.drawable.wx_pyq_icon,
            R.drawable.weibo_icon};

    private static String name[] = new String[]{"QQ好友", "QQ空间", "微信好友", "微信朋友圈", "新浪微博"};

    private Activity activity;

    /**
     * registerApi runs here, so both SDK handles exist before any share method can be called on
     * this instance.
     */
    public ShareUntils(Activity activity, ShareEntity shareEntity) {
        this.activity = activity;
        this.shareEntity = shareEntity;
        registerApi();
    }

    public static PopupWindow initPopGridview(Activity context,
                                              AdapterView.OnItemClickListener itemClickListener) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.pop_gridview_window, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(getAdapter(context));
        gridView.setOnItemClickListener(itemClickListener);
        // Full screen width, with height sized to the grid's content.
        PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable set is dismissed by outside touches and the
        // back key.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.animation);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return popupWindow;
    }

    private static ListAdapter getAdapter(Activity context) {
        // One map per target; the keys "image" and "name" map to imageView and textView by their
        // position in the from and to arrays.
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < images.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", images[i]);
            map.put("name", name[i]);
            list.add(map);
        }
        return new SimpleAdapter(context, list,
                R.layout.pop_gridview_item,
                new String[]{"image", "name"},
                new int[]{R.id.imageView, R.id.textView});
    }

    public ShareEntity shareEntity;

    private IWXAPI api;

    private void registerApi() {
        // 微信
        api = WXAPIFactory.createWXAPI(activity, WXConstants.APP_ID);
        api.registerApp(WXConstants.APP_ID);
        // 腾讯QQ
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    // 异步下载缩略图，完成后发送微信分享请求
    class DownImage extends AsyncTask<String, String, Bitmap> {
        /**
         * 0 sends to a chat session; any other value sends to the timeline.
         */
        private int flag = 0;
        private WXMediaMessage wxMsg;

        public DownImage(int flag, WXMediaMessage wxMsg) {
            this.flag = flag;
            this.wxMsg = wxMsg;
        }

        protected Bitmap doInBackground(String... params) {
            String imgurl = params[0];
            Bitmap bitmap = null;
            // With no image URL, the bundled logo is used as is, without resizing.
            if (Utils.isEmpty(imgurl)) {
                BitmapDrawable bd = (BitmapDrawable) activity.getResources()
                        .getDrawable(R.drawable.logo);
                bitmap = bd.getBitmap();
            } else {
                InputStream is = null;
                try {
                    is = new URL(imgurl).openStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    // Scaled to 100x100 for the message thumbnail.
                    bitmap = PictureUtils.getBitmapResize(bitmap, 100, 100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    // Closing happens whether or not decoding succeeded; errors from close are
                    // only printed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
            return bitmap;
        }

        /**
         * Runs on the main thread after the download, so the request is built and sent only once
         * the thumbnail is known.
         */
        protected void onPostExecute(Bitmap thumb) {
            wxMsg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMsg;
            // For example, wechatShare(0) gives WXSceneSession and wechatShare(1) gives
            // WXSceneTimeline.
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            // sendReq returns false when the request could not be handed over, and the user is
            // told with a toast.
            if (!api.sendReq(req)) { // 未装微信等原因请求未送出
                Toast.makeText(activity, "分享失败：微信未能打开", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 微信分享方法，flag为0时分享给好友，否则分享到朋友圈
     */
    public void wechatShare(int flag) {
        if (shareEntity == null || Utils.isEmpty(shareEntity.getTitle())) {
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareEntity.getUrl();

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = shareEntity.getTitle();
        msg.description = shareEntity.getShort_title();

        DownImage img = new DownImage(flag, msg);
        // May be empty; DownImage then substitutes the logo.
        String imgUrl = shareEntity.getType_img();
        img.execute(imgUrl);
    }

    private static Tencent mTencent;

    /**
     * shareType is stored as req_type and also picks the Tencent call in doShareToQQ: shareToQQ(0)
     * puts req_type 0 and ends in mTencent.shareToQQ.
     */
    public void shareToQQ(int shareType) {
        if (shareEntity == null || Utils.isEmpty(shareEntity.getTitle())) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", shareType);
        params.putString("title", shareEntity.getTitle());
        params.putString("summary", shareEntity.getShort_title());
        params.putString("targetUrl", shareEntity.getUrl());
        String imgUrl = shareEntity.getType_img();
        params.putString("imageUrl", imgUrl);
        // Fixed app name sent with every QQ share.
        params.putString("appName", "福州教育手机报");
        doShareToQQ(params, shareType);
    }

    /**
     * req_type is always 1 and imageUrl is a list here; the shareType argument only chooses which
     * Tencent call doShareToQQ makes.
     */
    public void shareToQzone(int shareType) {
        if (shareEntity == null || Utils.isEmpty(shareEntity.getTitle())) {
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareEntity.getTitle());
        params.putString("summary", shareEntity.getShort_title());
        params.putString("targetUrl", shareEntity.getUrl());
        ArrayList<String> strings = new ArrayList<String>();
        String imgUrl = shareEntity.getType_img();
        // Added even when empty or null, so the list always holds exactly one element.
        strings.add(imgUrl);
        params.putStringArrayList("imageUrl", strings);
        doShareToQQ(params, shareType);
    }

    private void doShareToQQ(final Bundle params, final int shareType) {
        // Posts to the main handler, so the Tencent calls run on the main thread whatever thread
        // the caller is on.
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mTencent != null) {
                    // A shareType other than 0 or 1, or a null mTencent, sends nothing and gives
                    // no feedback.
                    if (shareType == 0) {
                        mTencent.shareToQQ(activity, params, qqShareListener);
                    } else if (shareType == 1) {
                        mTencent.shareToQzone(activity, params, qqShareListener);
                    }
                }
            }
        });
    }

    /**
     * Shared by both QQ paths; each outcome is reported to the user as a short toast.
     */
    IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onCancel() {
            if (shareType != 5) {
                Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(activity, "分享成功！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            // The SDK's error message is appended to the failure text.
            Toast.makeText(activity, "分享失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
        }

    };
}
