package eb.android.update;

/**
 * 服务器上发布的最新安装包版本。
 */
public class AppVersion implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int versionCode;
	private String versionName;
	private String apkUrl;
	private String description;

	public AppVersion(int versionCode, String versionName, String apkUrl, String description) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.apkUrl = apkUrl;
		this.description = description;
	}

	/** 版本号（与 AndroidManifest 的 versionCode 比较） */
	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	/** 安装包地址：完整地址，或相对服务器应用地址的路径 */
	public String getApkUrl() {
		return apkUrl;
	}

	/** 更新说明 */
	public String getDescription() {
		return description;
	}
}
