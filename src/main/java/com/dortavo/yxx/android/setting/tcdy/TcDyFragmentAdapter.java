/*
 * Lists the packages of one subscription tab, showing a duration label, a rounded price and a buy
 * button per row. The type field picks the purchase flow. Type 1 opens the single-subject dialog.
 * Type 0 builds a one-item order and starts the payment activity with it, then finishes the
 * hosting activity when kmh is non-empty.
 */
package com.dortavo.yxx.android.setting.tcdy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.paydd.PayDdOrderActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.dingyuedialog.DanKeTaoCan;
import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dd.model.Dd_tc;

import eb.pub.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TcDyFragmentAdapter extends BaseAdapter {
    private List<Dd_tc> kmDatas;
    /**
     * Each instance uses the activity passed to its own constructor.
     */
    private Activity mCtx;
    /**
     * With any value other than 0 or 1, the buy button does nothing.
     */
    private int type;// 1是单科，0是全科
    /**
     * The click handler reads this field when the button is clicked, so a later setKmh changes the
     * purchases made from rows that are already drawn.
     */
    public String kmh = "";
    public LayoutInflater mInflater;

    public TcDyFragmentAdapter(Activity ctx, List<Dd_tc> kmDatas, int type, String kmh) {
        mCtx = ctx;
        this.kmDatas = kmDatas;
        this.type = type;
        this.kmh = kmh;
        mInflater = LayoutInflater.from(ctx);
    }

    // 四舍五入取整后转为字符串
    public String formatPrice(double num) {
        // For example, 19.5 becomes "20", 19.49 becomes "19", and -2.5 becomes "-3".
        double rounded = (new BigDecimal(num)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Casting to long drops the ".0" that String.valueOf(double) would print, so 20.0 becomes
        // "20".
        return String.valueOf((long) rounded);
    }

    public String getKmh() {
        return kmh;
    }

    public void setKmh(String kmh) {
        this.kmh = kmh;
    }

    @Override
    public int getCount() {

        return kmDatas.size();
    }

    @Override
    public Object getItem(int position) {

        return kmDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.activity_tcdy_fragment_listitem, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Dd_tc kmData = kmDatas.get(position);
        holder.tvTcdyMc = (TextView) convertView.findViewById(R.id.tv_tcdy_mc);
        holder.tvTcdyJg = (TextView) convertView.findViewById(R.id.tv_tcdy_jg);
        holder.btnBuy = (Button) convertView.findViewById(R.id.tv_tcdy_buy);
        String mc = kmData.getMc();
        // Only qx values 1, 6 and 12 replace the name with a month label. Any other qx shows
        // getMc() as it is.
        if (kmData.getQx() == 1) {
            mc = "1个月";
        } else if (kmData.getQx() == 6) {
            mc = "6个月";
        } else if (kmData.getQx() == 12) {
            mc = "12个月";
        }
        holder.tvTcdyMc.setText(mc);
        // The price is rounded half up, e.g. a jg of 29.9 shows as "￥30".
        holder.tvTcdyJg.setText("￥" + formatPrice(kmData.getJg()));
        // A new listener is attached on every getView call. It captures this row's kmData, so a
        // recycled row buys its current package.
        holder.btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // 调用购买单科套餐
                    if (mCtx.isFinishing()) {
                        Toast.makeText(mCtx, "数据丢失,请返回重新进入", Toast.LENGTH_SHORT).show();
                    } else {
                        DanKeTaoCan.showKemuDialog(mCtx, kmData, kmh);
                    }
                } else if (type == 0) {
                    // 调用购买全科套餐
                    // 跳转到支付界面
                    PayListViewSelected payListViewSelected = new PayListViewSelected();
                    // Builds a single order item with quantity 1, where both the unit price and
                    // the paid amount are the package price. The category and product ids are
                    // copied from the package.
                    List<Dd_order_item> list = new ArrayList<>();
                    Dd_order_item dd_order_item = new Dd_order_item();
                    dd_order_item.setDj(kmData.getJg());
                    dd_order_item.setSl(1);
                    dd_order_item.setSfje(kmData.getJg());
                    dd_order_item.setCatid(kmData.getCateid());
                    dd_order_item.setProdid(kmData.getId());
                    list.add(dd_order_item);
                    payListViewSelected.setOrderItems(list);
                    Intent intent = new Intent(mCtx, PayDdOrderActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("tc", payListViewSelected);
                    // Sends the unrounded price, e.g. 29.9 gives "29.9" while the row shows "￥30".
                    b.putString("money", kmData.getJg() + "");
                    b.putString("mc", kmData.getMc());
                    b.putString("ms", kmData.getMs());
                    intent.putExtras(b);
                    mCtx.startActivity(intent);
                    // The hosting activity is closed after starting payment only when kmh is
                    // non-empty. With the default "" it stays open behind the payment screen.
                    if (!Utils.isEmpty(kmh)) {
                        mCtx.finish();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Stored as the row view's tag and fetched again when the row is recycled.
     */
    class ViewHolder {
        private TextView tvTcdyMc;
        private TextView tvTcdyJg;
        private Button btnBuy;
    }
}
