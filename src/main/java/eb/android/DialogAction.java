package eb.android;

/**
 * 对话框按钮（或登录、更新检查完成后）要执行的动作。返回 true 表示动作已完成。
 */
public abstract class DialogAction {
	public abstract boolean action();
}
