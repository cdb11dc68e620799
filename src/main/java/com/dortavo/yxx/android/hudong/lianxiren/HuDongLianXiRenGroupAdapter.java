/*
 * Adapts a list of IM_Group to rows of fragment_lianxiren_item with a fixed icon, the getZm() text
 * and, for some entries, a bracketed member count. A null list, in the constructor or in setData,
 * becomes an empty list, and setData asks the list view to redraw. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.dortavo.yxx.android.hudong.lianxiren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:　联系人页面的分组列表适配器．
 */
public class HuDongLianXiRenGroupAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater minflater;
    private List<IM_Group> mData;

    public HuDongLianXiRenGroupAdapter(Context context, List<IM_Group> data) {
        mContext = context;
        minflater = LayoutInflater.from(context);
        mData = data == null ? new ArrayList<IM_Group>() : data;
    }

    public void setData(List<IM_Group> data) {
        mData = data == null ? new ArrayList<IM_Group>() : data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the IM_Group object itself; an index outside the list throws from List.get.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HuDongLianXiRenGroupAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new HuDongLianXiRenGroupAdapter.ViewHolder();
            // Inflated without a parent. The holder is stored as the tag so later binds of this
            // row skip findViewById.
            convertView = minflater.inflate(R.layout.fragment_lianxiren_item, null);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hudong_lianxiren_icon);
            holder.tvNewMsgCount = (TextView) convertView.findViewById(R.id.tv_hudong_lianxiren_new);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_lianxiren_name);
            convertView.setTag(holder);
        } else {
            holder = (HuDongLianXiRenGroupAdapter.ViewHolder) convertView.getTag();
        }

        IM_Group iM_Group = mData.get(position);
        holder.ivIcon.setImageResource(R.drawable.ic_launcher);

        // 有 userid 的项及空项不显示人数，其余显示 [人数]
        if(iM_Group==null || (iM_Group.getUserid()!= null && !iM_Group.getUserid().equals(""))){
            // Hidden explicitly because a recycled row may still have the badge visible from an
            // entry that showed a count.
            holder.tvNewMsgCount.setVisibility(View.GONE);
        }else{
            holder.tvNewMsgCount.setVisibility(View.VISIBLE);
            holder.tvNewMsgCount.setText("[" + iM_Group.getFriendNum()+"]");
        }

        // A null entry shows 未知 in place of getZm().
        holder.tvName.setText(iM_Group != null ? iM_Group.getZm() : "未知");
        return convertView;
    }

    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvName, tvNewMsgCount;
    }
}
