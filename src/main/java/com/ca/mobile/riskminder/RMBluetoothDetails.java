package com.ca.mobile.riskminder;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class fetches the bluetooth details. 
 */
class RMBluetoothDetails {
	//List all the supported attributes.
	public enum Attributes {
		MAC_ADDRESS(RMBluetoothDetails.MAC_ADDRESS),
		SUPPORTED(RMBluetoothDetails.SUPPORTED);
		/*INTERNAL USE*/
		boolean isEnabled = true;
		String displayString;
		/**
		 * @param attribute_name key used for the attribute in the JSON output
		 */
		Attributes(String attribute_name) {
			this.displayString = attribute_name;
			isEnabled = true;
		}
		/**
		 * Flags live on the enum constants, so disabling affects every later call in the process;
		 * nothing here turns an attribute back on.
		 */
		public void disable() {
			this.isEnabled = false;
		}
	}
	/**
	 * Return a JSON Object having dummy values instead of device DNA details. 
	 * @return
	 * @throws RMError
	 */
	public static JSONObject getDummyJSON(Object value) throws RMError {
		JSONObject jsObj = new JSONObject();
		try {
			// Emits one key per attribute and never the "connected" key; disabled attributes get
			// the "__SDK_DISABLED__" marker instead of the given value.
			for (Attributes attribute : Attributes.values()) {
				//If attribute is disabled, Use "Disabled" string else dummy value
				Object dummyValue = attribute.isEnabled? value : "__SDK_DISABLED__";
				jsObj.put(attribute.displayString, dummyValue);
			}
			
			return jsObj;
		} catch (JSONException e) {
			RMDebugLog
					.d("1007Exception while preparing String Object which binds all the device DNA details.",
							e);
			throw new RMError(e,
					1007,
					"Exception while preparing String Object which binds all the device DNA details.");
		}
	}
	static String MAC_ADDRESS = "macAddress";
	static String SUPPORTED = "supported";
	static String CONNECTED = "connected";
	
	
	/**
	 * Fetches the bluetooth supported details MAC address and return it as JSONOObject. 
	 * @param context
	 * @return
	 * @throws RMError
	 */
	protected JSONObject getBluetoothDetailsJSONObj(Context context)
			throws RMError {
		JSONObject jsBluetoothObj = new JSONObject();
		try {
			Object mac = JSONObject.NULL;
			// Only when both attributes are disabled is the adapter left untouched; this is also
			// the only path that writes the "connected" key.
			if(!Attributes.SUPPORTED.isEnabled && !Attributes.MAC_ADDRESS.isEnabled) {
				//Disabling API.
				jsBluetoothObj.put(RMBluetoothDetails.CONNECTED, "__SDK_DISABLED__");
				
				jsBluetoothObj.put(RMBluetoothDetails.MAC_ADDRESS,
						"__SDK_DISABLED__");
				
				jsBluetoothObj.put(RMBluetoothDetails.SUPPORTED, "__SDK_DISABLED__");
			} else {			
				BluetoothAdapter bAdapter = null;

				// BluetoothManager is available from API level 18 onwards
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					BluetoothManager bManager = (BluetoothManager) context
							.getSystemService(Context.BLUETOOTH_SERVICE);
					bAdapter = bManager.getAdapter();
				} else {
					bAdapter = BluetoothAdapter.getDefaultAdapter();
				}
				if(Attributes.SUPPORTED.isEnabled) {
					//add bluetooth support 
					if (bAdapter != null) {
						jsBluetoothObj.put(
								RMBluetoothDetails.SUPPORTED,
								true);
	
					} else {
						jsBluetoothObj.put(
								RMBluetoothDetails.SUPPORTED,
								false);
	
					}
				} else {
					jsBluetoothObj.put(RMBluetoothDetails.SUPPORTED, "__SDK_DISABLED__");
				}
				if(Attributes.MAC_ADDRESS.isEnabled) {
					// With no adapter, mac stays JSONObject.NULL so the key is still present; a
					// null or empty address becomes RMConstants.JSONKEYS.NULL.
					if (bAdapter != null) {
						mac = bAdapter.getAddress();
						if(mac == null || mac.toString().isEmpty()) {
							mac = RMConstants.JSONKEYS.NULL;
						}
	
					}
					jsBluetoothObj.put(RMBluetoothDetails.MAC_ADDRESS, mac);
				} else {
					jsBluetoothObj.put(RMBluetoothDetails.MAC_ADDRESS, "__SDK_DISABLED__");
				}
			}
		} catch (JSONException e) {
			RMDebugLog
					.d("1007Exception while preparing String Object which binds all the device DNA details.",
							e);
			throw new RMError(e,
					1007,
					"Exception while preparing String Object which binds all the device DNA details.");
		} catch (Exception error) {
			// Possible Null pointer exception due to missing OS level support
			RMDebugLog.d("1011Exception while extracting the bluetooth details", error);
		}
		// Also reached after a swallowed non-JSON failure, such as a null BluetoothManager, so the
		// object may hold only some keys.
		return jsBluetoothObj;

	}

}
