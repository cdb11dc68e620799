/*
 * Shows the logged-in user's trade records as a pull-to-refresh list, grouped by month, with an
 * optional filter for a single month. A background call fetches month groups, and `doResult`
 * flattens each group into a header row followed by its order rows in `list`. `changeShowList`
 * copies `list` into `showList`, either whole or filtered, and `showList` is the list the adapter
 * renders. The month picker, the scroll listener and the adapter's header button all read or
 * change the same fields: `curCalendar`, `curDateTime`, `btnChooseDate` and `tvMoney`.
 */
package com.dortavo.yxx.android.setting.jyjl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.allutils.Utils;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.BaseTopActivity;
import com.dortavo.yxx.android.view.dialog.DatePickDialog;
import com.dortavo.znpc2.student.tfb.module.TfbTrade;
import com.dortavo.znpc2.student.tfb.service.TfbService;

import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Calls to `initView`, `initData` and `initListener` run in that order, because the data and
 * listener steps use views that `initView` looks up.
 */
public class TcDy_JyjlActivity extends BaseTopActivity {

	// 所有的交易数据
	private List<TfbTrade> list = new ArrayList<TfbTrade>();
	// 显示在列表的交易数据
	private List<TfbTrade> showList = new ArrayList<TfbTrade>();
	private LinearLayout llWuXiaoFei;
	private Button btnChooseDate;
	private TextView tvMoney;
	private TcDyFragmentActivityAdapter adapter;
	private PullToRefreshListView mLvJyjy;
	private RelativeLayout rlTop;

	/**
	 * Sets the year and month the picker opens on. It is reset to the current time on each reload
	 * and replaced by the picker's choice.
	 */
	private Calendar curCalendar;

	/**
	 * Holds the picker's last chosen label. It starts empty, and the first load never parses it
	 * because that load calls `changeShowList` with type 0.
	 */
	private String curDateTime = "";

	private int year = 0;
	private int month = 0;
	private int day = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcdy_jyjl_main);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		tvTitle.setText("交易记录");
		mLvJyjy = (PullToRefreshListView) findViewById(R.id.lv_jyjl);
		btnChooseDate = (Button) findViewById(R.id.btn_jyjl_rq);
		tvMoney = (TextView) findViewById(R.id.tv_jyjl_jg);
		llWuXiaoFei = (LinearLayout) findViewById(R.id.ll_no_jyjl);
		rlTop = (RelativeLayout) findViewById(R.id.rl_top);

		// Hides the floating month bar at first. The scroll listener and an empty result show it
		// again.
		rlTop.setVisibility(View.GONE);

	}

	/**
	 * On a pull-up, ends the refresh after a short delay. No further page is fetched, so this
	 * handler only dismisses the footer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLvJyjy.onRefreshComplete();
		}
	};

	/**
	 * 初始化数据 默认显示所有，没有日期
	 */
	private void initData() {

		curCalendar = Calendar.getInstance();

		// Fetches every trade record off the UI thread. `doResult` then handles the returned list
		// of month maps.
		ProgressExecutor<List<Map<String, Object>>> getJyjl = new ProgressExecutor<List<Map<String, Object>>>(
				null) {
			@Override
			public List<Map<String, Object>> execute() throws Exception {
				TfbService service = ClientFactory
						.createService(TfbService.class);
				List<Map<String, Object>> result = service.getTradeRecord(LoginUser.getUserid(),
						"", 0, 0);
				return result;
			}

			// Builds one header entry per month, then one entry per order in that month, and
			// appends them all to `list`. For example, two months holding 3 orders and 1 order
			// give 2 headers plus 4 orders, which is 6 entries.
			@Override
			public void doResult(List<Map<String, Object>> resultMaps) {
				// month（整月）,sum（总额）, orders（子集，流水）
				int length = resultMaps == null ? 0 : resultMaps.size();
				for (int i = 0; i < length; i++) {
					Map<String, Object> map = resultMaps.get(i);
					String month = (String) map.get("month");
					Double sum = (Double) map.get("sum");

					// A header row is marked by `orders` being false. It carries only the month
					// and its total.
					TfbTrade topTrade = new TfbTrade();
					topTrade.setMonth(month);
					topTrade.setSum(sum);
					topTrade.setOrders(false);
					list.add(topTrade);

					// type,name,price,time
					List<Map<String, Object>> subList = (List<Map<String, Object>>) map
							.get("orders");
					int subLength = subList.size();
					for (int j = 0; j < subLength; j++) {
						Map<String, Object> bean = subList.get(j);
						Integer type = (Integer) bean.get("type");
						String name = (String) bean.get("name");
						Double price = (Double) bean.get("price");
						String time = (String) bean.get("time");

						TfbTrade subBean = new TfbTrade();
						subBean.setMonth(month);
						subBean.setSum(sum);
						// Order rows also keep their month and monthly total, so the scroll
						// listener can show a month and total for any visible row.
						subBean.setOrders(true);
						subBean.setType(type);
						subBean.setName(name);
						subBean.setPrice(price);
						subBean.setTime(time);
						list.add(subBean);
					}
				}

				// A new adapter is created on each load and bound to `showList`, so later changes
				// to `showList` only need `notifyDataSetChanged`.
				adapter = new TcDyFragmentActivityAdapter(
						TcDy_JyjlActivity.this, showList);
				mLvJyjy.setAdapter(adapter);
				mLvJyjy.onRefreshComplete();

				try {
					// Type 0 shows every record, so `curDateTime` is not parsed here.
					changeShowList(0, curDateTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		};
		getJyjl.start();

	}

	private void initListener() {

		// Both directions are enabled. Pull-down reloads everything, while pull-up only closes the
		// footer through the handler.
		mLvJyjy.setMode(PullToRefreshBase.Mode.BOTH);
		mLvJyjy.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// A pull-down clears `list` before reloading, because `doResult` appends to it and
			// would otherwise duplicate every row.
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉
				if (refreshView.isShownFooter()) {
					// 延迟消失
					handler.sendEmptyMessageDelayed(1, 100);
					return;
				}
				// 下拉加载
				if (refreshView.isShownHeader()) {
					curCalendar = Calendar.getInstance();
					list.clear();
					initData();
				}
			}

		});

		btnChooseDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMonPicker();
			}
		});

		mLvJyjy.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only when scrolling stops does the floating bar take the month and total of the
				// first visible row. While scrolling, the bar stays hidden.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int position = mLvJyjy.getFirstVisiblePosition(); // 获取第一个显示的组

					if (position == 0) {
						rlTop.setVisibility(View.GONE);
					} else {
						rlTop.setVisibility(View.VISIBLE);
					}

					// 切换日期、金额
					if (position < showList.size()) {
						// The position check keeps `showList.get` in range when the first visible
						// position is at or past the end of `showList`.
						btnChooseDate.setText("" + showList.get(position).getMonth());
						tvMoney.setText("支付金额：￥" + showList.get(position).getSum());
					}

				} else {
					rlTop.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * 改变list中数据 是全部显示还是显示指定的某个月
	 * 
	 * @param type
	 *            0为全部显示 1根据日期筛选
	 * @param curDateTime
	 *            筛选日期，格式为yyyy年MM月
	 * @throws ParseException
	 */
	private void changeShowList(int type, String curDateTime)
			throws ParseException {
		// 先清空所有显示数据
		showList.clear();
		// The pattern matches the label that `showMonPicker` builds. `MM` also accepts one digit
		// when followed by 月, so "7月" and "07月" parse to the same month.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		for (int i = 0; i < list.size(); i++) {
			// Each row is copied into a new `TfbTrade`, so `showList` holds its own objects, apart
			// from the ones in `list`.
			TfbTrade bean = new TfbTrade();
			bean.setMonth(list.get(i).getMonth());
			bean.setSum(list.get(i).getSum());
			bean.setType(list.get(i).getType());
			bean.setName(list.get(i).getName());
			bean.setPrice(list.get(i).getPrice());
			bean.setTime(list.get(i).getTime());
			bean.setOrders(list.get(i).isOrders());

			// 筛选类型
			if (type == 0) {
				showList.add(bean);
			} else if (type == 1) {
				// The filter parses both strings to millisecond times and keeps a row only when
				// they are equal, meaning the same year and month. If either string fails to
				// parse, the `ParseException` stops the loop and is passed to the caller.
				long beanTime = sdf.parse(bean.getMonth()).getTime();
				long curTime = sdf.parse(curDateTime).getTime();

				// 筛选日期 beanTime==curTime
				if (beanTime == curTime) {
					showList.add(bean);
				}
			}
		}

		// 没有交易记录
		if (Utils.isEmpty(showList)) {
			// With nothing to show, the empty-state view and the floating bar appear, and the date
			// and amount text are cleared.
			llWuXiaoFei.setVisibility(View.VISIBLE);
			rlTop.setVisibility(View.VISIBLE);

			// 按日期筛选时，日期清空
			btnChooseDate.setText("");
			tvMoney.setText("");

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		} else {
			llWuXiaoFei.setVisibility(View.GONE);
			// 切换日期为所选中日期
			btnChooseDate.setText("" + showList.get(0).getMonth());
			tvMoney.setText("支付金额：￥" + showList.get(0).getSum());

			adapter.notifyDataSetChanged();
		}

	}

	public void showMonPicker() {
		// The picker opens on `curCalendar`, and its label is built without zero padding, for
		// example "7月" for month index 6.
		final DatePickDialog dateTimePickDialog = new DatePickDialog(
				TcDy_JyjlActivity.this, 0,
				curCalendar.get(Calendar.YEAR) + "年"
						+ (curCalendar.get(Calendar.MONTH) + 1) + "月",
				curCalendar);
		dateTimePickDialog.show();

		dateTimePickDialog
				.setListener(new DatePickDialog.ListenerInterface() {
					// The picker's choice is stored before filtering, so the next time the picker
					// opens it starts on that month.
					public void doSetting(String dateTime, Calendar c) {
						curDateTime = dateTime;
						curCalendar = c;
						dateTimePickDialog.dismiss();
						try {
							changeShowList(1, curDateTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The button text is set after filtering because `changeShowList` clears
						// it when the chosen month has no rows.
						btnChooseDate.setText(dateTime);
					}

					public void doClose() {
						dateTimePickDialog.dismiss();
					}
				});
	}

	/**
	 * Caches the views of an order row so they are looked up only once.
	 */
	class ViewHolder {
		public TextView tvJyjlMc;
		public TextView tvJyjlSj;
		public TextView tvJyjlJg;
		public ImageView ivJyjlIcon;
	}

	/**
	 * Caches the month label and amount views of a month header row.
	 */
	class TopHolder {
		public TextView tvJg;
		public Button btnRq;
	}

	// 保留两位小数
	public String m2(double money) {
		// 用"0.00"的格式
		DecimalFormat df = new DecimalFormat("0.00");

		// Always formats with two decimals, for example 3.5 becomes "3.50" and 12 becomes "12.00".
		return df.format(money);
	}

	/**
	 * Renders the two row kinds held in `trades`, which is the activity's `showList` itself, not a
	 * copy.
	 */
	class TcDyFragmentActivityAdapter extends BaseAdapter {

		private Context mCtx;
		private List<TfbTrade> trades;

		public LayoutInflater mInflater;

		public TcDyFragmentActivityAdapter(Context mCtx,
				List<TfbTrade> trades) {
			this.mCtx = mCtx;
			this.trades = trades;
			mInflater = LayoutInflater.from(mCtx);
		}

		@Override
		public int getCount() {
			return trades.size();
		}

		@Override
		public Object getItem(int pos) {
			return trades.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TfbTrade tfbTrade = trades.get(position);
			ViewHolder holder = null;
			TopHolder topHolder = null;

			// The `orders` flag picks the layout: order rows use the list-item layout, and month
			// rows use the top-bar layout.
			if (tfbTrade.isOrders()) {
				if (null != convertView
						&& null != convertView
								.getTag(R.layout.activity_tcdy_jyjl_listitem)) {
					holder = (ViewHolder) convertView
							.getTag(R.layout.activity_tcdy_jyjl_listitem);
				} else {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.activity_tcdy_jyjl_listitem, parent,
							false);
					holder.tvJyjlMc = (TextView) convertView
							.findViewById(R.id.tv_jyjl_mc);
					holder.tvJyjlSj = (TextView) convertView
							.findViewById(R.id.tv_jyjl_sj);
					holder.tvJyjlJg = (TextView) convertView
							.findViewById(R.id.tv_jyjl_jg);
					holder.ivJyjlIcon = (ImageView) convertView
							.findViewById(R.id.iv_jyjl_icon);
					convertView.setTag(holder);
				}

				holder.tvJyjlMc.setText(tfbTrade.getName());
				holder.tvJyjlSj.setText(""+tfbTrade.getTime());
				// The price is shown with a leading minus sign, marking each order as a payment.
				holder.tvJyjlJg.setText("-"+m2(tfbTrade.getPrice()));
				// Type 1 selects the `tcdy_tc` icon. Every other type value, including any value
				// not listed, gets `tcdy_zsd`.
				if (tfbTrade.getType() == 1) {
					holder.ivJyjlIcon.setImageResource(R.drawable.tcdy_tc);
				} else {
					holder.ivJyjlIcon.setImageResource(R.drawable.tcdy_zsd);
				}
			} else {
				if (null != convertView
						&& null != convertView
								.getTag(R.layout.activity_tcdy_jyjl_main_top)) {
					holder = (ViewHolder) convertView
							.getTag(R.layout.activity_tcdy_jyjl_main_top);
				} else {
					topHolder = new TopHolder();
					convertView = mInflater.inflate(
							R.layout.activity_tcdy_jyjl_main_top, parent,
							false);
					topHolder.tvJg = (TextView) convertView
							.findViewById(R.id.tv_jyjl_jg);
					topHolder.btnRq = (Button) convertView
							.findViewById(R.id.btn_jyjl_rq);
					convertView.setTag(holder);
				}
				topHolder.tvJg.setText("支付金额：￥" + tfbTrade.getSum());
				topHolder.btnRq.setText(tfbTrade.getMonth());
				
				// Only the header at position 0 gets the `tcdy_rl` drawable on its right and opens
				// the month picker.
				if (position==0) {
					Drawable rlIcon = getResources().getDrawable(
							R.drawable.tcdy_rl);
					rlIcon.setBounds(0, 0, rlIcon.getMinimumWidth(),
							rlIcon.getMinimumHeight());
					topHolder.btnRq.setCompoundDrawables(null, null, rlIcon,
							null);
					topHolder.btnRq.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showMonPicker();
						}
					});
				}else{
					// Other headers get their drawable and click action removed, so a reused view
					// does not keep the position-0 picker behaviour.
					topHolder.btnRq.setCompoundDrawables(null, null,
							null, null);
					topHolder.btnRq.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
				}
			}
			return convertView;
		}
	}

}
