/*
 * Renders a flat list of knowledge-point rows, where each row's level (1 to 3), child flag and
 * hide flag choose its icon, divider lines and text colour. The adapter keeps its own copy of the
 * rows, and setList swaps that copy's contents without notifying the list itself. Clicking a row
 * name packs the row's id, name and numeric total into a map and hands it to the activity's
 * goZsdCtj.
 */
package com.dortavo.yxx.android.ctb.newv2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtbTabNewAcivityZSDAdapter extends BaseAdapter {
	/**
	 * Filled by copying, so later edits to the caller's list stay invisible until setList is
	 * called again.
	 */
	private List<CtbTabBean> list = new ArrayList<>();
	private CtbTabNewActivity context;
	
	public CtbTabNewAcivityZSDAdapter(List<CtbTabBean> zsdShowList,CtbTabNewActivity context) {
		list.clear();
		list.addAll(zsdShowList);
		this.context = context;
	}
	public void setList(List<CtbTabBean> zsdShowList) {
		list.clear();
		list.addAll(zsdShowList);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		
		final Holder holder;
		
		// The first bind inflates the layout and caches its views in a Holder tag, and recycled
		// views reuse that tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cuotiben_new_main_zsd_item,null);
			holder = new Holder();
			holder.line = convertView.findViewById(R.id.view_ctb_main_zsd_line);
			holder.line2 = convertView.findViewById(R.id.view_ctb_main_zsd_line2);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_ctb_main_zsd_img);//展开收缩图片
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_ctb_other_item_name);//名称
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_ctb_other_item_num);//总数
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final CtbTabBean item = list.get(position);
		holder.tvName.setText(item.getName());
		// The string concatenation turns a null count into the text "null".
		holder.tvNum.setText(item.getErrorNum()+"/"+item.getAllNum());
		
		
		//判断知识点级别
		if(item.getZsdJb() == 1){
			if(item.isHasChiled()){//有子知识点
				if(item.isHide()){//下级知识点展示
					holder.ivImg.setImageResource(R.drawable.ctb_main_zsd_show);
				}else{
					holder.ivImg.setImageResource(R.drawable.ctb_main_zsd_hide);
				}
				
			}else{//没有子知识点
				holder.ivImg.setImageResource(R.drawable.yuan);
			}
			
			//第一条顶部横线，其余条目底部横线
			if(position ==0){
				holder.line.setVisibility(View.GONE);
				holder.line2.setVisibility(View.VISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.GONE);
			}
			
			holder.tvName.setTextColor(R.color.gray_3);
			// The last setTextColor call wins, so #333333 is the colour shown.
			holder.tvName.setTextColor(Color.parseColor("#333333"));
			
			
		}else if(item.getZsdJb() == 2){
			// Levels 2 and 3 hide both lines, which also clears lines left over from a recycled
			// level-1 view.
			holder.line.setVisibility(View.GONE);
			holder.line2.setVisibility(View.GONE);
			if(item.isHasChiled()){
				if(item.isHide()){
					holder.ivImg.setImageResource(R.drawable.ctb_main_zsd_show_2);
				}else{
					holder.ivImg.setImageResource(R.drawable.ctb_main_zsd_hide_2);
				}
				holder.tvName.setTextColor(R.color.gray_3);
				holder.tvName.setTextColor(Color.parseColor("#333333"));
			}else{
				// A level-2 leaf gets the same child icon and lighter #666666 text as level 3.
				holder.ivImg.setImageResource(R.drawable.ctb_main_zsd_child);
				holder.tvName.setTextColor(R.color.gray_6);
				holder.tvName.setTextColor(Color.parseColor("#666666"));
			}
			
		}else if(item.getZsdJb() == 3){
			holder.line.setVisibility(View.GONE);
			holder.line2.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.ivImg.setImageResource(R.drawable.ctb_main_zsd_child);
			holder.tvName.setTextColor(R.color.gray_6);
			holder.tvName.setTextColor(Color.parseColor("#666666"));
		}
		
		
		// A new listener is set on every bind, so a reused view always clicks through to the item
		// now at its position.
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				Map<String,Object> map = new HashMap<>();
				map.put("zsdh", item.getId());
				map.put("mc", item.getName());
				// Throws NumberFormatException before goZsdCtj is reached if allNum is null or not
				// numeric.
				map.put("num",Integer.valueOf(item.getAllNum()));
				
				context.goZsdCtj(item.getName(), item.getId(), map);
				
			}
		});
		
		
		
		return convertView;
	}
	
	/**
	 * Caches the looked-up child views of one row layout.
	 */
	private class Holder{
		ImageView ivImg;
		View line;
		TextView tvName;
		TextView tvNum;
		View line2;
	}

}
