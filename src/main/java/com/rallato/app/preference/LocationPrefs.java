/*
 * Declares latitude and longitude as strings whose default is the literal text null, not a Java
 * null, and updateTime with a default of -1.
 */
package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 更新位置的存储
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface LocationPrefs {
	
	@DefaultString("null")
	String latitude();
	
	@DefaultString("null")
	String longitude();
	
	@DefaultLong(-1)
	long updateTime();

}
