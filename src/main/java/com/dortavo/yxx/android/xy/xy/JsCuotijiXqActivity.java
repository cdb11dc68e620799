/*
 * Shows, for one question of a test, the rows whose score rate is below 1, and beside them either
 * an answer-sheet image or the question and analysis HTML for the selected row. onCreate reads the
 * intent extras into fields and builds the header and list. It then starts a background query
 * whose results fill rowdata, after which the first row's ksh is selected and refreshData runs.
 * refreshData starts a second background task whose branch depends on btValue, which the two
 * buttons set, and on ksh, which tapping a row sets. The adapter, the click handler and both tasks
 * share rowdata, hang, rowNum, ksh and bitmap through the activity's fields.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "InflateParams" })
public class JsCuotijiXqActivity extends BaseActivity {
	private Button btDtk,btStzt;
	private ImageButton btBack;
	private ViewHolderCtjXq holder;
	private TextView edTitle;
	private ImageView imgDtk;
	private SFWebView webTm;
	private LayoutInflater mInflater1;
	private ListView mListView1;

	private DataAdapter1 mAdapter;
	private List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
	// rowNum is the highlighted list position and starts at 0, matching the first row chosen after
	// loading. hang is the count the adapter reports. w is one sixteenth of the screen width and
	// is the unit for all column widths.
	private int rowNum, hang, w;

	private String mimeType = "text/html"; // 网页内容的MIME类型
	private String encoding = "utf-8"; // 网页内容的编码

	private int testh;
	private String kmh,dth,mf,ksh,sth;
	private DataKmSt st;
	private int xxh;
	private short xth,bjh;
	private Bitmap bitmap;
	// Starts at 0, so the first refreshData shows the answer-sheet image. Button bt_dtk sets it to
	// 0 and bt_stzt sets it to 1.
	private int btValue;
	SharedPreferences mPerferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and the custom title layout
		// is set right after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.js_cuotiji_xq);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);

		// Order matters: fenbl sets w before biaoTou uses it for widths, initButtons fills the
		// intent fields the query reads, and biaoTou finds mListView1 before setAdapter uses it.
		fenbl();
		initButtons();
		biaoTou();
		mAdapter = new DataAdapter1();
		mListView1.setAdapter(mAdapter);
		mListView1.setOnItemClickListener(new ItemClickEvent());
		mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		hang = rowdata.size();

		// ksh starts as the stored studentId and is replaced by the first row's ksh once the query
		// returns qualifying rows.
		mPerferences = getSharedPreferences("znpc_sp", 0);//保存、提取配置信息的类
		ksh=mPerferences.getString("studentId", "");
		mAdapter.notifyDataSetChanged();
		rowdata.clear();
		
		
		ProgressExecutor<ListWrap<Object[]>> peCuotijiXq= new ProgressExecutor<ListWrap<Object[]>>(
				this, R.drawable.progress_bar_loading) {
			
			@Override
			public ListWrap<Object[]> execute() throws Exception {
				RkjscxService rkjscxService = ClientFactory
						.createService(RkjscxService.class);
				// The short xth is sent as text, and mf must be numeric text or parseDouble throws
				// inside execute.
				return rkjscxService.queryCtjMx(testh, kmh, 
						dth, ""+xth, xxh, bjh, Double.parseDouble(mf));
			}

			@Override
			public void doResult(ListWrap<Object[]> lcuoti) {
				// Only rows whose fourth element parses below 1 are kept. For example, 0.5 is
				// kept, 1.0 is dropped and null is skipped. Elements 0 to 3 are stored as strings
				// under ksh, xm, zf and dfl.
				List<Object[]> cuotiData = lcuoti.getList();
				for (Object[] cuotiItem : cuotiData) {
					if(cuotiItem[3] != null){
						if (Double.parseDouble(cuotiItem[3].toString()) < 1){
							Map<String, Object> row = new HashMap<String, Object>();
							row.put("ksh", "" + cuotiItem[0]);
							row.put("xm", "" + cuotiItem[1]);
							row.put("zf", "" + cuotiItem[2]);
							row.put("dfl", "" +cuotiItem[3]);
							rowdata.add(row);
							// getCount returns hang, so it must track rowdata.size() after each
							// add.
							hang = rowdata.size();
						}
					}
				}
				// With no qualifying rows, refreshData is not called here and ksh keeps the stored
				// studentId.
				if(!rowdata.isEmpty()){
					ksh = "" + rowdata.get(0).get("ksh");
					mListView1.invalidateViews();
					refreshData();
				}
			}
		};
		peCuotijiXq.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixels of the last answer-sheet or placeholder bitmap.
		if(bitmap!=null){
			bitmap.recycle();
		}
	}
	private void biaoTou() {
		mListView1 = (ListView) findViewById(android.R.id.list);
		TextView tvKsh = (TextView) findViewById(R.id.item1ctjxqjs);
		TextView tvXm = (TextView) findViewById(R.id.item2ctjxqjs);
		TextView tvDf = (TextView) findViewById(R.id.item3ctjxqjs);
		TextView tvDfl = (TextView) findViewById(R.id.item4ctjxqjs);
		tvKsh.setText("考生号");
		tvXm.setText("姓名");
		tvDf.setText("得分");
		tvDfl.setText("得分率");
		// The header uses the same 6, 4, 2 and 4 unit widths as each row so that columns line up.
		// These add to 16 units; with a 720 px screen, w is 45 and the widths are 270, 180, 90 and
		// 180.
		tvKsh.setWidth(w * 6);
		tvXm.setWidth(w * 4);
		tvDf.setWidth(w * 2);
		tvDfl.setWidth(w * 4);

	}

	private void initButtons() {
		webTm = (SFWebView) findViewById(R.id.wb_js_ctj_mx_stjx);
		// The web view stays hidden until a question is loaded.
		webTm.setVisibility(View.GONE);
		imgDtk = (ImageView) findViewById(R.id.img_js_ctj_mx_dtk);

		Intent intent = getIntent();
		// Missing int and short extras default to 0. The dataKmSt extra must be present, because
		// st is dereferenced right away.
		testh = intent.getIntExtra("testh", 0);
		kmh = intent.getStringExtra("kmh");
		xxh = intent.getIntExtra("xxh", 0);
		bjh = intent.getShortExtra("bjh", (short) 0);
		st = (DataKmSt) intent.getExtras().get("dataKmSt");
		dth = st.getDth();
		xth = st.getXth();
		mf = st.getMf();
		sth = st.getSth();
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		
		String zsd = "";
		List<String> zsdJcList;
		if (st.getListZsdJc() == null) {
			zsdJcList = null;
		} else {
			zsdJcList = st.getListZsdJc();
		}
		// A null list shows a fixed message. A list "A","B" gives the title "A\nB\n", and an empty
		// list leaves it blank.
		if (zsdJcList == null) {
			edTitle.setText("找不到知识点");
		} else {
			for (String zsdJc : zsdJcList) {
				zsd = zsd + zsdJc + "\n";
			}
			edTitle.setText(zsd);
		}

		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btDtk = (Button) findViewById(R.id.bt_dtk);
		btStzt = (Button) findViewById(R.id.bt_stzt);

		// Each button only switches btValue and reloads the detail for the currently selected ksh.
		btDtk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				btValue = 0;
				refreshData();
			}
		});

		btStzt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btValue = 1;
				refreshData();
			}
		});


	}

	private void fenbl() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division, so 1080 px gives 67 and the remainder pixels are not used.
		w = dm.widthPixels / 16 ;
	}

	// Caches a row's four cells so getView can skip findViewById when it reuses a view.
	class ViewHolderCtjXq {
		TextView item1ctjxq;
		TextView item2ctjxq;
		TextView item3ctjxq;
		TextView item4ctjxq;
	}

	private void refreshData() {
		// Repaints the list so the highlight follows rowNum, then loads the detail in the
		// background.
		mAdapter.notifyDataSetChanged();
		ProgressExecutor<String> peCuotijiUrl = new ProgressExecutor<String>(
				this, R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				String result = null;
				XscxService xscxService = ClientFactory
						.createService(XscxService.class);
				Ts_ZxlxService ts_ZxlxService = ClientFactory
						.createService(Ts_ZxlxService.class);
				
				// The URL carries testh, kmh, type 1, th=xth and the selected ksh, and
				// PictureUtils loads the image into the shared bitmap field that doResult reads.
				// The returned URL string itself is not used by doResult.
				if(btValue==0){
					String cturl = xscxService.getPjmarkUrl();
					cturl = AppMethod.getPjmarkUrl(cturl);
					result = cturl + "/res.do?rt=ksdtk&testh="
							+ testh + "&kmh=" + kmh + "&type="
							+ 1 + "&th=" + xth + "&ksh=" + ksh;
					bitmap = PictureUtils.returnDtkBitMap(result, ksh, ""+testh, kmh, ""+xth, JsCuotijiXqActivity.this);
				}else{
					Log.i("TAG", "sth="+sth);
					// sth must be non-null and not the text "null". Otherwise result stays null
					// and doResult shows the no-data text.
					if(sth!=null&&!"null".equals(sth)){
	        			Log.i("TAG", "btValue="+btValue);
	        			// Element 0 is used as the question HTML and element 1 as the analysis
	        			// HTML. Both pass through convertHtmlImage before they are joined
	        			// according to btValue.
	        			String[] urlDatas = ts_ZxlxService.getStAndJxHtml(sth);
	        			Log.i("TAG", "urlDatas="+urlDatas);
	        			String url0 = urlDatas[0];
	        			Log.i("TAG", "url0="+url0);
	        			String url1 = urlDatas[1];
	        			Log.i("TAG", "url1="+url1);
	        			url0 = PictureUtils.convertHtmlImage(url0);
	        			url1 = PictureUtils.convertHtmlImage(url1);
	        			if(btValue==1){
	        				result = "题目:"+url0+"解析:"+url1;
	        			}else if(btValue==2){
	        				result = "题目:"+url0;
	        			}else if(btValue==3){
	        				result = "解析:"+url1;
	        			}
					}
				}
				return result;
			}

			@Override
			public void doResult(String url) {
				if (btValue == 0) {
					webTm.setVisibility(View.GONE);
					imgDtk.setVisibility(View.VISIBLE);
					// If the image could not be loaded, the notfind_img resource is decoded into
					// bitmap as a placeholder, and errors from closing the stream are ignored.
					if(bitmap!=null){
						imgDtk.setImageBitmap(bitmap);
					}else{
						java.io.InputStream is = getResources().openRawResource(R.drawable.notfind_img);
						bitmap = BitmapFactory.decodeStream(is);
						try {
							is.close();
						} catch (java.io.IOException e) {
						}
						imgDtk.setImageBitmap(bitmap);
					}
					
				} 
				else if (url == null) {
					imgDtk.setVisibility(View.GONE);
					webTm.setVisibility(View.VISIBLE);
					webTm.loadDataWithBaseURL("", "没有数据", mimeType, encoding, "");
				}else{		
					imgDtk.setVisibility(View.GONE);
					webTm.setVisibility(View.VISIBLE);
					webTm.loadDataWithBaseURL("", url, mimeType, encoding, "");
				}
			}
		};
		peCuotijiUrl.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds a single item with id Menu.FIRST, which onOptionsItemSelected maps to the UserMsg
		// screen.
		menu.add(0, Menu.FIRST, 1, "修改密码").setIcon(
				R.drawable.icon_setting);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
				// Selecting a row updates both the detail key and the highlight. refreshData then
				// repaints the list and reloads the detail, keeping the current btValue.
				ksh = "" + rowdata.get(position).get("ksh");
				rowNum = position;
				Log.v("tag", "sth="+rowdata.get(position).get("sth")+" testh="+rowdata.get(position).get("testh")+" xth="+rowdata.get(position).get("xth"));
				refreshData();
		}
	}

	// getCount returns hang rather than rowdata.size(). getItem and getItemId return fixed values
	// because clicks read rowdata by position directly.
	private class DataAdapter1 extends BaseAdapter {
		@Override
		public int getCount() {
			return hang;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views are inflated and sized only when none is recycled, and recycled views keep
			// their widths and their holder tag.
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.js_cuotiji_xq_item,
						null);
				holder = new ViewHolderCtjXq();

				holder.item1ctjxq = (TextView) convertView
						.findViewById(R.id.item1ctjxqjs);
				holder.item2ctjxq = (TextView) convertView
						.findViewById(R.id.item2ctjxqjs);
				holder.item3ctjxq = (TextView) convertView
						.findViewById(R.id.item3ctjxqjs);
				holder.item4ctjxq = (TextView) convertView
						.findViewById(R.id.item4ctjxqjs);

				convertView.setTag(holder);

				holder.item1ctjxq.setWidth(w * 6);
				holder.item2ctjxq.setWidth(w * 4);
				holder.item3ctjxq.setWidth(w * 2);
				holder.item4ctjxq.setWidth(w * 4);
			} else {
				holder = (ViewHolderCtjXq) convertView.getTag();
			}
			// Guards rowdata.get in case hang and rowdata differ.
			if (position >= 0 && position < hang) {
				// 第一次进入可见区域会超出边界
				Map<String, Object> row = rowdata.get(position);

				holder.item1ctjxq.setText(row.get("ksh") == null ? ""
						: row.get("ksh").toString());
				holder.item2ctjxq.setText(row.get("xm") == null ? "" : row
						.get("xm").toString());
				holder.item3ctjxq.setText(row.get("zf") == null ? "" : row.get(
						"zf").toString());
				holder.item4ctjxq.setText(row.get("dfl") == null ? "" : row.get(
						"dfl").toString());
			}
			
			// The background is reset on every call because a recycled view keeps the background
			// it had at its previous position.
			if (position == rowNum) {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}
			return convertView;
		}
	}
}
