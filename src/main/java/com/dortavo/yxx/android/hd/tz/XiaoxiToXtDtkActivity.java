/*
 * Shows one sub-question at a time for a student's subject in one test: an HTML answer explanation
 * in a zoomable web view when type equals TY_DAJX, otherwise an answer-sheet image. onCreate reads
 * the test number, subject and type from the launch bundle and takes the student id from the
 * logged-in student or from the parent's selected student. It then queries the sub-question list
 * in the background, turns it into rowdata rows and loads the first one. loadUrl reads the shared
 * fields xth and sth, so every caller sets position, xth and sth before calling it, and the
 * previous, next and pop-up list controls move position through rowdata.
 */
package com.dortavo.yxx.android.hd.tz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;
import eb.pub.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoxiToXtDtkActivity extends BaseActivity
{
	private ImageView imgPhoto;
	private Button btnBack, btnLast, btnNext, btnMore;
	private SFWebView webView;
	private TextView tvTitle;
	/**
	 * One map per sub-question with keys "xth" (the number shown in the title) and "sth" (the id
	 * used to fetch content); built in doResult, and read by the navigation listeners and
	 * getXtList.
	 */
	private List<Map<String, String>> rowdata;
	/**
	 * Index into rowdata of the shown question; it starts at 0, matching the first row that
	 * doResult loads.
	 */
	private int position;
	private int testh;
	private String ksh, kmhh, sth, xth, testName;
	private PopMenu menu;
	private PhotoViewAttacher attacher;
	private Bitmap bitmap;
	private int type;
	/**
	 * Caches HTML by sth so that returning to a question skips the server call; it is written on
	 * the background thread in execute.
	 */
	private Map<String, String> stMap = new HashMap<String, String>();

	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xiaoti_dtk);
		// The custom title feature must be requested before setContentView and its layout set
		// after it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		// initData runs before initView because initView reads type to decide which of the two
		// views stays visible.
		initData();
		initView();
		initViewData();
	}

	private void initData()
	{
		Bundle bundle;
		// The values may sit in a nested "launchBundle" or directly in the intent extras.
		if (getIntent().hasExtra("launchBundle"))
		{
			bundle = getIntent().getBundleExtra("launchBundle");
		}
		else
		{
			bundle = getIntent().getExtras();
		}
		bundle.get("rowdata");
		// If the user is neither a student nor a parent, ksh stays null and is passed as null to
		// the queries and URLs.
		if (LoginUser.isStudent())
		{
			ksh = LoginUser.getStudent().getId();
		}
		else if (LoginUser.isParent())
		{
			ksh = AppMethod.getStudent(getBaseContext()).getId();
		}

		testh = bundle.getInt("testh");
		kmhh = bundle.getString("kmhh");
		testName = bundle.getString("testName");
		type = bundle.getInt("type");
	}

	private void initView()
	{
		webView = (SFWebView) findViewById(R.id.fx_tm_webview);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnMore = (Button) findViewById(R.id.btn_top_ok);
		btnLast = (Button) findViewById(R.id.btn_dtk_last);
		btnNext = (Button) findViewById(R.id.btn_dtk_next);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		// In explanation mode only the web view is shown, with zoom enabled; in other modes only
		// the image view is shown.
		if (type == YXXPushMessage.TY_DAJX)
		{
			imgPhoto.setVisibility(View.GONE);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		else
		{
			webView.setVisibility(View.GONE);
		}
	}

	private void initViewData()
	{
		this.btnMore.setText("题目列表");
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		// 查询科目小题列表
		ProgressExecutor<ListWrap<DataKmSt>> peFenXi = new ProgressExecutor<ListWrap<DataKmSt>>(null,
				R.drawable.progress_bar_loading) {
			@Override
			public ListWrap<DataKmSt> execute() throws Exception
			{
				return ClientFactory.createService(XscxService.class).queryKmst_M(testh, kmhh,
						ksh);
			}

			@Override
			public void doResult(ListWrap<DataKmSt> lxiaoti)
			{
				List<DataKmSt> xiaotiData = new ArrayList<DataKmSt>();
				// A null result still falls through with an empty list, so the no-data branch
				// below runs after the toast.
				if (lxiaoti != null)
				{
					xiaotiData = lxiaoti.getList();
				}
				else
				{
					DialogUtils.showLongToast(XiaoxiToXtDtkActivity.this, "获取不到科目明细数据！");
				}

				rowdata = new ArrayList<Map<String, String>>();
				for (int i = 0; i < xiaotiData.size(); i++)
				{
					DataKmSt row = xiaotiData.get(i);
					Map<String, String> rowi = new HashMap<String, String>();
					// The int cast drops any fractional part, so a value such as 3.0 becomes "3"
					// in the title and menu.
					String xth0 = (int) row.getXth() + "";
					String sth0 = row.getSth() + "";
					rowi.put("xth", xth0);
					rowi.put("sth", sth0);
					rowdata.add(rowi);
				}
				// Listeners are attached only when rows exist, so navigation never indexes an
				// empty rowdata.
				if (rowdata.size() > 0)
				{
					xth = rowdata.get(0).get("xth");
					sth = rowdata.get(0).get("sth");
					loadUrl();
					initListener();
				}
				else
				{
					// With no rows, a placeholder is shown in whichever view initView left
					// visible.
					if (type == YXXPushMessage.TY_DAJX)
					{
						webView.loadDataWithBaseURL("", "没有找到答案解析", mimeType, encoding, "");
					}
					else
					{

						Bitmap bitmap = decodeRawBitmap(R.drawable.notfind_img);
						imgPhoto.setImageBitmap(bitmap);
					}
					if (imgPhoto != null)
					{
						attacher = new PhotoViewAttacher(imgPhoto);
					}
					DialogUtils.showShortToast(XiaoxiToXtDtkActivity.this, "该考试没有试题解析或答题卡！");
				}
			}
		};
		peFenXi.start();
	}

	public void loadUrl()
	{
		if (type == YXXPushMessage.TY_DAJX)
		{
			ProgressExecutor<String> peXtTm = new ProgressExecutor<String>(this, R.drawable.progress_bar_loading) {
				@Override
				public String execute() throws Exception
				{
					String urlTm;
					// An empty sth or one shorter than 6 characters yields "", and doResult then
					// only updates the title and leaves the web view unchanged.
					if (Utils.isEmpty(sth) || sth.length() < 6)
					{
						urlTm = "";
					}
					else if (stMap.containsKey(sth))
					{
						urlTm = stMap.get(sth);
					}
					else
					{
						// The HTML is cached after replaceHtmlImageURL, so later cache hits return
						// the rewritten HTML.
						urlTm = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
						urlTm = AppMethod.replaceHtmlImageURL(urlTm);
						stMap.put(sth, urlTm);
					}
					return urlTm;
				}

				@Override
				public void doResult(String urlTm)
				{
					tvTitle.setText("题目" + xth);
					if (!Utils.isEmpty(urlTm))
					{
						webView.loadDataWithBaseURL("", urlTm, mimeType, encoding, "");
					}
				}
			};
			peXtTm.start();
		}
		else
		{
			ProgressExecutor<Void> peXtDtk = new ProgressExecutor<Void>(this, R.drawable.progress_bar_loading) {
				@Override
				public Void execute() throws Exception
				{
					String cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
					cturl = AppMethod.getPjmarkUrl(cturl);
					// For example, testh 12, kmhh "03", xth "5" and ksh "S1" give cturl +
					// "/res.do?rt=ksdtk&testh=12&kmh=03&type=1&th=5&ksh=S1", followed by
					// "&pz=1&cjmx=1".
					String url = cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmhh + "&type=1&th=" + xth
							+ "&ksh=" + ksh;
					url += "&pz=1&cjmx=1";
					Log.i("TAG", "url=" + url);
					// The result goes into the bitmap field because execute returns Void; doResult
					// reads it from there.
					bitmap = PictureUtils.returnDtkBitMap(url, ksh, testh + "", kmhh, sth, XiaoxiToXtDtkActivity.this);
					return null;
				}

				@Override
				public void doResult(Void result)
				{
					tvTitle.setText("题目" + xth);
					if (bitmap != null)
					{
						imgPhoto.setImageBitmap(bitmap);
					}
					else
					{
						bitmap = decodeRawBitmap(R.drawable.notfind_img);
						imgPhoto.setImageBitmap(bitmap);
					}
					if (imgPhoto != null)
					{
						attacher = new PhotoViewAttacher(imgPhoto);
					}
				}
			};
			// One cache file per student, test, subject and sth; when it exists it is decoded here
			// on the calling thread and the server call is skipped.
			String path = LoginUser.getUserDir() + "/dtk/" + ksh + "_" + testh + "_" + kmhh + "/" + sth + ".jpg";
			File cacheFile = new File(path);
			if (!cacheFile.exists())
			{
				peXtDtk.start();
			}
			else
			{
				Bitmap bitmap = null;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the bounds; since no sample size is set afterwards,
				// the second decode loads the image at full size.
				opts.inJustDecodeBounds = true;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				BitmapFactory.decodeFile(path, opts);

				opts.inJustDecodeBounds = false;

				Bitmap decoded = BitmapFactory.decodeFile(path, opts);
				WeakReference<Bitmap> weak = new WeakReference<Bitmap>(decoded);
				if (weak != null && decoded != null)
				{
					// If the decode fails, bitmap stays null and the image view is cleared.
					bitmap = Bitmap.createBitmap(decoded);
				}
				imgPhoto.setImageBitmap(bitmap);
				if (imgPhoto != null)
				{
					attacher = new PhotoViewAttacher(imgPhoto);
				}
			}
		}
	}

	/**
	 * Each button re-enables the other, so one that was disabled at an end of the list becomes
	 * usable again after moving the other way.
	 */
	private void initListener()
	{
		btnLast.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				btnNext.setClickable(true);
				// At the first question, Last shows a toast and disables itself until Next is
				// clicked.
				if (position > 0)
				{
					position -= 1;
					xth = rowdata.get(position).get("xth");
					tvTitle.setText("题目" + xth);
					sth = rowdata.get(position).get("sth");
					loadUrl();
				}
				else
				{
					Toast.makeText(getBaseContext(), "没有题了", Toast.LENGTH_SHORT).show();
					btnLast.setClickable(false);
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				btnLast.setClickable(true);
				// With 4 rows, position can advance only up to 3; the next click at 3 shows the
				// toast and disables Next.
				if (position < rowdata.size() - 1)
				{
					position += 1;
					xth = rowdata.get(position).get("xth");
					tvTitle.setText("题目" + xth);
					sth = rowdata.get(position).get("sth");
					loadUrl();
				}
				else
				{
					Toast.makeText(getBaseContext(), "没有题了", Toast.LENGTH_SHORT).show();
					btnNext.setClickable(false);
				}
			}

		});

		btnMore.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int[] widthandHeight = AppMethod.getWidthandHeight(XiaoxiToXtDtkActivity.this);
				int width = widthandHeight[0];
				// The menu is rebuilt on every click from the current rowdata, with its width
				// taken from the first value returned by getWidthandHeight.
				menu = new PopMenu(btnMore, XiaoxiToXtDtkActivity.this, getXtList(), new MenuClick(), width);
				// 在点击的时候，切换下拉框的显示状态
				menu.changPopState(v);
			}
		});
	}

	/**
	 * Decodes a drawable resource through its raw stream, closing the stream in finally even if
	 * decoding throws; failures on close are ignored.
	 */
	private Bitmap decodeRawBitmap(int resId)
	{
		InputStream in = getResources().openRawResource(resId);
		try
		{
			return BitmapFactory.decodeStream(in);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Labels are built in rowdata order, so a menu item's index is also its index in rowdata.
	 */
	private List<Map<String, Object>> getXtList()
	{
		List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
		for (Map<String, String> map : rowdata)
		{
			String xth = map.get("xth");
			String xtMc = "题目" + xth;
			Map<String, Object> xt = new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}

	class MenuClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(final AdapterView<?> parent, View convterView, int _position, long id)
		{
			// position is set from the clicked index so that Last and Next continue from the
			// chosen question.
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(_position);
			tvTitle.setText(map.get("key") + "");
			position = _position;
			xth = rowdata.get(position).get("xth");
			sth = rowdata.get(position).get("sth");
			loadUrl();
			menu.closeMenu();
		}
	}
}
