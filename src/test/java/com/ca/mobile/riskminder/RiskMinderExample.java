/*
 * Prints the Bluetooth, camera and device JSON that the collectors build from Robolectric's
 * default environment, so every key can be seen without assertions.
 */
package com.ca.mobile.riskminder;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: collects the bluetooth, camera and device details of Robolectric's device and prints
 * them. Run with: mvn -q test -Dtest=RiskMinderExample
 */
@RunWith(RobolectricTestRunner.class)
public class RiskMinderExample {

	@Test
	public void printDetails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// toString(2) pretty-prints with two-space indentation; an exception here stops the later
		// collectors from printing.
		System.out.println(new RMBluetoothDetails().getBluetoothDetailsJSONObj(context).toString(2));
		System.out.println(new RMCameraDetails().getDetails(context).toString(2));
		System.out.println(new RMDeviceDetails().getDetails(context).toString(2));
	}
}
