package eb.pub;

/**
 * 异步操作的结果回调。
 */
public abstract class Callback<T> {
	/** 操作成功 */
	public abstract void onSuccess(T result);

	/** 操作失败 */
	public abstract void onFailure(Throwable caught);
}
