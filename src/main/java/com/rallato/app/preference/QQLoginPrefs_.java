/*
 * Typed access to the private SharedPreferences file QQLoginPrefs, which holds access_token,
 * expires_in and openid. Missing strings read as empty and a missing expires_in reads as 0. The
 * keys keep their underscore spellings, so readers and the editor must use exactly the same names.
 * Writes start from edit(), and the chained setters are stored once the editor is applied.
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

public final class QQLoginPrefs_ extends SharedPreferencesHelper {
  
  private Context context_;
  
  public QQLoginPrefs_(Context context) {
    super(context.getSharedPreferences("QQLoginPrefs", Context.MODE_PRIVATE));
    context_ = context;
  }
  
  public QQLoginPrefsEditor_ edit() {
    return new QQLoginPrefsEditor_(getSharedPreferences());
  }
  
  public StringPrefField access_token() {
    return stringField("access_token", "");
  }
  
  /**
   * Stored as a long with no conversion here, so whether it holds a duration or an absolute time
   * is decided by whoever writes it.
   */
  public LongPrefField expires_in() {
    return longField("expires_in", 0L);
  }
  
  public StringPrefField openid() {
    return stringField("openid", "");
  }
  
  public static final class QQLoginPrefsEditor_ extends EditorHelper<QQLoginPrefsEditor_> {
    
    QQLoginPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<QQLoginPrefsEditor_> access_token() {
      return stringField("access_token");
    }
    
    public LongPrefEditorField<QQLoginPrefsEditor_> expires_in() {
      return longField("expires_in");
    }
    
    public StringPrefEditorField<QQLoginPrefsEditor_> openid() {
      return stringField("openid");
    }
  }
}
