/*
 * Shows a modal grid of subjects for choosing one package before payment. showKemuDialog stores
 * its arguments in static fields, builds the dialog, binds listeners and starts the subject load,
 * so every step and callback reads the state of the most recent call. The loaded rows fill the
 * grid. Tapping a row looks up packages by subject number and the stored qx, keeps the first as
 * the current choice and highlights it. Confirming turns that choice into a single-item order and
 * opens PayDdOrderActivity with it.
 */
package com.dortavo.yxx.android.dingyuedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.paydd.PayDdOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.setting.tcdy.TcDyPresenter;
import com.dortavo.yxx.android.setting.tcdy.TcDyRepository;
import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dd.model.Dd_tc;
import com.dortavo.yxx.dd.service.OrderService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DanKeTaoCan {

    /**
     * All fields are static and shared by every dialog shown. A second call overwrites them while
     * the first dialog's listeners still read them.
     */
    private static Activity context;
    private static Dialog dlg;
    private static GridView gv;
    private static TextView tvCancle;
    private static TextView tv;

    private static List<Map<String, String>> mapAllTc;
    private static MyAdapter adapter;

    /**
     * The package the confirm button pays for. Either a tap or a getView row matching curKmh sets
     * it.
     */
    private static Dd_tc mDdTc = null;
    private static int mQx;
    /**
     * curKmh tracks the subject to highlight and changes as the user taps. tempKmh keeps the value
     * passed in and only decides whether to finish the activity after confirming.
     */
    private static String curKmh = "";
    private static String tempKmh = "";


    /**
     * @param ct
     * @param ddTc       全部课程中那个出现框的课程，未删减
     * @param currentKmh 当前选择的课程
     */
    public static void showKemuDialog(Activity ct, Dd_tc ddTc, String currentKmh) {

        context = ct;
        curKmh = currentKmh;
        tempKmh = currentKmh;
        // qx is read once here and reused for every package lookup while this dialog is open.
        mQx = ddTc.getQx();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dlg = builder.create();
        // The dialog is shown before setContentView so the custom layout replaces the
        // AlertDialog's own content instead of being overwritten by it.
        dlg.show();
        View v = View.inflate(context, R.layout.pay_dialog, null);
        dlg.setContentView(v);
        dlg.setCanceledOnTouchOutside(false);
        initView(v);
        initListener();
        // initData runs after the listeners are bound. The grid stays empty until the load
        // delivers rows.
        initData();
    }

    private static void initView(View v) {
        gv = (GridView) v.findViewById(R.id.gv_pay_dialog);
        tvCancle = (TextView) v.findViewById(R.id.tv_pay_cancle_dialog);
        tv = (TextView) v.findViewById(R.id.tv_pay_dialog);
    }

    private static void initListener() {
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes mapAllTc, which is the same list handed to the adapter, so grid
                // positions and rows line up.
                String kmh = mapAllTc.get(i).get("kmh");
                TcDyPresenter dyPresenter = new TcDyPresenter(TcDyRepository.getInstance());
                List<Dd_tc> listTc = dyPresenter.getListDdTcByKmhAndQx(kmh, mQx, context);
                // An empty lookup means no package exists for this subject and qx. In that case
                // the previous selection and highlight stay as they were.
                if (!Utils.isEmpty(listTc)) {
                    mDdTc = listTc.get(0);
                    // curKmh moves to the chosen package's subject, so getView's match highlights
                    // the same row on redraw.
                    curKmh = mDdTc.getKmh();
                    adapter.setSeclection(i);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "这个学科还未开放哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mDdTc stays null until a tap, or a matching row in getView, sets it.
                if (mDdTc == null) {
                    Toast.makeText(context, "要先选一个科目哦~", Toast.LENGTH_SHORT).show();
                } else {
                    PayListViewSelected orderEntity = new PayListViewSelected();
                    // Builds one order line with quantity 1, whose unit price and paid amount are
                    // both the package price jg, tied to the package's category and id.
                    List<Dd_order_item> list = new ArrayList();
                    Dd_order_item item = new Dd_order_item();
                    item.setDj(mDdTc.getJg());
                    item.setSl(1);
                    item.setSfje(mDdTc.getJg());
                    item.setCatid(mDdTc.getCateid());
                    item.setProdid(mDdTc.getId());
                    list.add(item);
                    orderEntity.setOrderItems(list);

                    Intent orderIntent = new Intent(context, PayDdOrderActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("tc", orderEntity);
                    b.putString("money", String.valueOf(mDdTc.getJg()));
                    b.putString("mc", mDdTc.getMc());
                    b.putString("ms", mDdTc.getMs());
                    orderIntent.putExtras(b);
                    dlg.dismiss();
                    context.startActivity(orderIntent);
                    // 打开时带了科目号，则关闭当前页面
                    if (!Utils.isEmpty(tempKmh)) {
                        context.finish();
                    }

                }
            }
        });
    }

    private static void initData() {
        ProgressExecutor<List<Map<String, String>>> getTcKm = new ProgressExecutor<List<Map<String, String>>>(null) {
            @Override
            public List<Map<String, String>> execute() throws Exception {
                // The arguments to getTcKm are fixed here. Each returned row is read by key: mc
                // for the label, kmh for the subject number and enable for availability.
                List<Map<String, String>> result = ClientFactory.createService(OrderService.class).getTcKm(0, "100000");
                return result;
            }

            @Override
            public void doResult(List<Map<String, String>> maps) {
                // A null or empty result closes the dialog at once, so nothing is shown.
                if (Utils.isEmpty(maps)) {
                    dlg.dismiss();
                } else {
                    mapAllTc = maps;
                    adapter = new MyAdapter(maps);
                    gv.setAdapter(adapter);
                }
            }
        };
        getTcKm.start();
    }


    private static class MyAdapter extends BaseAdapter {
        private List<Map<String, String>> maps;
        /**
         * The tapped position, -1 until the first tap.
         */
        private int clickTemp = -1;
        private Holder holder;

        private MyAdapter(List<Map<String, String>> maps) {
            this.maps = maps;
        }

        //标识选择的Item
        public void setSeclection(int position) {
            clickTemp = position;
        }

        @Override
        public int getCount() {
            return maps.size();
        }

        @Override
        public Object getItem(int i) {
            return maps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View retView;
            if (!maps.get(i).containsKey("mc")) {
                Toast.makeText(context, "获取不到科目信", Toast.LENGTH_SHORT).show();
                retView = null;
            } else {
                String km = maps.get(i).get("mc");
                String kmh = maps.get(i).get("kmh");
                String enable = maps.get(i).get("enable");
                // Recycled views carry their Holder under the layout id as tag key, so
                // findViewById runs only when a view is first inflated. holder is a single adapter
                // field reassigned on each call.
                if (view == null) {
                    view = View.inflate(context, R.layout.pay_dialog_item, null);
                    holder = new Holder();
                    holder.btn = (Button) view.findViewById(R.id.btn_pay_dialog_item);
                    view.setTag(R.layout.pay_dialog_item, holder);
                } else {
                    holder = (Holder) view.getTag(R.layout.pay_dialog_item);
                }
                // Rows with enable "1" look selected only at the tapped position and normal
                // otherwise. Rows with "0" get greyed text. Any other value keeps the recycled
                // view's previous styling.
                if (enable.equals("1")) {
                    if (clickTemp == i) {
                        holder.btn.setBackground(context.getResources().getDrawable(R.drawable.button_hollow));
                        holder.btn.setTextColor(context.getResources().getColor(R.color.zhuse));
                    } else {
                        holder.btn.setBackground(context.getResources().getDrawable(R.drawable.pay_dialog_hollow_hover));
                        holder.btn.setTextColor(context.getResources().getColor(R.color.gray_6));
                    }
                } else if (enable.equals("0")) {
                    holder.btn.setBackground(context.getResources().getDrawable(R.drawable.pay_dialog_hollow_hover));
                    holder.btn.setTextColor(context.getResources().getColor(R.color.gray_d));
                }

                // This runs after the enable styling, so a row matching curKmh is restyled as
                // selected. It also sets mDdTc during rendering, which is how a subject passed in
                // at open time becomes preselected and payable without a tap.
                if (!Utils.isEmpty(curKmh)) {
                    // 科目号 "18" 和 "19" 按 "02" 处理
                    if (curKmh.equals("18") || curKmh.equals("19")) {
                        // The mapping rewrites curKmh itself, so it holds "02" for every later row
                        // and tap.
                        curKmh = "02";
                    }
                    if (curKmh.equals(kmh)) {
                        TcDyPresenter tcDyPresenter = new TcDyPresenter(TcDyRepository.getInstance());
                        List<Dd_tc> listTc = tcDyPresenter.getListDdTcByKmhAndQx(kmh, mQx, context);
                        if (!Utils.isEmpty(listTc)) {
                            mDdTc = listTc.get(0);
                            holder.btn.setBackground(context.getResources().getDrawable(R.drawable.button_hollow));
                            holder.btn.setTextColor(context.getResources().getColor(R.color.zhuse));
                        }
                    }
                }

                holder.btn.setText(km);
                retView = view;
            }
            return retView;
        }

        private class Holder {
            private Button btn;
        }
    }
}
