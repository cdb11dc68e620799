/*
 * Device identifier: the system ANDROID_ID when it can be read and is not empty. Otherwise a
 * random 32-character UUID without dashes, kept in the private "eb_device" preferences so later
 * calls return it again.
 */
package eb.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息。
 */
public class DeviceInfo {
	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/** 设备标识：系统的 ANDROID_ID；取不到时用首次生成并保存的随机标识 */
	public String getDeviceId() {
		String id = null;
		// Any exception from the settings lookup is treated as having no id.
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			id = null;
		}
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("eb_device", Context.MODE_PRIVATE);
		id = sp.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}
}
