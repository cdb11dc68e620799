package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;
import eb.dao.paging.PagingRowSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史通知，以及发送状态
 */
@SuppressLint("InflateParams") 
public class FatongzhiLsjl extends BaseActivity
{
    /**
     * Extra key for the receive-status rows passed to FatongzhiLsjlJszt. That activity reads the
     * extra back through this same constant, so both sides always use the same key.
     */
    public static final String LSTZZTS             = "lstzzts";

    private ListView           lvLsjls;
    private TextView           tvTitle;
    private Button             btnBack;
    private Button             btnOk, btnGoto;
    private Button             btnLast, btnNext;
    private TextView           tvPageCount;
    private EditText           edGotoPage;

    /**
     * Rows handed in by the starting intent under "lstzs". The adapter reads them by position, and
     * an item click uses index 0 of the clicked row as the task id.
     */
    private List<Object[]>     lstzs;

    // 当前页
    private int                currentPage;

    // 总页数
    private int                sumPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout set
        // after it. Android refuses a feature request once content has been set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.hudong_fatongzhi_lishi);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
        // initData runs first because initView prints sumPage and initViewData binds the list that
        // initData loads.
        initData();
        initView();
        initViewData();
        initListener();
    }

    /**实例化*/
    private void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            // The intent must carry the "lstzs" extra. Without it lstzs stays null and the size
            // check below throws.
            lstzs = (List<Object[]>) intent.getExtras().get("lstzs");
        }
        currentPage = 1;
        if (lstzs.size() >= 10)
        {
            // The caller passes the first page only (at most 10 rows), so a full page gives
            // 10 / 10 + 1 = 2 pages: older notices may follow. Fewer than 10 rows is a single page.
            sumPage = lstzs.size() / 10 + 1;
        }
        else
        {
            sumPage = 1;
        }
    }

    /**初始化布局文件*/
    private void initView()
    {
        btnBack = (Button) findViewById(R.id.ib_top_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("历史通知");
        btnOk = (Button) findViewById(R.id.btn_top_ok);
        btnOk.setVisibility(View.GONE);
        lvLsjls = (ListView) findViewById(android.R.id.list);
        btnLast = (Button) findViewById(R.id.btn_last_page);
        btnNext = (Button) findViewById(R.id.btn_next_page);
        btnGoto = (Button) findViewById(R.id.btn_goto_page);
        edGotoPage = (EditText) findViewById(R.id.et_page_count);
        tvPageCount = (TextView) findViewById(R.id.tv_page_count);
        tvPageCount.setText(currentPage + "/" + sumPage);
    }

    /**加载数据到控件上*/
    private void initViewData()
    {
        LsjlAdapter adapter = new LsjlAdapter();
        lvLsjls.setAdapter(adapter);
    }

    /**设置监听事件*/
    private void initListener()
    {
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Advance only while a later page exists, so currentPage stays within 1..sumPage.
                if ((sumPage - currentPage) > 0)
                {
                    currentPage = currentPage + 1;
                    getdata();
                }
                else
                {
                    DialogUtils.showShortToast(FatongzhiLsjl.this, "已经是最后一页了");
                }

            }
        });

        btnLast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentPage > 1)
                {
                    currentPage = currentPage - 1;
                    getdata();
                }
                else
                {
                    DialogUtils.showShortToast(FatongzhiLsjl.this, "已经是第一页了");
                }
            }
        });

        btnGoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (edGotoPage.getText().toString() != null && !"".equals(edGotoPage.getText().toString()))
                {
                    int pageNum;
                    try
                    {
                        pageNum = Integer.parseInt(edGotoPage.getText().toString());
                    }
                    catch (NumberFormatException e)
                    {
                        pageNum = 0;
                    }
                    // Only page numbers from 1 to sumPage are accepted. Anything else leaves
                    // currentPage unchanged and shows a toast.
                    if (pageNum <= sumPage && pageNum > 0)
                    {
                        currentPage = pageNum;
                        getdata();
                    }
                    else
                    {
                        DialogUtils.showShortToast(FatongzhiLsjl.this, "请输入正确的页数");
                    }
                }
                else
                {
                    DialogUtils.showShortToast(FatongzhiLsjl.this, "请输入需要跳转的页数");
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        lvLsjls.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Kept in a field so that execute and doResult below both see the row that was
            // clicked.
            private Object[] data;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter returns the Object[] row here. Its index 0 is sent to the server and
                // passed on as "taskid".
                data = (Object[]) parent.getItemAtPosition(position);

                ProgressExecutor<List<Object[]>> getMsgStatus = new ProgressExecutor<List<Object[]>>(
                        FatongzhiLsjl.this, R.drawable.progress_bar_loading)
                {
                    public List<Object[]> execute() throws Exception
                    {
                        // Builds one three-slot row per record: receiver id, receive time, read
                        // time.
                        List<Object[]> lsjlzts = new ArrayList<Object[]>();

                        PagingResultSetData prsd = ClientFactory.createService(IMCService.class).getMsgStatus("" + String.valueOf(data[0]), 0, 10);
                        BaseRowSet brs = prsd.getData().toBaseRowSet();
                        while (brs.next())
                        {
                            Object[] objs = new Object[3];
                            String jid = brs.getString("receiver_jid");
                            // Keeps the part before "@", then the part after the first "_", so
                            // "x_y@z" becomes "y".
                            int idx = jid.indexOf("@");
                            if (idx > -1)
                                jid = jid.substring(0, idx);
                            idx = jid.indexOf("_");
                            if (idx > -1)
                                jid = jid.substring(idx + 1);
                            objs[0] = jid;
                            long receiveTime = brs.getLong("receive_time");
                            // A zero time is stored as the Integer 0 rather than a Timestamp. The
                            // status screen matches its text "0" to show the row as not yet sent
                            // or read.
                            if (receiveTime == 0)
                                objs[1] = 0;
                            else
                            {
                                objs[1] = new Timestamp(receiveTime);
                            }

                            long readTime = brs.getLong("read_time");
                            if (readTime == 0)
                                objs[2] = 0;
                            else
                            {
                                objs[2] = new Timestamp(readTime);
                            }
                            lsjlzts.add(objs);
                        }
                        return lsjlzts;
                    }

                    @Override
                    public void doResult(List<Object[]> result)
                    {
                        Intent intent = new Intent(FatongzhiLsjl.this, FatongzhiLsjlJszt.class);
                        // result is the ArrayList built in execute, so the cast to Serializable
                        // holds.
                        intent.putExtra(LSTZZTS, (Serializable) result);
                        intent.putExtra("taskid", data[0].toString());
                        startActivity(intent);
                    }
                };
                getMsgStatus.start();
            }

        });

    }

    /**获取信息详情*/
    private void getdata()
    {
        // The counter is set before the request starts, so it shows the new page number whatever
        // the request returns.
        tvPageCount.setText(currentPage + "/" + sumPage);
        ProgressExecutor<List<Object[]>> getMyNotice = new ProgressExecutor<List<Object[]>>(this,
                R.drawable.progress_bar_loading)
        {
            public void doResult(List<Object[]> data)
            {
                if (data == null || data.size() <= 0)
                {
                    DialogUtils.showShortToast(FatongzhiLsjl.this, "没有历史通知记录！");
                }
                else
                {
                    lstzs = data;
                    ((BaseAdapter) lvLsjls.getAdapter()).notifyDataSetChanged();
                }
            }

            public List<Object[]> execute() throws Exception
            {
                PagingRowSet rowSet = ClientFactory.createService(NoticeInfoService.class).getMyNotice(
                        LoginUser.getUserid(), (currentPage - 1) * 10 + 1, 10);
                return rowSet.getData().getvRow();
            }
        };
        getMyNotice.start();
    }

    class LsjlAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return lstzs.size();
        }

        @Override
        public Object getItem(int position)
        {
            return lstzs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are just positions, so they do not stay attached to a row when the data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // The holder is stored as the view's tag, so recycled rows reuse their looked-up
            // TextViews instead of searching again.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FatongzhiLsjl.this).inflate(R.layout.hudong_fatongzhi_lishi_item,
                        null);
                holder.tvXh = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_item_xh);
                holder.tvBt = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_item_bt);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_item_fssj);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            Object[] data = lstzs.get(position);
            // Shown numbering is 1-based while position is 0-based.
            holder.tvXh.setText("" + (position + 1));

            // Index 1 goes into tvBt and index 2 into tvTime. A null row or null slot shows "未知".
            if (data != null && data[1] != null)
            {
                holder.tvBt.setText("" + data[1]);
            }
            else
            {
                holder.tvBt.setText("未知");
            }

            if (data != null && data[2] != null)
            {
                String time = data[2].toString();
                // Cutting at the first "." drops the fractional seconds that Timestamp.toString
                // appends, so "hh:mm:ss.0" becomes "hh:mm:ss".
                int idx = time.indexOf(".");
                if (idx > -1)
                    time = time.substring(0, idx);
                holder.tvTime.setText(time);
            }
            else
            {
                holder.tvTime.setText("未知");
            }

            // Position is 0-based, so odd positions are the even-numbered rows on screen; the
            // comments below count rows that way.
            if (position % 2 != 0)
            {
                // 如果行数为偶数
                convertView.setBackgroundResource(R.drawable.listview_color_1);
            }
            else
            {
                // 如果行数为奇数
                convertView.setBackgroundResource(R.drawable.listview_color_2);
            }
            return convertView;
        }

        class ViewHolder
        {
            private TextView tvXh;
            private TextView tvBt;
            private TextView tvTime;
        }
    }
}
