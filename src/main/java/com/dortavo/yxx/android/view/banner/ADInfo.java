/*
 * Empty subclass of the cycleviewpager ADInfo, so its instances can be passed wherever that type
 * is expected.
 */
package com.dortavo.yxx.android.view.banner;

/**
 * 轮播图的一项：图片地址、说明文字、点击后的动作（act）和链接地址。字段与读写都在
 * com.dortavo.yxx.android.view.cycleviewpager.ADInfo（CycleViewPager 所用），本包的调用者用这个名字。
 */
public class ADInfo extends com.dortavo.yxx.android.view.cycleviewpager.ADInfo {

	private static final long serialVersionUID = 1L;

	public ADInfo() {
	}
}
