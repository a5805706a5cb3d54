/*
 * Decides whether the device looks rooted by running three checks in turn and stopping at the
 * first hit: build tags, then su binaries or Superuser.apk on disk, then installed root-manager
 * packages. Each hit is logged through RMDebugLog before true is returned, and false comes back
 * only when all three checks find nothing.
 */
package com.ca.mobile.riskminder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Checks whether the device is rooted.
 */
class RMRootDetection {

	// Usual locations of an su binary or Superuser.apk
	private static final String[] SU_PATHS = { "/system/app/Superuser.apk",
			"/sbin/su", "/system/bin/su", "/system/xbin/su",
			"/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su" };

	// Known root-manager packages
	private static final String[] ROOT_PACKAGES = { "eu.chainfire.supersu",
			"com.noshufou.android.su", "com.koushikdutta.superuser",
			"com.thirdparty.superuser", "com.topjohnwu.magisk" };

	/**
	 * @return true if the build is signed with test keys, an su binary or
	 *         Superuser.apk is present, or a root-manager package is installed
	 */
	static boolean isDeviceRooted(Context context) {
		String tags = Build.TAGS;
		// Build.TAGS can be null, and the substring match also catches a combined list such as
		// release-keys,test-keys.
		if (tags != null && tags.contains("test-keys")) {
			RMDebugLog.d("Build signed with test-keys");
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				RMDebugLog.d("Found " + path);
				return true;
			}
		}
		PackageManager pm = context.getPackageManager();
		for (String packageName : ROOT_PACKAGES) {
			try {
				// getPackageInfo throws NameNotFoundException for an absent package, so reaching
				// the next line means the package is installed.
				pm.getPackageInfo(packageName, 0);
				RMDebugLog.d("Found root package " + packageName);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
