package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.IMFriendCache;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送通知的接收情况
 */
public class FatongzhiLsjlJszt extends BaseActivity
{

    private ListView        lvTzJszt;
    private TextView        tvTitle;
    private Button          btnBack;
    private Button          btnOk, btnGoto;
    private Button          btnLast, btnNext;
    private TextView        tvPageCount;
    private EditText        edGotoPage;

    /**
     * Receive-status rows: index 0 is the receiver id, index 1 the receive time and index 2 the
     * read time. Each time is either a Timestamp or the Integer 0.
     */
    private List<Object[]>  lstzjszts;
    /**
     * Task id passed from FatongzhiLsjl. Every page request is made for this id.
     */
    private String          taskid;

    // 当前页
    private int             currentPage;

    // 总页数
    private int             sumPage;
    
    /**
     * Kept in a field so doResult can call notifyDataSetChanged after swapping in a new page.
     */
    private LsjlztAdapter   adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView and its layout set after it, or
        // Android rejects the request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.hudong_fatongzhi_lishi_fszt);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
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
            Bundle bundle = intent.getExtras();
            // Both extras must be present. A missing list leaves lstzjszts null and the size check
            // below throws.
            lstzjszts = (List<Object[]>) bundle.get(FatongzhiLsjl.LSTZZTS);
            taskid = (String) bundle.get("taskid");
        }
        currentPage = 1;
        if (lstzjszts.size() >= 10)
        {
            // The caller passes the first page only (at most 10 rows), so a full page gives
            // 10 / 10 + 1 = 2 pages: more receivers may follow. Under 10 rows is one page.
            sumPage = lstzjszts.size() / 10 + 1;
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
        tvTitle.setText("通知接收状态");
        btnOk = (Button) findViewById(R.id.btn_top_ok);
        btnOk.setVisibility(View.GONE);
        lvTzJszt = (ListView) findViewById(android.R.id.list);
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
        adapter = new LsjlztAdapter();
        lvTzJszt.setAdapter(adapter);
    }

    /**设置监听事件*/
    private void initListener()
    {
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Advance only while a later page exists, keeping currentPage within 1..sumPage.
                if ((sumPage - currentPage) > 0)
                {
                    currentPage = currentPage + 1;
                    getdata();
                }
                else
                {
                    DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "已经是最后一页了");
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
                    DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "已经是第一页了");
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
                    // Only 1..sumPage is accepted. Other numbers leave currentPage unchanged and
                    // show a toast.
                    if (pageNum <= sumPage && pageNum > 0)
                    {
                        currentPage = pageNum;
                        getdata();
                    }
                    else
                    {
                        DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "请输入正确的页数");
                    }
                }
                else
                {
                    DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "请输入需要跳转的页数");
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

    }

    /**
     * 获取信息详情
     */
    private void getdata()
    {
        ProgressExecutor<List<Object[]>> getMsgStatus = new ProgressExecutor<List<Object[]>>(this,
                R.drawable.progress_bar_loading)
        {
            public List<Object[]> execute() throws Exception
            {
                List<Object[]> lsjlzts = new ArrayList<Object[]>();

                // Requests page currentPage of this task, 10 rows at a time.
                PagingResultSetData prsd = ClientFactory.createService(IMCService.class).getMsgStatus(taskid,
                        currentPage, 10);

                BaseRowSet brs = prsd.getData().toBaseRowSet();
                while (brs.next())
                {
                    Object[] objs = new Object[3];
                    String jid = brs.getString("receiver_jid");
                    // Keeps the part before "@", then the part after the first "_", so "x_y@z"
                    // becomes "y".
                    int idx = jid.indexOf("@");
                    if (idx > -1)
                        jid = jid.substring(0, idx);
                    idx = jid.indexOf("_");
                    if (idx > -1)
                        jid = jid.substring(idx + 1);
                    objs[0] = jid;
                    long receiveTime = brs.getLong("receive_time");
                    // Zero times become the Integer 0, which getView recognises by its text "0".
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
                // A null or empty page keeps the rows already shown and only shows a toast.
                if (result != null && result.size() > 0)
                {
                    // Replacing the reference is enough, because every adapter method reads
                    // lstzjszts afresh.
                    lstzjszts = result;
                    adapter.notifyDataSetChanged();
                    tvPageCount.setText(currentPage + "/" + sumPage);
                }
                else
                {
                    DialogUtils.showShortToast(FatongzhiLsjlJszt.this, "没有数据");
                }
            }
        };
        getMsgStatus.start();
    }

    
    @SuppressLint("InflateParams") 
    class LsjlztAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return lstzjszts.size();
        }

        @Override
        public Object getItem(int position)
        {
            return lstzjszts.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FatongzhiLsjlJszt.this).inflate(
                        R.layout.hudong_fatongzhi_lishi_fszt_item, null);
                holder.tvXh = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_xh);
                holder.tvXm = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_xm);
                holder.tvReceiveTime = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_jssj);
                holder.tvReadTime = (TextView) convertView.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_ydss);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            Object[] data = lstzjszts.get(position);
            holder.tvXh.setText("" + (position + 1));

            if (data != null && data[0] != null)
            {
                // Shows the cached friend's name when the receiver id is known, otherwise the bare
                // id.
                IM_Friend f = IMFriendCache.cache.getFriend(data[0].toString());
                if (f != null)
                {
                    holder.tvXm.setText(f.getXm());
                }
                else
                {
                    holder.tvXm.setText(data[0].toString());
                }
            }
            else
            {
                holder.tvXm.setText("未知");
            }

            if (data != null && data[1] != null)
            {
                // Only the Integer 0 stored for a zero time prints as "0", because a Timestamp
                // prints with date and time. That row reads as not yet sent.
                if(("0").equals(data[1].toString())){
                    holder.tvReceiveTime.setText("还未发送");
                }else{
                    String receiveTime = data[1].toString();
                    // Cutting at the first "." drops the fractional seconds of Timestamp.toString,
                    // so "hh:mm:ss.0" becomes "hh:mm:ss".
                    int idx = receiveTime.indexOf(".");
                    if (idx > -1)
                    {
                        receiveTime = receiveTime.substring(0, idx);
                    }
                    holder.tvReceiveTime.setText(receiveTime);
                }
            }
            else
            {
                holder.tvReceiveTime.setText("未知");
            }

            if (data != null && data[2] != null)
            {
                // Same rule for the read time: the Integer 0 means not yet read.
                if(("0").equals(data[2].toString())){
                    holder.tvReadTime.setText("还未阅读");
                }
                else{
                    String rdTime = data[2].toString();
                    int rdIdx = rdTime.indexOf(".");
                    if (rdIdx > -1)
                    {
                        rdTime = rdTime.substring(0, rdIdx);
                    }
                    holder.tvReadTime.setText(rdTime);
                }
            }
            else
            {
                holder.tvReadTime.setText("未知");
            }

            // Position is 0-based, so odd positions are the even-numbered rows on screen, as the
            // comments below count them.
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
            /**
             * Holds the row's TextViews so a recycled view skips findViewById.
             */
            private TextView tvXh, tvXm, tvReceiveTime, tvReadTime;
        }
    }
}
