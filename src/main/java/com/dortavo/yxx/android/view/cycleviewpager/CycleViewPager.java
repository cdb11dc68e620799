/*
 * Fragment that builds its own layout in onCreateView: a ViewPager with a strip of indicator dots
 * along its bottom, so setIndicatorCenter and setData need that to have run first. setData copies
 * the page views, installs an adapter over them, attaches click handlers and creates one dot per
 * info item. When cycling is on with more than two views, positions 0 and n+1 are padding pages;
 * realIndex maps pager positions to item indexes, and an idle scroll on a padding page jumps
 * without animation to the matching real page. The wheel runnable advances one page per interval
 * and reposts itself.
 */
package com.dortavo.yxx.android.view.cycleviewpager;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图片（Fragment）：一组图片左右翻页，可首尾循环（cycle）并定时自动翻页（wheel），底部圆点指示当前页，
 * 点击图片回调 {@link ImageCycleViewListener}。
 * 循环时 views 需按“最后一张、全部图片、第一张”排列（共 n+2 个），翻到两端的补位页时跳到对应的真实页。
 */
public class CycleViewPager extends Fragment {

	/** 图片点击的回调。 */
	public interface ImageCycleViewListener {
		public void onImageClick(ADInfo info, int position, View imageView);
	}

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private RelativeLayout root;
	/**
	 * Pager pages in adapter order. With cycling on, this includes both padding pages, so its size
	 * is n+2 while infos holds n items.
	 */
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageCycleViewListener listener;
	private boolean isCycle;
	private boolean isWheel;
	private int time = 5000;
	/**
	 * Last selected pager position, as a raw position rather than an item index; onPageSelected
	 * and setData update it.
	 */
	private int currentPosition;
	private CycleViewPagerHandler handler;

	/**
	 * Reposts itself only while the activity is alive, wheeling is on and there are at least two
	 * pages; once any check fails, the chain stops until setWheel posts it again.
	 */
	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (getActivity() != null && !getActivity().isFinishing() && isWheel && imageViews.size() > 1) {
				int next = currentPosition + 1;
				if (next >= imageViews.size()) {
					// Past the last position, cycling restarts at 1, the first real page, so the
					// wheel does not land on padding page 0; without cycling it wraps to 0.
					next = isCycle ? 1 : 0;
				}
				viewPager.setCurrentItem(next, true);
				handler.postDelayed(this, time);
			}
		}
	};

	private int dip(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new CycleViewPagerHandler(getActivity());
		root = new RelativeLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		// The generated id lets the indicator's ALIGN_BOTTOM rule refer to the pager.
		viewPager.setId(View.generateViewId());
		root.addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				dip(20));
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, viewPager.getId());
		indicatorLayout.setPadding(dip(10), 0, dip(10), 0);
		root.addView(indicatorLayout, lp);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateIndicator();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// For example, with 5 views (3 items), landing on 0 jumps to 3, the last real
				// page, and landing on 4 jumps to 1; the jump calls onPageSelected again, which
				// refreshes the dots.
				if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && imageViews.size() > 2) {
					int last = imageViews.size() - 1;
					if (currentPosition == 0) {
						viewPager.setCurrentItem(last - 1, false);
					} else if (currentPosition == last) {
						viewPager.setCurrentItem(1, false);
					}
				}
			}
		});
		return root;
	}

	/** 翻页控件（调用者据此设置轮播区高度）。 */
	public ViewPager getViewPager() {
		return viewPager;
	}

	/** 是否首尾循环。 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/** 是否定时自动翻页。 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Before onCreateView the handler is null and only the flag is stored; setData calls this
		// method again and starts the timer then.
		if (handler != null) {
			handler.removeCallbacks(wheelRunnable);
			if (isWheel) {
				// Removing callbacks first means repeated calls, such as those from setTime, never
				// leave two timer chains running.
				handler.postDelayed(wheelRunnable, time);
			}
		}
	}

	/** 自动翻页的间隔（毫秒）。 */
	public void setTime(int time) {
		this.time = time;
		setWheel(isWheel);
	}

	/** 指示圆点居中显示。 */
	public void setIndicatorCenter() {
		indicatorLayout.setGravity(Gravity.CENTER);
	}

	/** 设置图片与对应的轮播项。 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		this.listener = listener;
		// The list is kept by reference, not copied, so the click handlers read its current
		// contents.
		this.infos = list == null ? new ArrayList<ADInfo>() : list;
		imageViews.clear();
		if (views != null) {
			imageViews.addAll(views);
		}
		for (int i = 0; i < imageViews.size(); i++) {
			final int index = i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click maps the view's pager position to an item index and ignores
					// indexes outside infos.
					int real = realIndex(index);
					if (CycleViewPager.this.listener != null && real >= 0 && real < infos.size()) {
						CycleViewPager.this.listener.onImageClick(infos.get(real), real, v);
					}
				}
			});
		}
		indicatorLayout.removeAllViews();
		// There is one dot per info item, not per view, so the padding pages add no dots.
		for (int i = 0; i < infos.size(); i++) {
			View dot = new View(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip(7), dip(7));
			lp.leftMargin = dip(4);
			indicatorLayout.addView(dot, lp);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each ImageView is reused as its own page, so it is detached from any previous
				// parent before it is added, because a view can have only one parent.
				View v = imageViews.get(position);
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Starts on position 1, the first real page, when padding pages exist.
		currentPosition = isCycle && imageViews.size() > 2 ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		updateIndicator();
		setWheel(isWheel);
	}

	/** views 中的位置对应的轮播项序号。 */
	private int realIndex(int position) {
		// With cycling off, or with two or fewer views, pager positions are already item indexes.
		if (!isCycle || imageViews.size() <= 2) {
			return position;
		}
		// For example, 5 views hold n = 3 items: position 0 maps to 2, position 4 maps to 0, and
		// positions 1 to 3 map to 0 to 2.
		int n = imageViews.size() - 2;
		if (position == 0) {
			return n - 1;
		}
		if (position == n + 1) {
			return 0;
		}
		return position - 1;
	}

	private void updateIndicator() {
		int real = realIndex(currentPosition);
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			// Each dot gets a fresh oval drawable on every update: the current item's dot is
			// opaque white and the others are half-transparent white.
			d.setColor(i == real ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
			indicatorLayout.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Stops the wheel so the runnable no longer fires after the view is destroyed.
			handler.removeCallbacks(wheelRunnable);
		}
		super.onDestroyView();
	}
}
