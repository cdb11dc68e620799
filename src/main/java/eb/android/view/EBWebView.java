/*
 * A WebView with JavaScript enabled and UTF-8 as the default text encoding. Its own WebViewClient
 * forwards every finished page load to an optional ClientListener, and ChartView relies on this to
 * know when its page can take scripts.
 */
package eb.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 启用脚本的 WebView，页面加载完成时通知 ClientListener。
 */
public class EBWebView extends WebView {

	/** 页面事件监听 */
	public static abstract class ClientListener {
		/** 页面加载完成 */
		public abstract void pageFinish(WebView view, String url);
	}

	/**
	 * Null until setClientListener is called. It is read only when a page finishes, so it can be
	 * set or replaced at any time.
	 */
	private ClientListener clientListener;

	public EBWebView(Context context) {
		super(context);
		init();
	}

	public EBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDefaultTextEncodingName("UTF-8");
		// Calling setWebViewClient again elsewhere would replace this client and stop the
		// pageFinish callbacks.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (clientListener != null) {
					clientListener.pageFinish(view, url);
				}
			}
		});
	}

	public void setClientListener(ClientListener clientListener) {
		this.clientListener = clientListener;
	}
}
