/*
 * Shows a paged list of Ts_xxb rows with pull-to-refresh, load-more, a name search and subject and
 * price filter menus, acting as the view in a presenter contract. onCreate sets up the presenter
 * before anything else, because presenter.start builds the menu listeners and initViewData needs
 * the presenter's menu data before the first page-1 request. The filter state (type, searchName,
 * kmh, free) and the paging state (page, totalPage) live here and are read each time a request is
 * sent. The presenter writes results back through setList, then setTotalPage, then refresh, which
 * redraws the adapter and closes the pull gesture.
 */
package com.dortavo.yxx.android.ts.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ts.TsListMyAdapter;
import com.dortavo.yxx.android.ts.TsUtils;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;

public class TsXxbActivityV2 extends Activity implements TsXxbActivityV2Contract.View{
	
	private int page = 1;// 当前查询的页码，为下拉数据加载服务的
	private int totalPage = 1;// 总的页码，为下拉数据加载服务的
	private int pageSize = 10;// 每次请求加载的最大数据数量
	private String searchName = "";// 题库名称的搜索
	/**
	 * Passed to the presenter as sflx. It stays null unless the launching intent carries the TYPE
	 * extra.
	 */
	private Integer type = null;
	/**
	 * Rows given to the adapter. setList replaces or extends this list, and a list-item click uses
	 * its position as an index into it.
	 */
	private List<Ts_xxb> list = new ArrayList<Ts_xxb>();
	private String kmh ;// 科目号
	private Integer free ;// 价格筛选条件
	
	/**
	 * Message codes for loadHandler: REFRESH calls presenter.refresh and LOAD_MORE calls
	 * presenter.loadMore.
	 */
	final int REFRESH = 1;
	final int LOAD_MORE = 2;
	private PullToRefreshLayout ptrl;
	private TextView tvKemu, tvJiage, tvTitle;
	private EditText edtSearch;
	private Button btnSearch, btnSearch2, btnClear, btnBack;
	private LinearLayout llSearch, llTitle,llKemu,llJiage ;
	private ListView lv;
	private TsListMyAdapter myAdapter;
	
	/**
	 * The request is built from the fields as they are when the message is handled, not when it
	 * was posted. A filter changed during the one-second pull delay is therefore included.
	 */
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Students are identified by the student id and everyone else by the user id;
			// initViewData makes the same choice.
			String ksh = LoginUser.isStudent() ? LoginUser.getStudent().getId() : LoginUser.getUserid();
			if(msg.what == REFRESH){
				presenter.refresh(ksh, type, searchName, kmh, free , null, page, pageSize, TsXxbActivityV2.this);
			}else if(msg.what == LOAD_MORE){
				presenter.loadMore(ksh, type, searchName, kmh, free , null, page, pageSize, TsXxbActivityV2.this);
			}
			
		}
	};
	
	public static final String TITLE = "title" ;
	public static final String TYPE = "type" ;
	private TsXxbActivityV2Contract.Presenter presenter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_xxb_activity); 
		// The presenter must be set before start, initViewData and any click, since all of them
		// call it.
		setPresenter(new TsXxbActivityV2Presenter(this));
		presenter.start();
		initView();
		initViewData();
		initListener();
	}
	
	private void initView() {
		llTitle = (LinearLayout) this.findViewById(R.id.ll_top_title);
		llSearch = (LinearLayout) this.findViewById(R.id.ll_top_search);
		llKemu= (LinearLayout) this.findViewById(R.id.ll_ts_xxb_kemu);
		llJiage= (LinearLayout) this.findViewById(R.id.ll_ts_xxb_jiage);
		btnSearch = (Button) this.findViewById(R.id.btn_top_search);
		btnSearch2 = (Button) this.findViewById(R.id.btn_top_search_2);
		btnClear = (Button) this.findViewById(R.id.btn_top_clear);
		btnBack = (Button) this.findViewById(R.id.ib_top_back);
		edtSearch = (EditText) this.findViewById(R.id.edt_top_search);
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		tvKemu = (TextView) this.findViewById(R.id.tv_ts_xxb_kemu);
		tvKemu.setText("科目");
		tvJiage = (TextView) this.findViewById(R.id.tv_ts_xxb_jiage);
		tvJiage.setText("价格");
		ptrl = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
		lv = (ListView) this.findViewById(R.id.lv_xxb);

		// A TYPE extra that is present but not an int reads as 0. A missing TYPE extra leaves type
		// null.
		Intent getIntent = getIntent();
		String title = getIntent.getStringExtra(TITLE);
		if(getIntent.hasExtra(TYPE)){
			type = getIntent.getIntExtra(TYPE, 0);
		}
		tvTitle.setText(title);
		// The screen starts with the title bar shown and the search bar hidden; the search button
		// swaps them.
		llTitle.setVisibility(View.VISIBLE);
		llSearch.setVisibility(View.GONE);
	}

	private void initViewData() {
		// 创建科目、价格、的菜单数据
		presenter.createJiaGeData();
		presenter.createKeMuData();
		
		// 执行加载数据任务
		myAdapter = new TsListMyAdapter(TsXxbActivityV2.this);
		lv.setAdapter(myAdapter);
		String ksh = "" ;
		if(LoginUser.isStudent()){
			ksh = LoginUser.getStudent().getId();
		}else{
			ksh = LoginUser.getUserid() ;
		}
		// The first load uses page 1, a page size of 10, an empty search and no subject or price
		// filter.
		presenter.refresh(ksh, type, searchName, kmh, free, null, page, pageSize, TsXxbActivityV2.this); 
	}

	private void initListener() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down restarts at page 1, so setList replaces the rows instead of
				// appending to them.
				page = 1;
				Message msg = new Message();
				msg.what = REFRESH;
				loadHandler.sendMessageDelayed(msg, 1 * 1000);
			}
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// Example: with totalPage 3 and page 3, no request is sent and the footer closes
				// at once with code 0, the code used for success. With page 2, page becomes 3
				// before the request is posted.
				if (page < totalPage) {
					page += 1;
					Message msg = new Message();
					msg.what = LOAD_MORE;
					loadHandler.sendMessageDelayed(msg, 1 * 1000);
				} else {
					ptrl.loadmoreFinish(0);
				}
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llTitle.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing sets searchName to null, not to the empty string used at start, and
				// then reloads.
				searchName = null;
				edtSearch.setText("");
				llTitle.setVisibility(View.VISIBLE);
				llSearch.setVisibility(View.GONE);
				// 执行搜索
				loadHandler.sendEmptyMessage(REFRESH);
			}
		});

		btnSearch2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed text becomes the search term for every later request until it is
				// changed or cleared.
				searchName = edtSearch.getText().toString();
				// 执行搜索
				loadHandler.sendEmptyMessage(REFRESH);
			}
		});
		
		llJiage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				jiageClick(v,TsXxbActivityV2.this);
			};
		});
		
		llKemu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				kemuClick(v,TsXxbActivityV2.this);
			};
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				listItemClick(position);
			}
		});
		
	}
	

	@Override
	public void setPresenter(TsXxbActivityV2Contract.Presenter presenter) {
		this.presenter = presenter ;
	}

	@Override
	public void refresh(boolean isRefresh , boolean isSuccess) {
		// The adapter gets the current list on every outcome, including failures, before the
		// layout is closed.
		myAdapter.notifyDate(list);
		if(isRefresh){
			// Codes passed to the layout are 0 for success and 1 for failure, for both refresh and
			// load-more.
			if(isSuccess){
				ptrl.refreshFinish(0);
			}else{
				ptrl.refreshFinish(1);
			}
		}else{
			if(isSuccess){
				ptrl.loadmoreFinish(0);
			}else{
				// the failed page is asked for again on the next load-more
				page -= 1;
				ptrl.loadmoreFinish(1);
			}
		}
	}
	
	 
	@Override
	public void menuClick() {
		// The message is sent without delay, so the list reloads at once with the kmh or free
		// value the presenter has just set.
		loadHandler.sendEmptyMessage(REFRESH);
	}

	@Override
	public void jiageClick(View v , Context context) {
		// setCompoundDrawables needs the bounds already set, so the arrow is sized to its own
		// minimum size. The up arrow and the colour #35a3dd mark the open menu until the
		// presenter's dismiss listener resets them.
		Drawable drawable = this.getResources().getDrawable(R.drawable.ts_up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvJiage.setCompoundDrawables(null, null, drawable, null);
		tvJiage.setTextColor(Color.parseColor("#35a3dd"));
		
		// Type 1 opens the price menu.
		presenter.showMenu(v,this,1);
	}
	@Override
	public void kemuClick(View v , Context context) {
		Drawable drawable = this.getResources().getDrawable(R.drawable.ts_up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvKemu.setCompoundDrawables(null, null, drawable, null);
		tvKemu.setTextColor(Color.parseColor("#35a3dd"));
		// Type 2 opens the subject menu.
		presenter.showMenu(v,this,2);
	}

	@Override
	public void listItemClick(int position) {
		// The activity is stored under the key "TsXxbActivity" before the detail screen opens for
		// the clicked row.
		TsUtils.jxxxContexts.put("TsXxbActivity", TsXxbActivityV2.this);
		TsUtils.gotoTsDetail(this, list.get(position), false);
	}

	@Override
	public void setPage(int page) {
		// Called by the presenter's finish callback to set paging back to page 1.
		this.page = page ; 
	}

	@Override
	public void setTotalPage(int totalPage) {
		// Comes from each successful response and limits how far onLoadMore advances.
		this.totalPage = totalPage ; 
	}

	@Override
	public void setList(List<Ts_xxb> list) {
		// a load-more page is added to the rows shown; a refresh replaces them
		if (page > 1 && this.list != null && list != null) {
			this.list.addAll(list);
		} else {
			this.list = list ;
		}
	}

	@Override
	public void setKemuDrawable(Drawable down) {
		tvKemu.setCompoundDrawables(null, null, down, null);
	}

	@Override
	public void setKemuColor(int color) {
		tvKemu.setTextColor(color);
	}

	@Override
	public void setKemuText(String text, String kmh) {
		tvKemu.setText(text);
		// The value is only stored here; it takes effect when the next request is sent.
		this.kmh = kmh ;
	}

	@Override
	public void setJiaGeDrawable(Drawable down) {
		tvJiage.setCompoundDrawables(null, null, down, null);
	}

	@Override
	public void setJiaGeColor(int color) {
		tvJiage.setTextColor(color);
	}

	@Override
	public void setJiaGeText(String text, Integer free) {
		tvJiage.setText(text);
		// The value is stored for the next request; a price menu choice then triggers that request
		// through menuClick.
		this.free = free ;
	}
}
