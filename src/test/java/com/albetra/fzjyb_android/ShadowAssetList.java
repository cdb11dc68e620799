package com.albetra.fzjyb_android;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host side only: Robolectric 4.18.1 lists an asset folder with the files of its subfolders ("news/index.html"),
 * where Android lists the folder's own entries ("news"). fz MainActivity copies the asset folder `all` by walking that
 * listing, so the fz runs get Android's answer.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetList extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] deep = ShadowArscAssetManager14.nativeList(ptr, path);
		if (deep == null) {
			return null;
		}
		Set<String> own = new LinkedHashSet<>();
		for (String name : deep) {
			own.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
		}
		return own.toArray(new String[0]);
	}
}
