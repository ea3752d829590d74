package com.cyvolio.shortvideo.helper;

import android.Manifest;

public interface Permissions {

	/**
	 * Interface fields are implicitly public static final, but the array elements stay mutable.
	 */
	String[] requiredPermissions = new String[] {
	        Manifest.permission.WRITE_EXTERNAL_STORAGE,
	        Manifest.permission.READ_PHONE_STATE
	};
}
