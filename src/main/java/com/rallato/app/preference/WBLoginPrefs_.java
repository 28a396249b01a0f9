/*
 * Stores access_token, openid and expires_in in the private preferences file "WBLoginPrefs". Reads
 * go through typed accessors that return the empty string for both strings and 0 for expires_in
 * when a key is absent, so an unset login reads as two empty strings and a zero expiry. Writes go
 * through the editor from edit(), which uses the same three keys and takes effect once its apply()
 * is called.
 */
package com.rallato.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class WBLoginPrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public WBLoginPrefs_(Context context) {
        // The file name matches the interface name, so every instance reads and writes the same
        // stored login.
        super(context.getSharedPreferences("WBLoginPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public WBLoginPrefsEditor_ edit() {
        return new WBLoginPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField access_token() {
        return stringField("access_token", "");
    }

    public LongPrefField expires_in() {
        // 0 comes back when no expiry was stored, so a missing expiry and a stored 0 read the
        // same.
        return longField("expires_in", 0L);
    }

    public StringPrefField openid() {
        return stringField("openid", "");
    }

    public final static class WBLoginPrefsEditor_
        extends EditorHelper<WBLoginPrefsEditor_>
    {


        WBLoginPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Writes with putString under the key that access_token() on the reader reads.
         */
        public StringPrefEditorField<WBLoginPrefsEditor_> access_token() {
            return stringField("access_token");
        }

        public LongPrefEditorField<WBLoginPrefsEditor_> expires_in() {
            return longField("expires_in");
        }

        public StringPrefEditorField<WBLoginPrefsEditor_> openid() {
            return stringField("openid");
        }

    }

}
