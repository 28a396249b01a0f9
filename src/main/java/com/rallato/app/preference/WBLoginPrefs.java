/*
 * Declares three login values, two strings and one long, kept in a preferences file named after
 * the interface.
 */
package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface WBLoginPrefs {
    String access_token();
    String openid();
    long expires_in();
}
