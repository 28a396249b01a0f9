/*
 * Typed access to the private SharedPreferences file ExperiencePrefs, which holds a boolean
 * isExperience and a long startTime. A missing isExperience reads as false and a missing startTime
 * as 0, so a fresh install looks like no experience session, started at time zero. Writes go
 * through edit(), and the editor's chained setters are saved once the editor is applied.
 */
package com.rallato.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class ExperiencePrefs_ extends SharedPreferencesHelper {
  
  private Context context_;
  
  public ExperiencePrefs_(Context context) {
    super(context.getSharedPreferences("ExperiencePrefs", Context.MODE_PRIVATE));
    context_ = context;
  }
  
  public ExperiencePrefsEditor_ edit() {
    return new ExperiencePrefsEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField isExperience() {
    return booleanField("isExperience", false);
  }
  
  /**
   * A stored 0 cannot be told apart from a value that was never written.
   */
  public LongPrefField startTime() {
    return longField("startTime", 0L);
  }
  
  public static final class ExperiencePrefsEditor_ extends EditorHelper<ExperiencePrefsEditor_> {
    
    ExperiencePrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<ExperiencePrefsEditor_> isExperience() {
      return booleanField("isExperience");
    }
    
    public LongPrefEditorField<ExperiencePrefsEditor_> startTime() {
      return longField("startTime");
    }
  }
}
