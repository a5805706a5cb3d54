/*
 * Tests the device collector on Robolectric. Shadow Build values, secure settings, storage stats
 * and memory info are set first. The JSON is then checked for each value, for the root flag and
 * for markers on disabled attributes. details() builds a fresh collector on every call, so each
 * result reflects the shadows set just before it.
 */
package com.ca.mobile.riskminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class RMDeviceDetailsTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	private JSONObject details() throws Exception {
		return new RMDeviceDetails().getDetails(context);
	}

	@Test
	public void detailsCarryDeviceValues() throws Exception {
		ShadowBuild.setModel("Pixel 9");
		// An empty device name is expected to be reported as the NULL marker.
		ShadowBuild.setDevice("");
		ShadowBuild.setRadioVersion("radio-1.0");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		// ADB_ENABLED set to 1 is what the test expects to see as debuggerAttached true.
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
		// 3,000,000 blocks of 4096 bytes
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 3000000, 0, 0);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4 GiB plus 1000 bytes is 4,294,968,296 bytes, which divided by 1,048,576 is about
		// 4096.001; the expected 4096 shows that the fraction is dropped.
		memory.totalMem = 4L * 1048576L * 1024L + 1000L;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setMemoryInfo(memory);

		JSONObject json = details();
		assertEquals("Pixel 9", json.get("model"));
		assertEquals(RMConstants.JSONKEYS.NULL, json.get("deviceName"));
		assertEquals("radio-1.0", json.get("radio"));
		assertEquals("abc123", json.get("androidId"));
		assertEquals(true, json.get("debuggerAttached"));
		// 3,000,000 × 4096 = 12,288,000,000 bytes, or 11718.75 MiB, expected as the string 11718
		// with the fraction dropped.
		assertEquals("11718", json.get("totalDiskSpace"));
		assertEquals(4096L, json.get("totalMemory"));
		assertEquals("Android35", json.get("platform"));
		assertEquals(false, json.get("jailBroken"));
		assertTrue(json.getInt("numberOfProcessors") > 0);
	}

	@Test
	public void testKeysOrRootPackageMeanRooted() throws Exception {
		// The root check matches test-keys anywhere in the tag list.
		ShadowBuild.setTags("release-keys,test-keys");
		assertEquals(true, details().get("jailBroken"));

		ShadowBuild.setTags("release-keys");
		assertEquals(false, details().get("jailBroken"));
		PackageInfo magisk = new PackageInfo();
		magisk.packageName = "com.topjohnwu.magisk";
		// With release-keys only, installing a package from the root-manager list must flip the
		// result to true.
		shadowOf(context.getPackageManager()).installPackage(magisk);
		assertEquals(true, details().get("jailBroken"));
	}

	@Test
	public void disabledAttributesGiveMarker() throws Exception {
		RMDeviceDetails.Attributes.LOCALE.disable();
		RMDeviceDetails.Attributes.RADIO.disable();
		RMDeviceDetails.Attributes.DEBUGGER_ATTACHED.disable();
		try {
			JSONObject json = details();
			assertEquals("__SDK_DISABLED__", json.get("locale"));
			assertEquals("__SDK_DISABLED__", json.get("radio"));
			assertEquals("__SDK_DISABLED__", json.get("debuggerAttached"));
		} finally {
			// The flags are static, so they are restored here or later tests would see markers.
			RMDeviceDetails.Attributes.LOCALE.isEnabled = true;
			RMDeviceDetails.Attributes.RADIO.isEnabled = true;
			RMDeviceDetails.Attributes.DEBUGGER_ATTACHED.isEnabled = true;
		}
	}
}
