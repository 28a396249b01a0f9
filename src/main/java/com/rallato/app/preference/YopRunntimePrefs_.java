/*
 * Reads and writes eleven settings in the private preferences file "YopRunntimePrefs": eight
 * strings, one int and two booleans. Each reader accessor repeats the default declared on
 * YopRunntimePrefs and returns it only when the key is absent. Writes go through the editor from
 * edit(), whose accessors use the same key names and store nothing until apply() is called. Reader
 * and editor share only the file, so a key written under one type must be read under that type.
 */
package com.rallato.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class YopRunntimePrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public YopRunntimePrefs_(Context context) {
        // The file name matches the interface name, so every instance shares one set of stored
        // settings.
        super(context.getSharedPreferences("YopRunntimePrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public YopRunntimePrefsEditor_ edit() {
        return new YopRunntimePrefsEditor_(getSharedPreferences());
    }

    public StringPrefField chatTab() {
        // The default applies only when the key is absent; an empty string that was stored is
        // returned as is.
        return stringField("chatTab", "dynamic,remind,sys,chat");
    }

    public StringPrefField httpReqType() {
        // Values are stored as given; the interface comment limits them to "http" or "https".
        return stringField("httpReqType", "http");
    }

    public StringPrefField mainTab() {
        return stringField("mainTab", "home,chat,contact,find,me");
    }

    public StringPrefField offResImagePath() {
        // Unset paths read as the empty string, the same as a path stored as empty.
        return stringField("offResImagePath", "");
    }

    public StringPrefField offResWebPath() {
        return stringField("offResWebPath", "");
    }

    public IntPrefField pushChannel() {
        // 0 is both the default and a possible stored value, so an unset channel cannot be told
        // apart from channel 0.
        return intField("pushChannel", 0);
    }

    public StringPrefField pushEvnDomain() {
        return stringField("pushEvnDomain", "");
    }

    public BooleanPrefField qrLogin() {
        // Both flags read false until something stores true.
        return booleanField("qrLogin", false);
    }

    public BooleanPrefField signAfterLogin() {
        return booleanField("signAfterLogin", false);
    }

    public StringPrefField uploadLimit() {
        // A string default, so "-1" must be parsed by the caller before use as a number.
        return stringField("uploadLimit", "-1");
    }

    public StringPrefField uploadUrl() {
        return stringField("uploadUrl", "");
    }

    public final static class YopRunntimePrefsEditor_
        extends EditorHelper<YopRunntimePrefsEditor_>
    {


        YopRunntimePrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor key names match the reader's, so a write here is what chatTab() on a reader
         * returns.
         */
        public StringPrefEditorField<YopRunntimePrefsEditor_> chatTab() {
            return stringField("chatTab");
        }

        public StringPrefEditorField<YopRunntimePrefsEditor_> httpReqType() {
            return stringField("httpReqType");
        }

        public StringPrefEditorField<YopRunntimePrefsEditor_> mainTab() {
            return stringField("mainTab");
        }

        public StringPrefEditorField<YopRunntimePrefsEditor_> offResImagePath() {
            return stringField("offResImagePath");
        }

        public StringPrefEditorField<YopRunntimePrefsEditor_> offResWebPath() {
            return stringField("offResWebPath");
        }

        /**
         * The key must always be written through this int field; a value of another type stored
         * under "pushChannel" makes the reader's getInt throw ClassCastException.
         */
        public IntPrefEditorField<YopRunntimePrefsEditor_> pushChannel() {
            return intField("pushChannel");
        }

        public StringPrefEditorField<YopRunntimePrefsEditor_> pushEvnDomain() {
            return stringField("pushEvnDomain");
        }

        public BooleanPrefEditorField<YopRunntimePrefsEditor_> qrLogin() {
            return booleanField("qrLogin");
        }

        /**
         * Stored with putBoolean, matching the reader's booleanField for the same key.
         */
        public BooleanPrefEditorField<YopRunntimePrefsEditor_> signAfterLogin() {
            return booleanField("signAfterLogin");
        }

        public StringPrefEditorField<YopRunntimePrefsEditor_> uploadLimit() {
            return stringField("uploadLimit");
        }

        public StringPrefEditorField<YopRunntimePrefsEditor_> uploadUrl() {
            return stringField("uploadUrl");
        }

    }

}
