/*
 * Builds an ACTION_IMAGE_CAPTURE intent that asks the camera app to write the photo to a given
 * file, after creating that file's parent directory. The intent also carries the path, the wanted
 * size and a preview flag as extras, and setHasPreview can overwrite the preview flag later.
 */
package eb.android.view.camera;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照 Intent：交给相机应用拍照并存到指定文件，附带期望的图片尺寸和是否预览。
 */
public class CameraIntent {
	/** 期望的图片宽度 */
	public static final String EXTRA_WIDTH = "eb.camera.width";
	/** 期望的图片高度 */
	public static final String EXTRA_HEIGHT = "eb.camera.height";
	/** 拍照后的图片文件 */
	public static final String EXTRA_PATH = "eb.camera.path";
	/** 拍照后是否先预览确认 */
	public static final String EXTRA_PREVIEW = "eb.camera.preview";

	/** 拍照存到 path 的 Intent（默认拍后预览） */
	public static Intent genFileIntent(int width, int height, String path) {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(path);
		// Creates missing directories so the camera app has somewhere to write EXTRA_OUTPUT. A
		// bare file name has no parent and skips this step.
		if (f.getParentFile() != null && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		it.putExtra(EXTRA_PATH, path);
		it.putExtra(EXTRA_WIDTH, width);
		it.putExtra(EXTRA_HEIGHT, height);
		it.putExtra(EXTRA_PREVIEW, true);
		return it;
	}

	public static void setHasPreview(Intent intent, boolean hasPreview) {
		intent.putExtra(EXTRA_PREVIEW, hasPreview);
	}
}
