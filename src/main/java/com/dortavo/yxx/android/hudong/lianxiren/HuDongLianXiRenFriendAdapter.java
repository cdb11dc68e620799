/*
 * Adapts a list of IM_Friend to rows of fragment_lianxiren_item that show a fixed icon and each
 * friend's getXm() text, with the new-message badge hidden. A null list, in the constructor or in
 * setData, becomes an empty list, and setData asks the list view to redraw. Rows reuse convertView
 * through a ViewHolder stored as the view tag.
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
import com.dortavo.jsxx.imc.bean.IM_Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Java:Description:【联系人】――>好友列表．
 */
public class HuDongLianXiRenFriendAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater minflater;
    private List<IM_Friend> mData;
    public HuDongLianXiRenFriendAdapter(Context context,  List<IM_Friend> data){
        mContext = context;
        minflater = LayoutInflater.from(context);
        mData = data == null ? new ArrayList<IM_Friend>():data;
    }

    public void setData(List<IM_Friend> data){
        mData = data == null ? new ArrayList<IM_Friend>():data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return  mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the IM_Friend object itself; an index outside the list throws from List.get.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated without a parent. The holder is set as the tag so recycled rows skip the
            // findViewById lookups.
            convertView = minflater.inflate(R.layout.fragment_lianxiren_item, null);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hudong_lianxiren_icon);
            holder.tvNewMsgCount = (TextView) convertView.findViewById(R.id.tv_hudong_lianxiren_new);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_lianxiren_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        IM_Friend imFriend = mData.get(position);
        // The icon and badge are set on every bind, so a recycled row never shows state left from
        // another position.
        holder.ivIcon.setImageResource(R.drawable.ic_launcher);
        holder.tvNewMsgCount.setVisibility(View.GONE);
        // A null entry in the list shows 未知 instead of a name.
        holder.tvName.setText(imFriend != null ? imFriend.getXm():"未知");

        return convertView;
    }
    class ViewHolder{
        private ImageView ivIcon;
        private TextView tvName, tvNewMsgCount;
    }

}
