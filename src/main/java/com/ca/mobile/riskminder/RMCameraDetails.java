/*
 * Collects camera capabilities into a JSONObject, where each key is gated by a flag in the
 * Attributes enum and a disabled attribute gets the "__SDK_DISABLED__" marker instead of a probed
 * value. getDetails first records the camera count and four package-manager feature checks, then
 * walks camera ids from highest to zero through getCameraInfoById. That method opens each camera,
 * reads its parameters and writes picture size and format lists under rear or front keys, chosen
 * by the camera's facing. getDummyJSON builds a filler object with one key per attribute without
 * touching hardware. The enum flags are static shared state, so disable() calls must come before a
 * collection for their effect to show.
 */
package com.ca.mobile.riskminder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class fetches the details of camera from the device. This is the API supported by the SDK
 */
class RMCameraDetails {
	/**
	 * Each constant pairs a JSON key with a flag that is read at collection time. All nine start
	 * enabled, and because enum constants are singletons, a flag change applies to every later
	 * call in the process.
	 */
	public enum Attributes {
		NUMBER_OF_CAMERAS(RMCameraDetails.NUMBER_OF_CAMERAS, true),
		REAR_CAM(RMCameraDetails.REAR_CAM, true),
		FRONT_CAM(RMCameraDetails.FRONT_CAM, true),
		AUTO_FOCUS(RMCameraDetails.AUTO_FOCUS, true),
		FLASH(RMCameraDetails.FLASH, true),
		REAR_CAM_SUPPORTED_PICTURE_SIZES(RMCameraDetails.REAR_CAM_SUPPORTED_PICTURE_SIZES, true),
		REAR_CAM_SUPPORTED_PICTURE_FORMATS(RMCameraDetails.REAR_CAM_SUPPORTED_PICTURE_FORMATS, true),
		FRONT_CAM_SUPPORTED_PICTURE_SIZES(RMCameraDetails.FRONT_CAM_SUPPORTED_PICTURE_SIZES, true),
		FRONT_CAM_SUPPORTED_PICTURE_FORMATS(RMCameraDetails.FRONT_CAM_SUPPORTED_PICTURE_FORMATS, true)
		;
		
		
		/*INTERNAL USE*/
		boolean  isEnabled;
		String displayString;
		/**
		 * @param attribute_name key used for the attribute in the JSON output
		 */
		Attributes(String attribute_name, boolean isEnabled) {
			this.isEnabled = isEnabled;
			this.displayString = attribute_name;
		}
		/**
		 * The key is still written after this, but with the disabled marker in both getDetails and
		 * getDummyJSON.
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
			// Every attribute contributes one key: enabled ones get the caller's value and
			// disabled ones get the marker. For example, after FLASH.disable(), getDummyJSON(0)
			// maps flash to the marker and the other eight keys to 0.
			for (Attributes attribute : Attributes.values()) {
				//If attribute is disabled, Use "Disabled" string else dummy value
				Object dummyValue = attribute.isEnabled?value : "__SDK_DISABLED__";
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

	/**
	 * These strings are also the enum's displayString values, so renaming one changes the key in
	 * both the real and the dummy output.
	 */
	static String NUMBER_OF_CAMERAS = "numberOfCameras";
	static String REAR_CAM = "rearCamera";
	static String FRONT_CAM = "frontCamera";
	static String AUTO_FOCUS = "autoFocus";
	static String FLASH = "flash";
	static String REAR_CAM_SUPPORTED_PICTURE_SIZES = "rearCameraSupportedSizes";
	static String REAR_CAM_SUPPORTED_PICTURE_FORMATS = "rearCameraSupportedFormats";
	
	static String FRONT_CAM_SUPPORTED_PICTURE_SIZES = "frontCameraSupportedSizes";
	static String FRONT_CAM_SUPPORTED_PICTURE_FORMATS = "frontCameraSupportedFormats";
	
	/**
	 * Returns the JSONObject having all the camera details supported by the device.
	 * @param context
	 * @return
	 * @throws RMError
	 */
	protected JSONObject getDetails(Context context) throws RMError{
		JSONObject camInfo = new JSONObject();
		RMDebugLog.d("Get camera details ...");
		try {
			PackageManager pm = context.getPackageManager();
			// This stays 0 when the count attribute is disabled or the count call fails. The loop
			// further down then re-queries the count, so per-camera details are still gathered in
			// either case.
			int numberOfCameras = 0;
			if(Attributes.NUMBER_OF_CAMERAS.isEnabled) {
				try {
					RMDebugLog.d("Get number of cameras on the device");
					numberOfCameras = Camera.getNumberOfCameras();	
					camInfo.put(NUMBER_OF_CAMERAS, numberOfCameras);
				}catch (Exception e) {
					RMDebugLog.d("Exception while extracting Camera Details", e);
					camInfo.put(NUMBER_OF_CAMERAS, 0);
				}
			} else {
				camInfo.put(NUMBER_OF_CAMERAS, "__SDK_DISABLED__");
			}
			
			if(Attributes.REAR_CAM.isEnabled) {
			try {
				RMDebugLog.d("Get rear camera information...");
				// FEATURE_CAMERA is a declared system feature for a back-facing camera; checking
				// it does not open any camera.
				boolean rearCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
				camInfo.put(REAR_CAM, rearCam);
			} catch (Exception e) {
				RMDebugLog.d("Exception while extracting Camera Details", e);
				camInfo.put(REAR_CAM, false);
			}
			} else {
				camInfo.put(REAR_CAM, "__SDK_DISABLED__");
			}
			
			if(Attributes.FRONT_CAM.isEnabled) {
			try{
				RMDebugLog.d("Get rear camera information...");
				boolean frontCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
				camInfo.put(FRONT_CAM, frontCam);
			} catch (Exception e) {
				RMDebugLog.d("Exception while extracting Camera Details", e);
				camInfo.put(FRONT_CAM, false);
			}
			} else {
				camInfo.put(FRONT_CAM, "__SDK_DISABLED__");
			}
			
			if(Attributes.AUTO_FOCUS.isEnabled) {
			try {
				RMDebugLog.d("Get auto focus feature deatilas ...");
				boolean autoFocus = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
				camInfo.put(AUTO_FOCUS, autoFocus);
			} catch (Exception e) {
				RMDebugLog.d("Exception while extracting Camera Details", e);
				camInfo.put(AUTO_FOCUS, false);
			}
			} else {
				camInfo.put(AUTO_FOCUS, "__SDK_DISABLED__");
			}
			
			if(Attributes.FLASH.isEnabled) {
			try {
				RMDebugLog.d("Get flash feature details ...");
				boolean flash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
				camInfo.put(FLASH, flash);
			} catch (Exception e) {
				RMDebugLog.d("Exception while extracting Camera Details", e);
				camInfo.put(FLASH, false);
			}
			} else {
				camInfo.put(FLASH, "__SDK_DISABLED__");
			}
			//Iterate over all camera to extract camera id
			if(numberOfCameras == 0) {
				numberOfCameras = Camera.getNumberOfCameras();
			}
			// Ids are visited from numberOfCameras - 1 down to 0, and each call adds to the same
			// camInfo. If two cameras share a facing, the lower id is written last and wins; with
			// ids 0 and 1 both back-facing, id 0's lists remain.
			while(numberOfCameras > 0 ) {
				numberOfCameras --;	
				camInfo = getCameraInfoById(numberOfCameras, camInfo);
			}
		} catch (JSONException e) {
			RMDebugLog.d("1007: Exception while preparing String Object which binds all the device DNA details.", e);
			throw new RMError(e,
					1007,
					"Exception while preparing String Object which binds all the device DNA details.");
		} catch (Exception error) {
			RMDebugLog.d("1009: Exception while extracting Camera Details");
		}
		return camInfo;
	}
	
	/**
	 * Reads the facing through getCameraInfo, then opens the camera to read its Parameters. The
	 * object passed in is filled and returned as is, so callers can chain calls over several ids.
	 */
	private JSONObject getCameraInfoById(int camID, JSONObject camJson) throws JSONException{
		RMDebugLog.d("Get camera details - camera id:"+camID);
		Camera cam = null;
		CameraInfo cameraInfo = null;
		Camera.Parameters params = null;
		try {
			cameraInfo = new CameraInfo();
			Camera.getCameraInfo(camID, cameraInfo);
			
			cam = Camera.open(camID);
			params = cam.getParameters();
			// Facing selects which pair of keys is written; a camera that is neither back nor
			// front only logs and adds nothing.
			if(cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK ) {
				RMDebugLog.d("Get camera back facing camera's internal details ...");
				if(Attributes.REAR_CAM_SUPPORTED_PICTURE_SIZES.isEnabled) {
					try {
						RMDebugLog.d("picture sizes");
						List<Size> supportedPictureSize = params.getSupportedPictureSizes();
						JSONArray sizeArray = getSupportedPictureSizeArray(supportedPictureSize);
						camJson.put(REAR_CAM_SUPPORTED_PICTURE_SIZES, sizeArray);
					} catch (Exception e){
						RMDebugLog.d("1009Exception while extracting Camera Details", e);
						camJson.put(REAR_CAM_SUPPORTED_PICTURE_SIZES, RMConstants.JSONKEYS.NULL);
					}
				} else {
					camJson.put(REAR_CAM_SUPPORTED_PICTURE_SIZES, "__SDK_DISABLED__");
				}
				if(Attributes.REAR_CAM_SUPPORTED_PICTURE_FORMATS.isEnabled) {
					try {
						// Picture Format
						RMDebugLog.d("picture formats");
						List<Integer> supportedPictureFormats = params.getSupportedPictureFormats();
						JSONArray formatArray = getSupportedPictureFormatArray(supportedPictureFormats);
						camJson.put(REAR_CAM_SUPPORTED_PICTURE_FORMATS, formatArray);
					}catch (Exception e){
						RMDebugLog.d("1009Exception while extracting Camera Details", e);
						camJson.put(REAR_CAM_SUPPORTED_PICTURE_FORMATS, RMConstants.JSONKEYS.NULL);
					}
				} else {
					camJson.put(REAR_CAM_SUPPORTED_PICTURE_FORMATS, "__SDK_DISABLED__");
				}
			} else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT ) {
				RMDebugLog.d("Get front facing camera's internal details ...");
				if(Attributes.FRONT_CAM_SUPPORTED_PICTURE_SIZES.isEnabled) {
					try{
						RMDebugLog.d("picture sizes");
						List<Size> supportedPictureSize = params.getSupportedPictureSizes();
						JSONArray sizeArray = getSupportedPictureSizeArray(supportedPictureSize);
						camJson.put(FRONT_CAM_SUPPORTED_PICTURE_SIZES, sizeArray);
					}catch (Exception e){
						RMDebugLog.d("1009Exception while extracting Camera Details", e);
						camJson.put(FRONT_CAM_SUPPORTED_PICTURE_SIZES, RMConstants.JSONKEYS.NULL);
					}
				} else {
					camJson.put(FRONT_CAM_SUPPORTED_PICTURE_SIZES, "__SDK_DISABLED__");
				}
				
				if(Attributes.FRONT_CAM_SUPPORTED_PICTURE_FORMATS.isEnabled) {
					try{
						// Picture Format
						RMDebugLog.d("picture formats");
						List<Integer> supportedPictureFormats = params.getSupportedPictureFormats();
						JSONArray formatArray = getSupportedPictureFormatArray(supportedPictureFormats);
						camJson.put(FRONT_CAM_SUPPORTED_PICTURE_FORMATS, formatArray);
					} catch (Exception e){
						RMDebugLog.d("1009Exception while extracting Camera Details", e);
						camJson.put(FRONT_CAM_SUPPORTED_PICTURE_FORMATS, RMConstants.JSONKEYS.NULL);
					}
				} else {
					camJson.put(FRONT_CAM_SUPPORTED_PICTURE_FORMATS, "__SDK_DISABLED__");
				}
				
			} else {
				RMDebugLog.d("1009: Unknown camera type detected");
			}
		} catch(Exception ex) {
			RMDebugLog.d("1009: Exception while extracting Camera Details");
		} finally {
			// cam stays null when open failed, so release only runs on a camera opened by this
			// call, keeping it from staying held after an error.
			if(cam != null) {
				cam.release();
			}
		}
		return camJson;
	}

	private static JSONArray getSupportedPictureSizeArray(List<Size> list) throws Exception {
		JSONArray jsonArray = new JSONArray();
		Iterator<Size> iterator = list.iterator();
		while (iterator.hasNext()) {
			Size size = iterator.next();
			// Each size becomes "widthxheight", so 1920 by 1080 gives "1920x1080", in the order
			// the parameters list them. A null list throws on iterator(), and the caller then
			// stores JSONKEYS.NULL.
			String val = size.width + "x" + size.height;
			jsonArray.put(val);
		}
		return jsonArray;
	}

	/**
	 * Formats map to fixed labels. NV16 and YUY2 both become "YCbCr", so the array can hold
	 * duplicates, and any format not in the switch is left out, so the array can be shorter than
	 * the input list.
	 */
	@SuppressLint("InlinedApi")
	private static JSONArray getSupportedPictureFormatArray(List<Integer> list) throws Exception{
		JSONArray jsonArray = new JSONArray();
		Iterator<Integer> iterator = list.iterator();
		
		while(iterator.hasNext()) {
			Integer integer = iterator.next();
			switch (integer) {
			case ImageFormat.JPEG:
				jsonArray.put("JPEG");
				break;
			case ImageFormat.NV16:
				jsonArray.put("YCbCr");
				break;
			case ImageFormat.NV21:
				jsonArray.put("YCrCb");
				break;
			case ImageFormat.RGB_565:
				jsonArray.put("RGB");
				break;
			case ImageFormat.UNKNOWN:
				jsonArray.put("UNKNOWN");
				break;
			case ImageFormat.YUY2:
				jsonArray.put("YCbCr");
				break;
			case ImageFormat.YV12:
				jsonArray.put("Android YUV");
				break;
			}
		}
		
		return jsonArray;
	}
}
