/*
 * Groups Android manifest permission names into arrays by feature, so that all related permissions
 * can be requested or checked together as one set.
 */
package com.rallato.app.conf;

import android.Manifest;

public class PermissionGroup {
	public static final String[] CAMERA = {Manifest.permission.CAMERA};
	/**
	 * Both coarse and fine location are listed, so a request for this group asks for both.
	 */
	public static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
	public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
	public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
}
