package com.dortavo.yxx.android.hudong.hh.chat.v2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages of the chat's picture viewer (HuDongShowImage): one {@link ShowImgViewPagerItemView} per entry of
 * the JSON array; a page that leaves recycles its bitmap and loads it again when it comes back; the
 * page of the picture that was tapped (currentPath) is loaded at once.
 */
public class ShowImgViewPagerAdapter extends PagerAdapter {

	private final Context context;
	private final JSONArray dataArray;
	private final String currentPath;
	private final Map<Integer, ShowImgViewPagerItemView> pages = new HashMap<Integer, ShowImgViewPagerItemView>();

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
		ShowImgViewPagerItemView page = pages.get(position);
		if (page != null) {
			page.reload();
		} else {
			page = new ShowImgViewPagerItemView(context);
			try {
				page.setData(dataArray.getJSONObject(position));
				if (currentPath != null && currentPath.equals(dataArray.getJSONObject(position).optString("path"))) {
					page.reload();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pages.put(position, page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ShowImgViewPagerItemView page = (ShowImgViewPagerItemView) object;
		page.recycle();
		container.removeView(page);
	}
}
