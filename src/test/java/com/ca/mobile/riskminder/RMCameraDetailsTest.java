/*
 * Tests the camera collector against two Robolectric cameras, a back one and a front one, each
 * with its own picture sizes and formats, plus package-manager camera features. setUp registers
 * both before every test. The first test checks the full report; the second checks that disabled
 * attributes are replaced by a marker while the rest stay intact.
 */
package com.ca.mobile.riskminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class RMCameraDetailsTest {

	private Context context;

	/**
	 * Registers camera info with the given facing, then opens the camera to store comma-separated
	 * picture sizes and formats in its parameters; release closes it so the collector can open it
	 * again.
	 */
	private static void addCamera(int id, int facing, String sizes, String formats) {
		CameraInfo info = new CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters params = camera.getParameters();
		params.set("picture-size-values", sizes);
		params.set("picture-format-values", formats);
		camera.setParameters(params);
		camera.release();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		addCamera(0, CameraInfo.CAMERA_FACING_BACK, "1920x1080,640x480", "jpeg,yuv420sp");
		addCamera(1, CameraInfo.CAMERA_FACING_FRONT, "640x480", "rgb565");
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		// Flash is declared absent, so the report is checked for a false value as well as true
		// ones.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
	}

	@Test
	public void detailsCoverBothCameras() throws Exception {
		JSONObject json = new RMCameraDetails().getDetails(context);
		assertEquals(2, json.get("numberOfCameras"));
		assertEquals(true, json.get("rearCamera"));
		assertEquals(true, json.get("frontCamera"));
		assertEquals(true, json.get("autoFocus"));
		assertEquals(false, json.get("flash"));
		// Sizes are expected as a JSON array in the order given, so 1920x1080 comes before
		// 640x480.
		assertEquals("[\"1920x1080\",\"640x480\"]", json.get("rearCameraSupportedSizes").toString());
		// Format strings are expected under the names asserted here: jpeg as JPEG, yuv420sp as
		// YCrCb, rgb565 as RGB.
		assertEquals("[\"JPEG\",\"YCrCb\"]", json.get("rearCameraSupportedFormats").toString());
		assertEquals("[\"640x480\"]", json.get("frontCameraSupportedSizes").toString());
		assertEquals("[\"RGB\"]", json.get("frontCameraSupportedFormats").toString());
	}

	@Test
	public void disabledAttributesGiveMarker() throws Exception {
		RMCameraDetails.Attributes.NUMBER_OF_CAMERAS.disable();
		RMCameraDetails.Attributes.FRONT_CAM_SUPPORTED_PICTURE_SIZES.disable();
		try {
			JSONObject json = new RMCameraDetails().getDetails(context);
			assertEquals("__SDK_DISABLED__", json.get("numberOfCameras"));
			assertEquals("__SDK_DISABLED__", json.get("frontCameraSupportedSizes"));
			// Disabling one front-camera attribute leaves its sibling reported normally.
			assertEquals("[\"RGB\"]", json.get("frontCameraSupportedFormats").toString());
		} finally {
			// Resetting the static flags lets other tests start with every attribute enabled.
			RMCameraDetails.Attributes.NUMBER_OF_CAMERAS.isEnabled = true;
			RMCameraDetails.Attributes.FRONT_CAM_SUPPORTED_PICTURE_SIZES.isEnabled = true;
		}
	}
}
