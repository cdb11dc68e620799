/*
 * Pools page holders per view type. instantiateItem reuses the most recently pooled holder of the
 * page's type, or creates one, then always rebinds it and adds its view. destroyItem removes the
 * view and returns the holder to the pool. The holder itself is the key object ViewPager tracks,
 * matched back to its view by identity.
 */
package com.android.controls.imageviews;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面视图的 PagerAdapter，用法同 RecyclerView.Adapter：子类给出 {@link #getItemCount()}、
 * {@link #onCreateViewHolder(ViewGroup, int)} 与 {@link #onBindViewHolder}。移出的页面按类型缓存，
 * 下次取出重新绑定；notifyDataSetChanged 后所有页面重新绑定。
 */
public abstract class RecyclePagerAdapter<VH extends RecyclePagerAdapter.PagerViewHolder> extends PagerAdapter {

	/** 一页的视图 */
	public static class PagerViewHolder {
		public final View itemView;
		/**
		 * Recorded at creation so destroyItem can return the holder to the right pool.
		 */
		int viewType;

		public PagerViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}
	}

	private final SparseArray<List<VH>> recycled = new SparseArray<List<VH>>();

	public abstract int getItemCount();

	public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindViewHolder(VH holder, int position);

	/** 页面类型，默认都相同 */
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Final, so the page count always comes from getItemCount.
	 */
	@Override
	public final int getCount() {
		return getItemCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int type = getItemViewType(position);
		List<VH> pool = recycled.get(type);
		VH holder;
		if (pool != null && !pool.isEmpty()) {
			// Taking from the end of the list makes each pool work as a stack.
			holder = pool.remove(pool.size() - 1);
		} else {
			holder = onCreateViewHolder(container, type);
			holder.viewType = type;
		}
		// Binding happens on reuse as well as on creation, so onBindViewHolder must fully reset
		// the view for the new position.
		onBindViewHolder(holder, position);
		container.addView(holder.itemView);
		return holder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		VH holder = (VH) object;
		container.removeView(holder.itemView);
		List<VH> pool = recycled.get(holder.viewType);
		if (pool == null) {
			pool = new ArrayList<VH>();
			recycled.put(holder.viewType, pool);
		}
		pool.add(holder);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object instanceof PagerViewHolder && ((PagerViewHolder) object).itemView == view;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后让 ViewPager 重新创建并绑定所有页面
		return POSITION_NONE;
	}
}
