/*
 * Typed access to the private SharedPreferences file LocationPrefs, which holds a latitude and a
 * longitude as strings and an update time as a long. Coordinates are kept as text, so callers must
 * parse them. A missing coordinate reads as the four-letter string null rather than a null
 * reference, and a missing updateTime reads as -1. Writes start from edit() and chain setters that
 * are saved when the editor is applied.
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

public final class LocationPrefs_ extends SharedPreferencesHelper {
  
  private Context context_;
  
  public LocationPrefs_(Context context) {
    super(context.getSharedPreferences("LocationPrefs", Context.MODE_PRIVATE));
    context_ = context;
  }
  
  public LocationPrefsEditor_ edit() {
    return new LocationPrefsEditor_(getSharedPreferences());
  }
  
  /**
   * To test for absence, compare against the string null; a null-reference check never matches
   * this default.
   */
  public StringPrefField latitude() {
    return stringField("latitude", "null");
  }
  
  public StringPrefField longitude() {
    return stringField("longitude", "null");
  }
  
  public LongPrefField updateTime() {
    return longField("updateTime", -1L);
  }
  
  public static final class LocationPrefsEditor_ extends EditorHelper<LocationPrefsEditor_> {
    
    LocationPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<LocationPrefsEditor_> latitude() {
      return stringField("latitude");
    }
    
    public StringPrefEditorField<LocationPrefsEditor_> longitude() {
      return stringField("longitude");
    }
    
    public LongPrefEditorField<LocationPrefsEditor_> updateTime() {
      return longField("updateTime");
    }
  }
}
