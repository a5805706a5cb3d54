/*
 * Tests that the Bluetooth collector reports adapter support and MAC address, and that it puts a
 * marker in place of disabled attributes. Each test chooses the address on Robolectric's shadow
 * adapter through details() and then reads the JSON the collector builds.
 */
package com.ca.mobile.riskminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RMBluetoothDetailsTest {

	private JSONObject details(String address) throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(address);
		Context context = RuntimeEnvironment.getApplication();
		return new RMBluetoothDetails().getBluetoothDetailsJSONObj(context);
	}

	@Test
	public void adapterGivesSupportAndAddress() throws Exception {
		JSONObject json = details("00:11:22:AA:BB:CC");
		assertEquals(true, json.get("supported"));
		assertEquals("00:11:22:AA:BB:CC", json.get("macAddress"));
	}

	@Test
	public void emptyAddressGivesNull() throws Exception {
		// An empty address is expected to come back as the NULL marker rather than an empty
		// string.
		assertEquals(RMConstants.JSONKEYS.NULL, details("").get("macAddress"));
	}

	@Test
	public void bothAttributesDisabledGiveMarker() throws Exception {
		RMBluetoothDetails.Attributes.SUPPORTED.disable();
		RMBluetoothDetails.Attributes.MAC_ADDRESS.disable();
		try {
			JSONObject json = details("00:11:22:AA:BB:CC");
			// Three keys are expected, and connected carries the marker too, although only the
			// other two attributes were disabled.
			assertEquals(3, json.length());
			assertEquals("__SDK_DISABLED__", json.get("connected"));
			assertEquals("__SDK_DISABLED__", json.get("macAddress"));
			assertEquals("__SDK_DISABLED__", json.get("supported"));
		} finally {
			// The attribute flags are static state shared by every test, so the finally block
			// re-enables them; without it later tests would see markers.
			RMBluetoothDetails.Attributes.SUPPORTED.isEnabled = true;
			RMBluetoothDetails.Attributes.MAC_ADDRESS.isEnabled = true;
		}
	}

	@Test
	public void dummyJsonPutsValueOrMarker() throws Exception {
		RMBluetoothDetails.Attributes.SUPPORTED.disable();
		try {
			// getDummyJSON is expected to put the given value for enabled attributes and the
			// marker for disabled ones.
			JSONObject json = RMBluetoothDetails.getDummyJSON("dummy");
			assertEquals("dummy", json.get("macAddress"));
			assertEquals("__SDK_DISABLED__", json.get("supported"));
		} finally {
			RMBluetoothDetails.Attributes.SUPPORTED.isEnabled = true;
		}
	}
}
