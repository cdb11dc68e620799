/*
 * Supplies rows for a list of groups, each showing the group name and an online-over-total count,
 * with one row highlighted. The group list is set through setvGroup and may be null, which shows
 * an empty list. The highlighted row is the index stored by setSelectedPosition. getView compares
 * each position with that index to choose the theme colours or the plain ones.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.android.R;

import java.util.List;

/**
 * 创建讨论组，父列表层
 */
public class CreateTaolunzuGroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<IM_Group> vGroup;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置
	private LayoutInflater minflater;
	private View menu;
	private View content;
	private int screenWidth;

	public List<IM_Group> getvGroup() {
		return vGroup;
	}

	public void setvGroup(List<IM_Group> vGroup) {
		this.vGroup = vGroup;
	}

	private  LinearLayout.LayoutParams menuParams;

	public CreateTaolunzuGroupAdapter(Context mContext,
			 LinearLayout.LayoutParams menuParams, View content,View menu,
			int screenWidth) {
		this.mContext = mContext;
		this.menuParams = menuParams;
		this.content = content;
		this.menu = menu;
		this.screenWidth = screenWidth;
		minflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return getvGroup() == null ? 0 : getvGroup().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no group list is set; otherwise it also prints the group's name to
		// standard output.
		Object obj = null;
		if (getvGroup() != null) {
			IM_Group im=getvGroup().get(position);
			System.out.println("Item:"+im.getZm());
			obj =getvGroup().get(position);			
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int flag;

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = minflater.inflate(
					R.layout.chuangjian_taolunzhu_group_list_item,
					null);
			vh.rlContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_hudong_taolunzu_grouplist_item);
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_taolunzu_title);

			vh.tvZaixian = (TextView) convertView
					.findViewById(R.id.tv_hudong_taolunzu_zaixian);

			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag(); 
		}
		// getView runs only for positions below getCount, which is zero while vGroup is null, so
		// the list is non-null here.
		IM_Group im = getvGroup().get(position);
		String zm = im.getZm();

		vh.tvTitle.setText(zm);

		int onLineCount = im.getOnlineNum();
		int friendCount = im.getFriendNum();
		 
		// For a group with 3 of 10 friends online the label reads 3/10.
		String zaixian=onLineCount +"/"+ friendCount ;
		vh.tvZaixian.setText(zaixian);

		vh.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.left_bg));
		 
		// Both branches set all three colours, because a recycled row may still carry the
		// highlight of another position.
		if (selectedPosition == position) {
			vh.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.left_selected_bg));
			vh.tvTitle.setTextColor(mContext.getResources().getColor(R.color.cus_bg_theme));
			vh.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.cus_bg_theme));
		}else{
			vh.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.left_bg));
			vh.tvTitle.setTextColor(Color.DKGRAY);
			vh.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.content_color));
		}
		return convertView;
	}

	/**
	 * Only stores the index; rows change colour the next time the list redraws them, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	class viewHolder { 
		private RelativeLayout rlContainer;
		private TextView tvTitle, tvZaixian;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	} 
}
