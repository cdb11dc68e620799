package eb.android.view.pulltorefresh.library;

/**
 * 下拉/上拉提示区的文字设置。
 */
public interface ILoadingLayout {
	/** 提示区中“最后更新”的文字 */
	void setLastUpdatedLabel(CharSequence label);
}
