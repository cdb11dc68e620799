package com.albetra.fzjyb_android;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a class with the fz flavour's resources: the package the pom's second aapt run makes (src/fz/res laid over
 * src/main/res, same ids), named by the second test_config next to this class; asset folders list and web views lay out as
 * on Android (ShadowAssetList, ShadowWebViewFrame).
 */
public class FzTestRunner extends RobolectricTestRunner {

	public FzTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties p = new Properties();
		try (InputStream in = FzTestRunner.class.getResourceAsStream("test_config.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		Class<?>[] shadows = super.getExtraShadows(method);
		Class<?>[] all = java.util.Arrays.copyOf(shadows, shadows.length + 2);
		all[shadows.length] = ShadowAssetList.class;
		all[shadows.length + 1] = ShadowWebViewFrame.class;
		return all;
	}
}
