/*
 * Typed access to the private SharedPreferences file named BadgePrefs, which holds a single int
 * key, badgeNumber. Reads go through badgeNumber(), which returns a field wrapper that yields 0
 * when the key is missing. Writes start with edit(), chain the editor's badgeNumber() setter, and
 * take effect once the editor is applied.
 */
package com.rallato.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class BadgePrefs_ extends SharedPreferencesHelper {
  
  private Context context_;
  
  public BadgePrefs_(Context context) {
    super(context.getSharedPreferences("BadgePrefs", Context.MODE_PRIVATE));
    context_ = context;
  }
  
  /**
   * Each call returns a new editor over the same preferences, so separate edit() calls do not
   * share pending changes.
   */
  public BadgePrefsEditor_ edit() {
    return new BadgePrefsEditor_(getSharedPreferences());
  }
  
  public IntPrefField badgeNumber() {
    return intField("badgeNumber", 0);
  }
  
  public static final class BadgePrefsEditor_ extends EditorHelper<BadgePrefsEditor_> {
    
    BadgePrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public IntPrefEditorField<BadgePrefsEditor_> badgeNumber() {
      return intField("badgeNumber");
    }
  }
}
