package com.dortavo.yxx.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天图片浏览的翻页适配器：每张图片一页（{@link ShowImgViewPagerItemView}，数据为 JSONArray 中的一项）。
 * 移出的页面回收图片，同一页再次出现时重新加载；用户点开的那张（currentPath）所在页建立时即加载。
 */
public class ShowImgViewPagerAdapter extends PagerAdapter {

	private final Context context;
	private final JSONArray dataArray;
	private final String currentPath;
	private final Map<Integer, ShowImgViewPagerItemView> hashMap = new HashMap<Integer, ShowImgViewPagerItemView>();

	public ShowImgViewPagerAdapter(Context context, JSONArray dataArray, String currentPath) {
		this.context = context;
		this.dataArray = dataArray;
		this.currentPath = currentPath;
	}

	@Override
	public int getCount() {
		return dataArray == null ? 0 : dataArray.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ShowImgViewPagerItemView itemView = hashMap.get(position);
		if (itemView != null) {
			itemView.reload();
		} else {
			itemView = new ShowImgViewPagerItemView(context);
			try {
				itemView.setData(dataArray.getJSONObject(position));
				if (currentPath != null && currentPath.equals(dataArray.getJSONObject(position).optString("path"))) {
					// 打开的那张可能刚被标注、覆盖过，按文件重新读一次
					itemView.reload();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hashMap.put(position, itemView);
		}
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ShowImgViewPagerItemView itemView = (ShowImgViewPagerItemView) object;
		itemView.recycle();
		container.removeView(itemView);
	}
}
