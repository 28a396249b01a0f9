/*
 * Reads and writes six long values in the private preferences file "TabIndicatorPrefs", keyed by
 * client or server and by Find, Home or Me. Reads go through the outer class's LongPrefField
 * accessors, and each returns -1 when its key has never been stored. Writes go through the editor
 * from edit(), which exposes the same six keys and chains its setters on one SharedPreferences
 * editor. Reader and editor share only the underlying file, so a value written through the editor
 * reaches readers once the editor's apply() runs.
 */
package com.rallato.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class TabIndicatorPrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public TabIndicatorPrefs_(Context context) {
        // MODE_PRIVATE keeps the file to this app, and every instance opens the same named file,
        // so separate instances see the same values.
        super(context.getSharedPreferences("TabIndicatorPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    /**
     * Each call builds a fresh editor, and nothing it sets is stored until apply() is called on
     * that editor.
     */
    public TabIndicatorPrefsEditor_ edit() {
        return new TabIndicatorPrefsEditor_(getSharedPreferences());
    }

    public LongPrefField timeClientFind() {
        // -1 is returned only when the key is absent, so a stored 0 can still be told apart from a
        // missing time.
        return longField("timeClientFind", -1L);
    }

    public LongPrefField timeClientHome() {
        return longField("timeClientHome", -1L);
    }

    public LongPrefField timeClientMe() {
        return longField("timeClientMe", -1L);
    }

    public LongPrefField timeServerFind() {
        return longField("timeServerFind", -1L);
    }

    public LongPrefField timeServerHome() {
        return longField("timeServerHome", -1L);
    }

    public LongPrefField timeServerMe() {
        return longField("timeServerMe", -1L);
    }

    public final static class TabIndicatorPrefsEditor_
        extends EditorHelper<TabIndicatorPrefsEditor_>
    {


        /**
         * Package-private, so callers get an editor only through edit() on a reader.
         */
        TabIndicatorPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor keys must match the reader keys character for character, or a value is written
         * under a key that no reader looks up.
         */
        public LongPrefEditorField<TabIndicatorPrefsEditor_> timeClientFind() {
            return longField("timeClientFind");
        }

        public LongPrefEditorField<TabIndicatorPrefsEditor_> timeClientHome() {
            return longField("timeClientHome");
        }

        public LongPrefEditorField<TabIndicatorPrefsEditor_> timeClientMe() {
            return longField("timeClientMe");
        }

        public LongPrefEditorField<TabIndicatorPrefsEditor_> timeServerFind() {
            return longField("timeServerFind");
        }

        public LongPrefEditorField<TabIndicatorPrefsEditor_> timeServerHome() {
            return longField("timeServerHome");
        }

        public LongPrefEditorField<TabIndicatorPrefsEditor_> timeServerMe() {
            return longField("timeServerMe");
        }

    }

}
