/*
 * Colors the number badge of each question row in an answer report red, green or gray. getView
 * reads tx, kgtda, df, fs and pgfs from the row map and the saved TsXxbCpDaBean for the same
 * position. It then picks one check by type: Tk_St.isYyt rows compare df with 100, isKgt rows
 * compare the saved answer with kgtda, and all other rows compare df with fs once pgfs shows
 * grading.
 */
package com.dortavo.yxx.android.ts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.zntk.stgl.shared.model.Tk_St;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 答题报告Adapter
 * 根据不同的题型标记每道题的对错：客观题根据本地保存的答案判断，其他题根据得分判断
 */
public class TsXxbDaTiBaoGaoAdapter extends BaseAdapter {
	
	private Context context;
	private List<Map<String, Object>> lxDatas = new ArrayList<>();
	private Map<Integer, TsXxbCpDaBean> mapDas;
	
	public TsXxbDaTiBaoGaoAdapter(List<Map<String, Object>> lxDatas,Map<Integer, TsXxbCpDaBean> mapDas,Context context) {
		this.context = context;
		this.lxDatas = lxDatas;
		this.mapDas = mapDas;
	}

	@Override
	public int getCount() {
		return lxDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return lxDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Map<String, Object> map = lxDatas.get(position);
		// A missing key becomes the text "null" through string concatenation, not a null
		// reference.
		String kgtda = ""+map.get("kgtda");
		String type = ""+map.get("tx");
		Double df = (Double) map.get("df");
		Double fs = (Double) map.get("fs");//得分低于这个分表示错误
		// Every row must carry pgfs as a Short, since it is unboxed before the try below.
		short pgfs = (Short) map.get("pgfs");
		// mapDas is keyed by row position, so saved answers must be indexed the same way as
		// lxDatas.
		TsXxbCpDaBean tsBean = mapDas.get(position);//用户保存的答案的
		Holder viewHolder;
		// The holder is stored under the layout id as the tag key; a recycled view that lacks that
		// tag is inflated again.
		if (view == null || view.getTag(R.layout.ts_dtbg_item_new) == null) {
			view = View.inflate(context,R.layout.ts_dtbg_item_new, null);
			viewHolder = new Holder();
			viewHolder.tvNum=(TextView)view.findViewById(R.id.tv_ts_dtbg_item_tmNum);
			view.setTag(R.layout.ts_dtbg_item_new, viewHolder);
		} else {
			viewHolder = (Holder) view.getTag(R.layout.ts_dtbg_item_new);
		}
		
		viewHolder.tvNum.setText((position+1)+"");

		// When an exception occurs, such as a null df being unboxed, it is printed and the row
		// is shown gray, as not yet graded.
		try {
			if(Tk_St.isYyt(type)){
				// Example: df 99.5 gives red and df 100.0 gives green.
				if(df<100){
					viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_red);
				}else if (df>=100){
					viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_green);
				}
			}else{
				if(Tk_St.isKgt(type)){
					// Green only when the saved answer is non-empty and exactly equals kgtda, such
					// as "A" against "A"; a missing bean or answer gives red.
					if(tsBean!=null&&tsBean.getDxtDa()!=null){
						if(tsBean.getDxtDa()!=null&&!tsBean.getDxtDa().isEmpty()
								&&tsBean.getDxtDa().equals(kgtda)){
							viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_green);
						}else {
							viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_red);
						}
					}else{
						viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_red);
					}
				}else{
					// Only pgfs 1 or 2 counts as graded: df 3.0 against fs 5.0 gives red, and df
					// 5.0 gives green. pgfs 0 or 3 and above gives gray.
					if(pgfs>0&&pgfs<3){//表示老师已经点评完成
						if (df < fs) {
							viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_red);
						}else{
							viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_green);
						}
					}else{//未批改
						viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_gray);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.tvNum.setBackgroundResource(R.drawable.ts_cp_select_gray);
		}
		
		return view;
	}
	
	private class Holder{
		TextView tvNum;
	}

}
