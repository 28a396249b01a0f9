/*
 * Reads and writes the LaunchPrefs preferences file through typed fields. Each getter pairs a key
 * with its default value, and edit() returns an editor whose fields write under the same keys. The
 * key strings here are what is stored on disk, so renaming one loses any value already saved under
 * the old key.
 */
package com.rallato.app.frame;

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

/**
 * Typed access to the "LaunchPrefs" file. The defaults below must match the annotations on
 * LaunchPrefs.
 */
public final class LaunchPrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public LaunchPrefs_(Context context) {
        // MODE_PRIVATE limits the file to this app. Every instance, whatever Context it is built
        // from, opens the same file by name.
        super(context.getSharedPreferences("LaunchPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public LaunchPrefsEditor_ edit() {
        // Each call wraps the same SharedPreferences in a new editor, and several field writes can
        // be chained on it.
        return new LaunchPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField indexVersion() {
        // An unset key reads as an empty string, the same default that resVersion uses.
        return stringField("indexVersion", "");
    }

    public BooleanPrefField isNewVersion() {
        return booleanField("isNewVersion", false);
    }

    public BooleanPrefField launchFromLogo() {
        return booleanField("launchFromLogo", false);
    }

    public StringPrefField resVersion() {
        return stringField("resVersion", "");
    }

    public BooleanPrefField showGuide() {
        return booleanField("showGuide", false);
    }

    public BooleanPrefField updateFlag() {
        return booleanField("updateFlag", false);
    }

    public IntPrefField versionCode() {
        // A read made before any write returns 0.
        return intField("versionCode", 0);
    }

    /**
     * Editor fields carry no defaults, only keys, and those keys must match the strings used by
     * the getters above.
     */
    public final static class LaunchPrefsEditor_
        extends EditorHelper<LaunchPrefsEditor_>
    {


        LaunchPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<LaunchPrefsEditor_> indexVersion() {
            return stringField("indexVersion");
        }

        public BooleanPrefEditorField<LaunchPrefsEditor_> isNewVersion() {
            return booleanField("isNewVersion");
        }

        public BooleanPrefEditorField<LaunchPrefsEditor_> launchFromLogo() {
            return booleanField("launchFromLogo");
        }

        public StringPrefEditorField<LaunchPrefsEditor_> resVersion() {
            return stringField("resVersion");
        }

        public BooleanPrefEditorField<LaunchPrefsEditor_> showGuide() {
            return booleanField("showGuide");
        }

        public BooleanPrefEditorField<LaunchPrefsEditor_> updateFlag() {
            return booleanField("updateFlag");
        }

        public IntPrefEditorField<LaunchPrefsEditor_> versionCode() {
            return intField("versionCode");
        }

    }

}
