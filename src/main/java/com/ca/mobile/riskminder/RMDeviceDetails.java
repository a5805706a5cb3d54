/*
 * Gathers Android build properties, identifiers, locale, time zone, the root check, the ADB
 * setting, storage, memory and CPU count into the instance's JSONObject `info`, and returns it
 * from getDetails. getDetails fills `info` in a fixed order and calls one of two disk helpers,
 * which write into the same object and the static `rom`. Static fields such as androidID, rom, ram
 * and processorCount are overwritten on each call, so they hold the latest call's values. The
 * Attributes flags must be disabled before getDetails runs to have any effect. A JSONException
 * becomes RMError 1007; any other exception is only logged, and the partly filled object is still
 * returned.
 */
package com.ca.mobile.riskminder;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class RMDeviceDetails {

	// Device attributes whose collection can be disabled
	public enum Attributes {
		/**
		 * All three flags start enabled, and disable() cannot be undone. Enum constants are shared
		 * across the process, so disabling one affects every later getDetails call on every
		 * instance.
		 */
		LOCALE(true), RADIO(true), DEBUGGER_ATTACHED(true);

		boolean isEnabled;

		Attributes(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}

		public void disable() {
			this.isEnabled = false;
		}
	}

	/**
	 * Reused across calls, so a second getDetails on the same instance overwrites each key rather
	 * than starting from an empty object.
	 */
	JSONObject info = new JSONObject();
	static String LOCALE = "locale";
	static String ANDROID_ID = "androidId";
	static String OS_VERSION = "osVersion";
	static String DEVICE = "deviceName";
	static String MODEL = "model";
	static String BOARD = "board";
	static String BRAND = "brand";
	static String HOST = "host";
	static String ID = "id";
	static String PRODUCT = "product";
	static String TYPE = "type";
	static String USER = "user";
	static String CPU_ABI = "cpuAbi";
	static String CPU_ABI2 = "cpuAbi2";
	static String HARDWARE = "hardware";
	static String MANUFACTURER = "manufacturer";
	static String SERIAL = "serial";
	static String TAGS = "tags";
	static String RADIO = "radio";
	static String PLATFORM = "platform";
	static String JAILBROKEN = "jailBroken";
	static String DEBUGGER_ATTACHED = "debuggerAttached";
	static String NUM_OF_PROCESSORS = "numberOfProcessors";
	static String TIMEZONE = "timeZone";
	static String TOTAL_DISK = "totalDiskSpace";
	static String TOTAL_MEMORY = "totalMemory";
	static String PROCESS_NAME = "processName";
	static String SYSTEM_NAME = "systemName";
	static Object pseudoID;
	static Object androidID;
	static Object rom;
	static Object ram;
	static int processorCount;
	private static final int MAX_CONNECTION_TRIES = 3;

	/**
	 * Method to extract device details
	 * 
	 * @param context
	 *            application context
	 * @return JSONObject containing all the extracted device details
	 * @throws JSONException
	 * @throws RMError
	 */
	protected JSONObject getDetails(Context context) throws JSONException,
			RMError {

		RMDebugLog.d("Get device details ...");

		// This marker is what gets stored when RADIO or LOCALE is disabled. Both keys are written
		// unconditionally below, so they are always present.
		Object radio = "__SDK_DISABLED__";
		Object locale = "__SDK_DISABLED__";

		try {
			RMDebugLog.d("get device identifier.");

			// Get device details
			Object systemName;
			Object osVersion;
			Object type;
			Object user;
			Object tags;
			Object id;
			Object manufacturer;
			Object hardware;
			Object cpuAbi;
			Object cpuAbi2;
			Object host;
			Object brand;
			Object board;
			Object model;
			Object device;
			String applicationName;
			Object serial;
			boolean isRooted;
			Object timeZone;

			// Platform
			int version = android.os.Build.VERSION.SDK_INT;
			systemName = "Android" + version;
			// For example, SDK_INT 28 produces "Android28". The fixed "Android OS" value goes
			// under SYSTEM_NAME later.
			info.put(PLATFORM, systemName);

			androidID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Null or empty values are replaced by RMConstants.JSONKEYS.NULL, and the same check
			// repeats for each property below. org.json's put with a null value removes the key,
			// so this keeps every key present.
			if (androidID != null && !androidID.toString().isEmpty()) {

			} else {
				androidID = RMConstants.JSONKEYS.NULL;
			}
			info.put(ANDROID_ID, androidID);

			// Get the android build version
			RMDebugLog.d("get Android build version");
			osVersion = android.os.Build.VERSION.RELEASE;

			if (osVersion != null && !osVersion.toString().isEmpty()) {

			} else {
				osVersion = RMConstants.JSONKEYS.NULL;
			}
			info.put(OS_VERSION, osVersion);

			// Gets the device name
			RMDebugLog.d("get Android device");
			device = android.os.Build.DEVICE;

			if (device != null && !device.toString().isEmpty()) {

			} else {
				device = RMConstants.JSONKEYS.NULL;
			}
			info.put(DEVICE, device);

			// Get the android build model
			RMDebugLog.d("get Android model");
			model = android.os.Build.MODEL;

			if (model != null && !model.toString().isEmpty()) {

			} else {
				model = RMConstants.JSONKEYS.NULL;
			}
			info.put(MODEL, model);

			// Get the android board
			RMDebugLog.d("get Android board info");
			board = android.os.Build.BOARD;

			if (board != null && !board.toString().isEmpty()) {

			} else {
				board = RMConstants.JSONKEYS.NULL;
			}
			info.put(BOARD, board);

			// Get the device brand
			RMDebugLog.d("get Android device brand info");
			brand = android.os.Build.BRAND;

			if (brand != null && !brand.toString().isEmpty()) {

			} else {
				brand = RMConstants.JSONKEYS.NULL;
			}
			info.put(BRAND, brand);

			// Get the android build host
			RMDebugLog.d("get Android build host info");
			host = android.os.Build.HOST;

			if (host != null && !host.toString().isEmpty()) {

			} else {
				host = RMConstants.JSONKEYS.NULL;
			}
			info.put(HOST, host);

			// Get the android build ID
			RMDebugLog.d("get Android build ID");
			id = android.os.Build.ID;

			if (id != null && !id.toString().isEmpty()) {

			} else {
				id = RMConstants.JSONKEYS.NULL;
			}
			info.put(ID, id);

			// get Android build type
			RMDebugLog.d("get Android build type");
			type = android.os.Build.TYPE;

			if (type != null && !type.toString().isEmpty()) {

			} else {
				type = RMConstants.JSONKEYS.NULL;
			}
			info.put(TYPE, type);
			// get Android build user
			RMDebugLog.d("get Android build user info");
			user = android.os.Build.USER;

			if (user != null && !user.toString().isEmpty()) {

			} else {
				user = RMConstants.JSONKEYS.NULL;
			}
			info.put(USER, user);

			// get device CPU details
			RMDebugLog.d("get CPU details");
			cpuAbi = android.os.Build.CPU_ABI;

			if (cpuAbi != null && !cpuAbi.toString().isEmpty()) {

			} else {
				cpuAbi = RMConstants.JSONKEYS.NULL;
			}
			info.put(CPU_ABI, cpuAbi);

			cpuAbi2 = android.os.Build.CPU_ABI2;

			if (cpuAbi2 != null && !cpuAbi2.toString().isEmpty()) {

			} else {
				cpuAbi2 = RMConstants.JSONKEYS.NULL;
			}
			info.put(CPU_ABI2, cpuAbi2);

			// get Android build hardware details
			RMDebugLog.d("get device hardware details");
			hardware = android.os.Build.HARDWARE;

			if (hardware != null && !hardware.toString().isEmpty()) {

			} else {
				hardware = RMConstants.JSONKEYS.NULL;
			}
			info.put(HARDWARE, hardware);

			// Get the manufacturer information
			manufacturer = android.os.Build.MANUFACTURER;

			if (manufacturer != null && !manufacturer.toString().isEmpty()) {

			} else {
				manufacturer = RMConstants.JSONKEYS.NULL;
			}
			info.put(MANUFACTURER, manufacturer);

			RMDebugLog.d("device manufacturer: " + manufacturer);

			// get Android build serial number
			RMDebugLog.d("get Android build serial number");

			serial = android.os.Build.SERIAL;

			if (serial != null && !serial.toString().isEmpty()) {

			} else {
				serial = RMConstants.JSONKEYS.NULL;
			}
			info.put(SERIAL, serial);

			// Get the device tags information
			RMDebugLog.d("get Android build TAG info");
			tags = android.os.Build.TAGS;

			if (tags != null && !tags.toString().isEmpty()) {

			} else {
				tags = RMConstants.JSONKEYS.NULL;
			}
			info.put(TAGS, tags);

			// Radio Version
			if (Attributes.RADIO.isEnabled) {
				// Only queried when RADIO is enabled; otherwise `radio` keeps the disabled marker
				// set at the top.
				radio = android.os.Build.getRadioVersion();
				if (radio != null && !radio.toString().isEmpty()) {

				} else {
					radio = RMConstants.JSONKEYS.NULL;
				}
			}

			// get Locale
			if (Attributes.LOCALE.isEnabled) {
				locale = context.getResources().getConfiguration().locale
						.getDisplayName();

				if (locale != null && !locale.toString().isEmpty()) {

				} else {
					locale = RMConstants.JSONKEYS.NULL;
				}
			}

			// Written whether or not LOCALE is enabled, holding either the display name, the NULL
			// constant or the disabled marker.
			info.put(LOCALE, locale);

			info.put(RADIO, radio);

			// get process details
			RMDebugLog.d("get process details...");

			// Not checked for null or empty, unlike the build properties. If it is null, put
			// leaves PROCESS_NAME out of the object.
			applicationName = context.getApplicationInfo().processName;

			info.put(PROCESS_NAME, applicationName);

			// get OS Details
			RMDebugLog.d("get OS details");
			systemName = "Android OS";
			info.put(SYSTEM_NAME, systemName);

			// Check Jailbroken.
			isRooted = isRooted(context);

			// Stored as a JSON boolean; the check itself is done entirely by RMRootDetection.
			info.put(JAILBROKEN, isRooted);

			// Check TimeZone
			timeZone = TimeZone.getDefault().getID();
			if (timeZone != null && !timeZone.toString().isEmpty()) {

			} else {
				timeZone = RMConstants.JSONKEYS.NULL;
			}

			info.put(TIMEZONE, timeZone);

			// Check Debugger
			RMDebugLog.d("Check if debugger is attached to the device ...");
			if (Attributes.DEBUGGER_ATTACHED.isEnabled) {
				try {
					// Reads the global ADB setting, with 0 used when it is absent. Only the value
					// 1 yields true, so any other value is reported as false.
					int adbEnabled = Settings.Secure.getInt(
							context.getContentResolver(),
							Settings.Secure.ADB_ENABLED, 0);
					if (adbEnabled == 1) {
						info.put(DEBUGGER_ATTACHED, true);
					} else {
						info.put(DEBUGGER_ATTACHED, false);
					}

				} catch (Exception ex) {
					RMDebugLog.d("Exception while extracting the devie details.",
							ex);
					// A failure while reading the setting stores the NULL constant instead of a
					// boolean.
					info.put(DEBUGGER_ATTACHED, RMConstants.JSONKEYS.NULL);
				}
			} else {
				RMDebugLog.d("Exception while extracting the devie details.");
				// When disabled, the key is still written, but with the disabled marker instead of
				// a boolean.
				info.put(DEBUGGER_ATTACHED, "__SDK_DISABLED__");
			}

			File dir = null;
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());

			// Up to API 18 the helper uses the int-returning StatFs getters. Above it, the long
			// variants are used, which exist from API 18 onward. The else-if covers every
			// remaining level, so exactly one helper runs.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				getROMDetailsApiBelow18();
			} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				getROMDetailsApiAbove18();
			}

			// Get the Amount of RAM using MemoryInfo
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager;

			activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Fetch Total Memory
			try {
				RMDebugLog.d("get memory details ...");
				if (activityManager != null) {
					activityManager.getMemoryInfo(mi);
					// Dividing by 1048576 (2^20) converts bytes to MiB with truncation; 3221225472
					// bytes gives 3072. `ram` keeps a string, while the JSON value is a number.
					ram = Long.toString((mi.totalMem / 1048576L));
					info.put(TOTAL_MEMORY, mi.totalMem / 1048576L);
				} else {
					// Without an ActivityManager, TOTAL_MEMORY gets the NULL constant and `ram`
					// keeps its previous value.
					info.put(TOTAL_MEMORY, RMConstants.JSONKEYS.NULL);
				}
			} catch (Exception ex) {
				RMDebugLog.e("Exception while extracting Memory Details", ex);
				info.put(TOTAL_MEMORY, RMConstants.JSONKEYS.NULL);
			}

			RMDebugLog.d("get number of CPU cores...");
			try {
				dir = new File("/sys/devices/system/cpu/");
				// listFiles returns null when the directory cannot be read. The resulting
				// NullPointerException is caught below, and NUM_OF_PROCESSORS becomes the NULL
				// constant.
				File[] files = dir.listFiles(new CpuFilter());
				// Counts matching entries, so cpu0 through cpu7 gives 8. `processorCount` is left
				// unchanged if the listing fails.
				processorCount = files.length;
				info.put(NUM_OF_PROCESSORS, processorCount);
			} catch (Exception e) {
				RMDebugLog.e("Exception while extracting Processor Details", e);
				info.put(NUM_OF_PROCESSORS, RMConstants.JSONKEYS.NULL);
			}

		} catch (JSONException ex) {

			RMDebugLog
					.e("1007Exception while preparing String Object which binds all the device DNA details.",
							ex);
			// Any JSONException escaping the steps above ends collection and is rethrown as error
			// code 1007. Keys already written stay in `info`.
			throw new RMError(
					ex,
					1007,
					"Exception while preparing String Object which binds all the device DNA details.");

		} catch (Exception ex) {

			// Other failures stop collection at the failing step without being rethrown, so
			// callers can receive a partly filled object.
			RMDebugLog.e("Exception while extracting the devie details.", ex);
		}
		return info;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void getROMDetailsApiAbove18() throws JSONException {
		long totalBlocks;
		long blockSize;
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSizeLong();
			totalBlocks = stat.getBlockCountLong();

			// The product is computed in long, so large volumes do not overflow. 4096-byte blocks
			// × 7,000,000 blocks = 28,672,000,000 bytes, which divides to 27343 MiB. Unlike
			// TOTAL_MEMORY, TOTAL_DISK is stored as a string.
			rom = Long.toString((totalBlocks * blockSize / 1048576L));
			info.put(TOTAL_DISK, rom);
		} catch (Exception ex) {
			RMDebugLog.e("Exception while extracting Hard Disk Details");
			// On failure, TOTAL_DISK gets the NULL constant and `rom` keeps its previous value.
			info.put(TOTAL_DISK, RMConstants.JSONKEYS.NULL);
		}

	}

	private void getROMDetailsApiBelow18() throws JSONException {
		long totalBlocks;
		long blockSize;
		long availableBlocks;

		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			// The int results are widened into long locals, so the multiplication below is still
			// done in long.
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
			totalBlocks = stat.getBlockCount();

			// Same MiB conversion and string storage as the API 18+ path.
			rom = Long.toString((totalBlocks * blockSize / 1048576L));
			info.put(TOTAL_DISK, rom);
		} catch (Exception ex) {

			RMDebugLog.e("Exception while extracting Hard Disk Details");
			info.put(TOTAL_DISK, RMConstants.JSONKEYS.NULL);
		}

	}

	/**
	 * Execute command
	 * 
	 * @param cmd
	 *            the string containing the command
	 * @param parameter
	 *            the string containing the command parameters
	 * @return true if execution successful
	 */
	private static boolean canExecuteCommand(String cmd, String parameter) {
		boolean executedSuccessfully;
		Process process = null;
		try {
			RMDebugLog.d("cmd" + cmd);
			// Runs the command directly with a two-element argument array, without a shell. An
			// IOException, for example when the binary does not exist, counts as failure.
			process = Runtime.getRuntime().exec(new String[] { cmd, parameter });
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// Success means the process printed at least one line to stdout. The exit status is
			// never checked, and an empty first line still counts as success.
			if (in.readLine() != null)
				executedSuccessfully = true;
			else
				executedSuccessfully = false;
		} catch (IOException e) {
			RMDebugLog.e("Error while executing command: " + e.getMessage());
			executedSuccessfully = false;
		} finally {
			if (process != null) {
				// Runs whether or not reading succeeded, and ends the child process even if it is
				// still running.
				process.destroy();
			}
		}

		return executedSuccessfully;
	}

	/**
	 * Check if the device is rooted
	 * 
	 * @return true if device is rooted
	 */
	private static boolean isRooted(Context context) {
		RMDebugLog.d("Check if device is rooted");

		return RMRootDetection.isDeviceRooted(context);
	}

	/**
	 * A non-static inner class, so each filter is bound to an RMDeviceDetails instance; getDetails
	 * creates one for each call.
	 */
	class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Check if filename is "cpu", followed by one or more digits
			if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

}
