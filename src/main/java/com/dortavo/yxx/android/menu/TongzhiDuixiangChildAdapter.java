/*
 * Adapter that shows a flat list of TreeModel children as rows, each with a title and a checkbox.
 * The row's checked state and background follow each model's isSelected flag. The owner swaps in
 * new data with myNotify, which redraws the list.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.im.ts.model.TreeModel;

import java.util.ArrayList;
import java.util.List;

public class TongzhiDuixiangChildAdapter extends BaseAdapter {
    private LayoutInflater minflater;
    private List<TreeModel> tzdxChildList;
    private Context mContext;

    public TongzhiDuixiangChildAdapter(Context context, List<TreeModel> list) {
        this.mContext = context;
        this.minflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 rather than failing.
        if (list != null) {
            this.tzdxChildList = list;
        } else {
            this.tzdxChildList = new ArrayList<>();
        }
    }

    /**
     * Replaces the backing list without copying it, treating null as empty, then triggers a
     * redraw. Later changes the caller makes to the same list object show up on the next redraw.
     */
    public void myNotify(List<TreeModel> list) {
        this.tzdxChildList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tzdxChildList.size();
    }

    @Override
    public Object getItem(int position) {
        return tzdxChildList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = minflater.inflate(R.layout.tongzhiduixiang__child_list_item, null);
            holder.rlContainer = (LinearLayout) convertView.findViewById(R.id.rl_hudong_taolunzu_childlist_item);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_hudong_taolunzu);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_taolunzu_title);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // Rows are recycled, so both branches set the checkbox and the background explicitly.
        // Otherwise a reused row could keep the previous item's selection look.
        TreeModel childBean = tzdxChildList.get(position);
        holder.tvTitle.setText(childBean.getMc());

        // Selection lives only in the model: this adapter reads isSelected but never changes it.
        // Toggling a row means updating the model and then redrawing.
        if (childBean.isSelected()) {
            holder.cbCheck.setChecked(true);
            holder.rlContainer.setBackgroundResource(R.drawable.listview_item_selected_style);
        } else {
            holder.cbCheck.setChecked(false);
            holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.wh));
        }
        return convertView;
    }

    class viewHolder {
        private TextView tvTitle;
        private CheckBox cbCheck;
        private LinearLayout rlContainer;

    }

}
