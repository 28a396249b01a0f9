/*
 * Typed access to the private SharedPreferences file CachePrefs, which holds five string keys:
 * uid, userName, token, isAdmin and isExternalContactManager. Each reader method returns a
 * StringPrefField for its key that falls back to the empty string when the key is missing, so
 * callers cannot tell an absent value from a stored empty one. Writes go through edit(), which
 * wraps a fresh editor. Setter calls chain because each editor field returns CachePrefsEditor_,
 * and nothing is saved until the editor is applied.
 */
package com.rallato.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class CachePrefs_ extends SharedPreferencesHelper {
  
  private Context context_;
  
  public CachePrefs_(Context context) {
    super(context.getSharedPreferences("CachePrefs", Context.MODE_PRIVATE));
    context_ = context;
  }
  
  public CachePrefsEditor_ edit() {
    return new CachePrefsEditor_(getSharedPreferences());
  }
  
  /**
   * isAdmin is stored as text, not as a boolean, so any check of this flag is a string comparison.
   */
  public StringPrefField isAdmin() {
    return stringField("isAdmin", "");
  }
  
  public StringPrefField isExternalContactManager() {
    return stringField("isExternalContactManager", "");
  }
  
  public StringPrefField token() {
    return stringField("token", "");
  }
  
  public StringPrefField uid() {
    return stringField("uid", "");
  }
  
  public StringPrefField userName() {
    return stringField("userName", "");
  }
  
  public static final class CachePrefsEditor_ extends EditorHelper<CachePrefsEditor_> {
    
    CachePrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<CachePrefsEditor_> isAdmin() {
      return stringField("isAdmin");
    }
    
    public StringPrefEditorField<CachePrefsEditor_> isExternalContactManager() {
      return stringField("isExternalContactManager");
    }
    
    public StringPrefEditorField<CachePrefsEditor_> token() {
      return stringField("token");
    }
    
    public StringPrefEditorField<CachePrefsEditor_> uid() {
      return stringField("uid");
    }
    
    public StringPrefEditorField<CachePrefsEditor_> userName() {
      return stringField("userName");
    }
  }
}
