/*
 * Shows a list of XxStsData statistics rows for one test and one subject, for the user from
 * LoginUser.getJyjUser(), with two buttons that pick the test and the subject from pop-up menus.
 * The first load fetches the user's tests, takes the first test and its first subject, then
 * fetches statistics with queryStsData. Each ProgressExecutor writes the shared fields ttest,
 * kscj, kmList and data in execute(), and doResult() reads them back to set the button texts and
 * the list adapter. Picking a test reloads subjects and statistics through testRefresh, picking a
 * subject reloads only statistics through kmRefresh, and tapping a row opens FenxiMainActivity for
 * the current selection.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.XxStsData;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.MainFragmentActivity;
import com.dortavo.znfx.xscx.shared.model.Ttest;
import com.dortavo.znfx.xscx.shared.model.Txx;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint check for inflating with a null parent, which the row adapter below does.
 */
@SuppressLint("InflateParams")
public class JyjXueyeActivity extends MainFragmentActivity
{

	private ListView								lvXuexiao;
	private XxTestAdapter							adapter;
	private PopMenu									menu;
	private List<Ttest>								listTest;
	/**
	 * Map key under which each pop-up menu row stores its display text; the click listeners read
	 * the text back under the same key.
	 */
	public static final String						KEY	= "key";
	private Button									btnTest;
	private Button									btnKm;
	private Ttest									ttest;
	private Vkscj									kscj;
	/**
	 * Passed as the last argument of getUserKfTests on the first load only; the refreshes do not
	 * read it.
	 */
	private int										testNum	= 5;
	private List<Vkscj>								kmList;
	/**
	 * Raw result of queryStsData; only element 1 is read, as the XxStsData list, and only when the
	 * array has more than two elements.
	 */
	private List[]									data;
	private List<XxStsData>							xxStsDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyj_xueye);
		initTitle();
		// Must run before initViewData and initListener, which both use the list view and buttons
		// it looks up.
		initView();
		initViewData();
		initListener();
	}

	private void initTitle()
	{
		Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				JyjXueyeActivity.this.onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_top_title)).setText("分析");
		((Button) findViewById(R.id.btn_top_ok)).setVisibility(View.GONE);
	}

	private void initView()
	{
		lvXuexiao = (ListView) findViewById(R.id.list);
		btnTest = (Button) findViewById(R.id.btTest);
		btnKm = (Button) findViewById(R.id.btKm_jyj);
	}

	private void initViewData()
	{
		ProgressExecutor<Void> initData = new ProgressExecutor<Void>(this, R.drawable.progress_bar_loading)
		{
			public Void execute() throws Exception
			{
				String JyjId = LoginUser.getJyjUser().getUserid();
				// execute() fills listTest, ttest, kmList, kscj and data in a chain; if any step
				// returns null or empty, the later fields stay null and doResult leaves the
				// matching views as the layout had them.
				listTest = ClientFactory.createService(MKsXkCxService.class).getUserKfTests(JyjId, null, (short) -1,
						false, testNum);
				if (listTest != null && !listTest.isEmpty())
				{
					ttest = listTest.get(0);
					int testh = ttest.getTesth();
					kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
					if (kmList != null && !kmList.isEmpty())
					{
						kscj = kmList.get(0);
						// 得到设置的评计等级
						short sxh = (short) LoginUser.getJyjUser().getSxh();
						data = ClientFactory.createService(MKsXkCxService.class).queryStsData(kscj, sxh, (short) -1);
					}
				}
				return null;
			}

			public void doResult(Void t)
			{
				// Each view is updated only for what the chain reached, so with tests but no
				// subjects the test button shows a name and the list stays empty.
				if (ttest != null)
				{
					btnTest.setText(ttest.getMc());
				}
				if (kscj != null)
				{
					btnKm.setText(kscj.getMc());
				}
				if (data != null && data.length > 2)
				{
					// Once data has more than two elements, element 1 either fills the list or,
					// when null or empty, clears it and shows a toast.
					xxStsDataList = data[1];
					if (xxStsDataList != null && xxStsDataList.size() > 0)
					{
						adapter = new XxTestAdapter(xxStsDataList);
						lvXuexiao.setAdapter(adapter);
					}
					else
					{
						DialogUtils.showShortToast(JyjXueyeActivity.this, "该考试没有数据！");
						lvXuexiao.setAdapter(null);
					}
				}
			}

			public void doException(Exception ex)
			{
				super.doException(ex);
			}
		};
		initData.start();
	}

	private void initListener()
	{
		lvXuexiao.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
			{
				// Without a connection the tap only shows a toast; the next screen is not opened.
				if (!AndroidUtils.isNetworkConnect(JyjXueyeActivity.this))
				{
					DialogUtils.showLongToast(JyjXueyeActivity.this, "您的网络不给力，请检查后再试！");
				}
				else
				{
					// The item comes from XxTestAdapter.getItem, so it is the XxStsData at this
					// position.
					XxStsData xxst = (XxStsData) parent.getItemAtPosition(position);
					// A row exists only after a load that set both kscj and ttest, since the
					// adapter is built only from data fetched for a chosen subject.
					String kmh = kscj.getKmh();
					int xxh = xxst.getXx().getXxh();
					short xdh = ttest.getXdh();
					int testh = ttest.getTesth();
					String xxmc = xxst.getXx().getMc();
					Intent intent = new Intent(JyjXueyeActivity.this, FenxiMainActivity.class);
					// xdh is a short and xxh and testh are ints, so the receiving screen must read
					// them with the matching typed getters or get the default value.
					intent.putExtra("xdh", xdh);
					intent.putExtra("xxh", xxh);
					intent.putExtra("testh", testh);
					intent.putExtra("kmh", kmh);
					intent.putExtra("xxmc", xxmc);
					intent.putExtra("type", FenxiMainActivity.TYPE_JYJ);
					startActivity(intent);
				}
			}
		});

		btnTest.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Element 0 of getWidthandHeight is passed to PopMenu as its width.
				int width = AppMethod.getWidthandHeight(JyjXueyeActivity.this)[0];
				// A new menu is built on each tap from the current listTest, so names loaded by a
				// refresh appear at once.
				menu = new PopMenu(v, JyjXueyeActivity.this, CreateDataTest(), new ListClickListenerTest(), null, width);
				menu.changPopState(v);
			}

			private List<Map<String, Object>> CreateDataTest()
			{
				ArrayList<Map<String, Object>> itemsTest = new ArrayList<Map<String, Object>>();
				// Before the first load finishes, or when it found no tests, the menu has no rows.
				if (listTest != null)
				{
					for (Ttest test : listTest)
					{
						Map<String, Object> mapTest = new HashMap<String, Object>();
						mapTest.put(KEY, test.getMc());
						itemsTest.add(mapTest);
					}
				}
				return itemsTest;
			}

		});

		btnKm.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				int width = AppMethod.getWidthandHeight(JyjXueyeActivity.this)[0];
				menu = new PopMenu(v, JyjXueyeActivity.this, CreateDataKm(), new ListClickListenerKm(), null, width);
				menu.changPopState(v);
			}

			private List<Map<String, Object>> CreateDataKm()
			{
				ArrayList<Map<String, Object>> itemsKm = new ArrayList<Map<String, Object>>();
				// Before subjects load, or after a test with no subjects, the subject menu has no
				// rows.
				if (kmList != null)
				{
					for (Vkscj km : kmList)
					{
						Map<String, Object> mapKm = new HashMap<String, Object>();
						mapKm.put(KEY, km.getMc());
						itemsKm.add(mapKm);
					}
				}
				return itemsKm;
			}
		});
	}

	// 科目指定监听器
	class ListClickListenerKm implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Rows were built as maps by CreateDataKm, so this cast matches what the menu holds.
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			if (menu.window != null)
				menu.window.dismiss();
			// Adding an empty string turns a missing name into the text "null" rather than
			// throwing.
			btnKm.setText(map.get(KEY) + "");
			// Menu rows are built in the same order as kmList, so the picked row selects its own
			// subject even when names repeat.
			kscj = kmList.get(position);
			// kmRefresh reads kscj, so it must be set before the refresh starts.
			kmRefresh();
		}
	}

	// 考试指定监听器
	class ListClickListenerTest implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			if (menu.window != null)
				menu.window.dismiss();
			btnTest.setText(map.get(KEY) + "");
			// As for subjects, the picked row selects its own test, in listTest's order.
			ttest = listTest.get(position);
			// The refresh replaces kmList and kscj, so the subject button is reset to the new
			// test's first subject.
			testRefresh();
		}
	}

	// 考试刷新
	private void testRefresh()
	{
		ProgressExecutor<Void> refresh = new ProgressExecutor<Void>(this, R.drawable.progress_bar_loading)
		{
			public Void execute() throws Exception
			{
				// The refresh reads ttest, which the test menu listener sets just before calling
				// it.
				int testh = ttest.getTesth();
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
				if (kmList != null && !kmList.isEmpty())
				{
					kscj = kmList.get(0);
					// 得到设置的评计等级
					short sxh = (short) LoginUser.getJyjUser().getSxh();
					data = ClientFactory.createService(MKsXkCxService.class).queryStsData(kscj, sxh, (short) -1);
				}
				else
				{
					// Clearing both fields makes doResult blank the subject button and list;
					// otherwise the previous test's subject and rows would stay on screen.
					kscj = null;
					data = null;
				}
				return null;
			}

			public void doResult(Void t)
			{
				if (kscj != null)
				{
					btnKm.setText(kscj.getMc());
				}
				else
				{
					btnKm.setText("");
					lvXuexiao.setAdapter(null);
				}
				if (data != null && data.length > 2)
				{
					// Unlike the other loads, there is no emptiness check here; a null element 1
					// still builds an adapter, which substitutes an empty list.
					xxStsDataList = data[1];
					adapter = new XxTestAdapter(xxStsDataList);
					lvXuexiao.setAdapter(adapter);
				}
			}

			public void doException(Exception ex)
			{
				super.doException(ex);
			}
		};
		refresh.start();
	}

	// 科目刷新
	private void kmRefresh()
	{
		ProgressExecutor<Void> refresh = new ProgressExecutor<Void>(this, R.drawable.progress_bar_loading)
		{
			public Void execute() throws Exception
			{
				// sxh is read again on each refresh, so a changed user setting takes effect on the
				// next subject pick.
				short sxh = (short) LoginUser.getJyjUser().getSxh();
				data = ClientFactory.createService(MKsXkCxService.class).queryStsData(kscj, sxh, (short) -1);
				return null;
			}

			public void doResult(Void t)
			{
				// If data is null or has two or fewer elements, the previous rows stay on screen.
				if (data != null && data.length > 2)
				{
					xxStsDataList = data[1];
					if (xxStsDataList != null && xxStsDataList.size() > 0)
					{
						adapter = new XxTestAdapter(xxStsDataList);
						lvXuexiao.setAdapter(adapter);
					}
					else
					{
						DialogUtils.showShortToast(JyjXueyeActivity.this, "该考试没有数据！");
						lvXuexiao.setAdapter(null);
					}
				}
			}

			public void doException(Exception ex)
			{
				super.doException(ex);
			}
		};
		refresh.start();
	}

	class XxTestAdapter extends BaseAdapter
	{
		private LayoutInflater			inflater;
		private List<XxStsData>			xxStsDataList;
		private ViewHolder				holder;

		/**
		 * A null list becomes an empty one, so getCount returns 0 instead of throwing.
		 */
		public XxTestAdapter(List<XxStsData> xxStsDataList)
		{
			if(xxStsDataList!=null){
				this.xxStsDataList = xxStsDataList;
			}else{
				this.xxStsDataList = new ArrayList<XxStsData>();
			}
			inflater = LayoutInflater.from(JyjXueyeActivity.this);
		}

		public int getCount()
		{
			return xxStsDataList.size();
		}

		public Object getItem(int position)
		{
			return xxStsDataList.get(position);
		}

		public long getItemId(int position)
		{
			// The position doubles as the row id.
			return position;
		}

		/**
		 * Row views are reused: a new view stores its ViewHolder as its tag, and a reused view
		 * gets it back from the tag, skipping the lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.jyj_xueye_item, null);
				holder = new ViewHolder();
				holder.tvXxmc = (TextView) convertView.findViewById(R.id.tv_jyj_xueye_item_xxmc);
				holder.tvPjf = (TextView) convertView.findViewById(R.id.tv_jyj_xueye_item_pjf);
				holder.tvYxl = (TextView) convertView.findViewById(R.id.tv_jyj_xueye_item_yxl);
				holder.tvJgl = (TextView) convertView.findViewById(R.id.tv_jyj_xueye_item_jgl);
				holder.tvCjl = (TextView) convertView.findViewById(R.id.tv_jyj_xueye_item_cjl);
				holder.tvBzc = (TextView) convertView.findViewById(R.id.tv_jyj_xueye_item_bzc);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			XxStsData xxst = xxStsDataList.get(position);
			if (xxst != null)
			{
				Txx xx = xxst.getXx();
				if (xx != null)
				{
					holder.tvXxmc.setText(xx.getMc());
				}
				else
				{
					holder.tvXxmc.setText("未知");
				}
				// Each number goes through AppMethod.get2decimal before display.
				double pjf = AppMethod.get2decimal(xxst.getPjf());
				holder.tvPjf.setText(pjf + "");
				// Rates are scaled by 100 before display with a percent sign, so 0.5 becomes 50.0
				// and is shown as "50.0%".
				double yxl = AppMethod.get2decimal(xxst.getYxl() * 100);
				holder.tvYxl.setText(yxl + "%");
				double jgl = AppMethod.get2decimal(xxst.getJgl() * 100);
				holder.tvJgl.setText(jgl + "%");
				double cjl = AppMethod.get2decimal(xxst.getCjl() * 100);
				// The colour is set in both branches because a reused view would otherwise keep
				// the colour of the row it last showed; negative values are red, zero and positive
				// are black.
				if (cjl >= 0)
				{
					holder.tvCjl.setTextColor(Color.BLACK);
				}
				else
				{
					holder.tvCjl.setTextColor(Color.RED);
				}
				holder.tvCjl.setText(cjl + "%");
				double bzc = AppMethod.get2decimal(xxst.getBzc());
				holder.tvBzc.setText(bzc + "");
			}

			return convertView;
		}

		class ViewHolder
		{
			private TextView	tvXxmc;
			private TextView	tvPjf;
			private TextView	tvYxl;
			private TextView	tvJgl;
			private TextView	tvCjl;
			private TextView	tvBzc;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is handed to onBackPressed, and true is returned for every key, so the activity
		// consumes all key presses.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
		}
		return true;
	}
}
