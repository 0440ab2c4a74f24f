/*
 * Wraps Android runtime-permission requests and location-settings checks for an activity. Each
 * group helper pairs a permission list with matching request codes from the ID constants and
 * passes both to requestPermissions, which asks only for the permissions still missing. The
 * activity gets the outcome under the request code of the first missing permission.
 * isLocationEnable reads the system location mode and openGPS opens the location settings screen.
 */
package com.pridadex.dashcam.Manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

public class PermissionManager {
	/**
	 * Request codes that come back to the activity's permission result callback; each request
	 * batch carries only one of them.
	 */
	public static final int ID_ACCESS_COARSE_LOCATION = 100;
	public static final int ID_ACCESS_FINE_LOCATION = 101;
	public static final int ID_WRITE_EXTERNAL_STORAGE = 102;
	public static final int ID_READ_EXTERNAL_STORAGE = 103;
	public static final int ID_CHANGE_WIFI_STATE = 104;
	public static final int ID_ACCESS_WIFI_STATE = 105;
	public static final int ID_ACCESS_NETWORK_STATE = 106;
	public static final int ID_CHANGE_NETWORK_STATE = 107;
	public static final int ID_RECORD_AUDIO = 108;
	public static final int ID_ACCESS_BACKGROUND_LOCATION = 109;

	// 一次申请尚未授予的权限
	public static void requestPermissions(Activity activity, String[] permissions, int[] reqCode){
		// reqCode must have at least as many entries as permissions; the request takes the code of
		// the first missing permission.
		int len = permissions.length;
		ArrayList<String> missing = new ArrayList<>();
		// For example, with only coarse location granted, requestLocationPermission finds fine
		// location missing first, sends it with code 101 and holds back background location. Once
		// both are granted, a later call sends background location alone with 109.
		int code = 0;
		for(int i=0; i<len; i++){
			// Below API 23 nothing is checked or requested, because permissions there are granted
			// at install; an empty permissions array likewise sends no request.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int permissionState = activity.checkSelfPermission(permissions[i]);
				if (permissionState != PackageManager.PERMISSION_GRANTED) {
					// All missing permissions go out in one call, since Android drops a request
					// made while another is pending. Background location is left to a later call
					// while other permissions are missing: Android 11+ ignores a request that
					// mixes it with foreground location.
					if (missing.isEmpty()) {
						code = reqCode[i];
					} else if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permissions[i])) {
						continue;
					}
					missing.add(permissions[i]);
				} else {
					Log.e("mylog", "======have permission:"+permissions[i]);
				}
			}
		}
		if (!missing.isEmpty()) {
			activity.requestPermissions(missing.toArray(new String[0]), code);
		}
	}

	public static boolean isLocationEnable(Context context) {
		// A setting that cannot be read counts as off, and any mode other than off, such as
		// battery saving, counts as enabled.
		int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
		return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	}

	public static final void openGPS(Context context)
	{
		// Returns no result, so a caller has to check isLocationEnable again after the user comes
		// back from the settings screen.
		Intent GPSIntent = new Intent();
		GPSIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(GPSIntent);
	}

	public static void requestWriteReadPermission(Activity activity) {
		// Each helper's code array lines up index for index with its permission array, as
		// requestPermissions requires.
		PermissionManager.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[]{ID_WRITE_EXTERNAL_STORAGE, ID_READ_EXTERNAL_STORAGE});
	}

	public static void requestLocationPermission(Activity activity) {
		PermissionManager.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
				new int[]{ID_ACCESS_COARSE_LOCATION, ID_ACCESS_FINE_LOCATION, ID_ACCESS_BACKGROUND_LOCATION});
	}

	public static void requestWIFIPermission(Activity activity) {
		PermissionManager.requestPermissions(activity,
				new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE},
				new int[]{ID_CHANGE_WIFI_STATE, ID_ACCESS_WIFI_STATE, ID_ACCESS_NETWORK_STATE, ID_CHANGE_NETWORK_STATE});
	}

	public static void requestAudioRecordPermission(Activity activity){
		PermissionManager.requestPermissions(activity,
				new String[]{Manifest.permission.RECORD_AUDIO},
				new int[]{ID_RECORD_AUDIO});
	}
}
