package com.android.controls.popmenu;

/**
 * 标题栏菜单的一项：图标资源与名称。点击时调用方按名称区分各项。
 */
public class TitleMenuBean {

	private int icon;
	private String name;

	public TitleMenuBean(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	/**
	 * 生成一项菜单。
	 * @param icon 图标的 drawable 资源
	 * @param name 显示的名称
	 */
	public static TitleMenuBean setBean(int icon, String name) {
		return new TitleMenuBean(icon, name);
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
