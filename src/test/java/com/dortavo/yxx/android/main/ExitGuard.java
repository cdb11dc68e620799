package com.dortavo.yxx.android.main;

import java.security.Permission;

/**
 * The app ends its process with System.exit (Back twice, 安全退出); in a test that would end the JVM. ExitGuard runs an
 * action with a SecurityManager that refuses the exit (the exit call then throws) and tells whether the exit was asked.
 */
public final class ExitGuard {
	private ExitGuard() {
	}

	@SuppressWarnings("removal")
	public static boolean exitAsked(Runnable action) {
		final boolean[] asked = { false };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				asked[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the refused exit
		} finally {
			System.setSecurityManager(old);
		}
		return asked[0];
	}
}
