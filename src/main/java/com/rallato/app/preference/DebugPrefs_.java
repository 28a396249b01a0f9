/*
 * Typed access to the private SharedPreferences file DebugPrefs, which holds two host/port pairs:
 * ip with port, and currentIp with currentPort. All four are strings and a missing key reads as
 * the empty string, so a port is kept as text and the caller must parse it. Reads use the
 * StringPrefField accessors. Writes go through edit(), whose chained setters take effect only once
 * the editor is applied.
 */
package com.rallato.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class DebugPrefs_ extends SharedPreferencesHelper {
  
  private Context context_;
  
  public DebugPrefs_(Context context) {
    super(context.getSharedPreferences("DebugPrefs", Context.MODE_PRIVATE));
    context_ = context;
  }
  
  public DebugPrefsEditor_ edit() {
    return new DebugPrefsEditor_(getSharedPreferences());
  }
  
  public StringPrefField currentIp() {
    return stringField("currentIp", "");
  }
  
  public StringPrefField currentPort() {
    return stringField("currentPort", "");
  }
  
  public StringPrefField ip() {
    return stringField("ip", "");
  }
  
  public StringPrefField port() {
    return stringField("port", "");
  }
  
  /**
   * The key strings here must match the reader keys above exactly, or values written through the
   * editor will not be seen by the readers.
   */
  public static final class DebugPrefsEditor_ extends EditorHelper<DebugPrefsEditor_> {
    
    DebugPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<DebugPrefsEditor_> currentIp() {
      return stringField("currentIp");
    }
    
    public StringPrefEditorField<DebugPrefsEditor_> currentPort() {
      return stringField("currentPort");
    }
    
    public StringPrefEditorField<DebugPrefsEditor_> ip() {
      return stringField("ip");
    }
    
    public StringPrefEditorField<DebugPrefsEditor_> port() {
      return stringField("port");
    }
  }
}
