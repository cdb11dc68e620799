/*
 * Adapter that shows TreeModel groups as a single-column list of titled rows. It highlights at
 * most one row, chosen by the index passed to setSelectedPosition. The highlighted row gets the
 * gray_d9 background and the zhuse text color, and the rest get gray_e6 and dark gray. myNotify
 * replaces the data and redraws. flag is an int the owner can store and read back.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.im.ts.model.TreeModel;

import java.util.ArrayList;
import java.util.List;

public class TongzhiDuixiangGroupAdapter extends BaseAdapter {
    private LayoutInflater minflater;
    private List<TreeModel> groups;
    private Context mContext;
    /**
     * Starts at -1, which matches no position, so no row is highlighted until setSelectedPosition
     * is called.
     */
    private int selectedPosition = -1;
    private int flag;

    public TongzhiDuixiangGroupAdapter(Context context, List<TreeModel> list) {
        this.mContext = context;
        this.minflater = LayoutInflater.from(context);
        if (list != null) {
            this.groups = list;
        } else {
            this.groups = new ArrayList<>();
        }
    }

    /**
     * Replaces the list without copying it, treating null as empty, then redraws.
     */
    public void myNotify(List<TreeModel> list) {
        this.groups = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = minflater.inflate(R.layout.tongzhiduixiang_group_list_item, null);
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rl_tongzhiduixiang_grouplist_item);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_tongzhiduixiang_title);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        TreeModel groupBean = groups.get(position);
        // Concatenating with the empty string turns a null name into the text "null" instead of
        // passing null to setText.
        holder.tvTitle.setText("" + groupBean.getMc());
        holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.gray_e6));
        // Both colors are set in each branch because rows are recycled. For example, after
        // setSelectedPosition(2), only row 2 gets gray_d9 and zhuse, and any reused row that was
        // highlighted before is reset.
        if (selectedPosition == position) {
            holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.gray_d9));
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.zhuse));
        } else {
            holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.gray_e6));
            holder.tvTitle.setTextColor(Color.DKGRAY);
        }
        return convertView;
    }

    class viewHolder {
        private TextView tvTitle;
        private RelativeLayout rlContainer;
    }

    /**
     * Only stores the index and does not redraw. Call notifyDataSetChanged or myNotify afterwards
     * to show the new highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
