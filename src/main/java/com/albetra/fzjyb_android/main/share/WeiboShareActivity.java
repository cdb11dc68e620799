/*
 * An activity with a blank layout that shares a ShareEntity to Weibo as a web page card and then
 * closes. onCreate reads the entity from the intent's "shareEntity" extra, registers the share
 * API, records whether the Weibo client is installed, builds AuthInfo and starts sending at once.
 * sendMultiMessage builds a WebpageObject and starts DownImageByWeibo, which loads a thumbnail in
 * the background. Its onPostExecute stores the finished request in the request field and sends it,
 * either directly to the client or through web authorization. When the client returns, onNewIntent
 * hands the intent to handleWeiboResponse, which calls onResponse; onResponse shows a toast and
 * finishes.
 */
package com.albetra.fzjyb_android.main.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.zixun.ShareEntity;
import com.dortavo.payandshare.share.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.InputStream;
import java.net.URL;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {

    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Captured once in onCreate; it decides which send path onPostExecute takes.
     */
    private boolean isInstalledWeibo = false;

    private String token = "";
    /**
     * Assigned only in DownImageByWeibo.onPostExecute, so it is null until the thumbnail step has
     * finished.
     */
    private SendMultiMessageToWeiboRequest request;

    private AuthInfo authInfo;

    public static SsoHandler mSsoHandler;

    private ShareEntity shareEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank);
        // The intent must carry extras; a missing "shareEntity" entry gives null, which
        // sendMultiMessage handles by finishing.
        shareEntity = (ShareEntity) getIntent().getExtras().getSerializable("shareEntity");

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WbConstants.APP_KEY);
        mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        // The returned version is not used.
        mWeiboShareAPI.getWeiboAppSupportAPI(); // 获取当前微博开放平台支持的微博客户端API的版本号

        // Used only on the web-authorization path, when no client is installed.
        authInfo = new AuthInfo(this, WbConstants.APP_KEY, WbConstants.REDIRECT_URL,
                WbConstants.SCOPE);

        // Sharing starts straight from onCreate, with no user action in this activity.
        sendMultiMessage();
    }

    private void getWebpageObj(String title, String description, String url) {
        WebpageObject mediaObject = new WebpageObject();
        // Each page object gets a freshly generated GUID as its identify value.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;

        // The page URL travels with the task and becomes actionUrl once the thumbnail is set.
        DownImageByWeibo imgWeibo = new DownImageByWeibo(url, mediaObject);
        String imgUrl = shareEntity.getType_img();
        imgWeibo.execute(imgUrl);
    }

    public void sendMultiMessage() {
        // With no entity or title, the activity closes without a message.
        if (shareEntity == null || Utils.isEmpty(shareEntity.getTitle())) {
            finish();
            return;
        }
        getWebpageObj(shareEntity.getTitle(), shareEntity.getShort_title(), shareEntity.getUrl());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 接收微博客户端返回的数据。
        // 当微博客户端唤起当前应用并进行分享时，该方法被调用。
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    // 接收微博客户端返回的分享结果。
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than these three show no toast, but the activity still finishes.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功！", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
                break;
        }
        // Finishing here ends the activity after any reported result.
        finish();
    }

    /**
     * Saves a valid token, sends the pending request and shows a toast; exceptions and cancels are
     * only logged.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onWeiboException(WeiboException e) {
            Log.i("push", "微博异常:" + e.getLocalizedMessage());
        }

        @Override
        public void onComplete(Bundle bundle) {

            // 从 Bundle 中解析 Token
            Oauth2AccessToken newToken = Oauth2AccessToken
                    .parseAccessToken(bundle);
            // An invalid session neither saves the token nor sends anything.
            if (newToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this,
                        newToken);

                // 发送请求消息到微博，唤起微博分享界面
                mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request);

                // Shown as soon as the request is handed over, before Weibo reports an outcome.
                Toast.makeText(WeiboShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
            Log.i("push", "微博取消:");
        }
    }

    class DownImageByWeibo extends AsyncTask<String, String, Bitmap> {

        private String pageUrl;
        private WebpageObject mediaObject;

        public DownImageByWeibo(String pageUrl, WebpageObject mediaObject) {
            this.pageUrl = pageUrl;
            this.mediaObject = mediaObject;
        }

        protected Bitmap doInBackground(String... params) {
            String imgurl = params[0];
            Bitmap bitmap = null;
            // With no image URL, the bundled logo is used without resizing.
            if (Utils.isEmpty(imgurl)) {
                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
                        R.drawable.logo);
                bitmap = bd.getBitmap();
            } else {
                try {
                    InputStream is = new URL(imgurl).openStream();
                    // The inner finally closes the stream even if decoding throws; the outer catch
                    // then handles that error and any error from opening or closing.
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    // Scaled to 65x65 for the Weibo thumbnail.
                    bitmap = PictureUtils.getBitmapResize(bitmap, 65, 65);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            mediaObject.setThumbImage(bitmap);
            mediaObject.actionUrl = pageUrl;
            // Fixed default text, the same for every share.
            mediaObject.defaultText = "试卷分享：";

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.mediaObject = mediaObject;

            // 初始化从第三方到微博的消息请求
            request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // 发送请求消息到微博，唤起微博分享界面；未安装客户端时走网页授权
            if (isInstalledWeibo) {
                mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request);
            } else {
                mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request, authInfo,
                        token, new WeiboAuthListener() {

                    // On this path, exceptions and cancels are silently ignored.
                    @Override
                    public void onWeiboException(WeiboException arg0) {
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        // The parsed token is saved and success is announced without checking
                        // isSessionValid, unlike AuthListener.
                        Oauth2AccessToken newToken = Oauth2AccessToken
                                .parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(
                                WeiboShareActivity.this, newToken);
                        Toast.makeText(WeiboShareActivity.this, "分享成功",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }
}
