package eb.android.update;

/**
 * 版本检查服务（远程）。
 */
public interface UpdateService {
	/** 应用（按包名）在服务器上发布的最新版本；没有发布时返回 null */
	AppVersion getNewestVersion(String packageName) throws Exception;
}
