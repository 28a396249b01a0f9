/*
 * Typed access to the private SharedPreferences file LoginPrefs. It covers account credentials,
 * the current company, the remember-password and auto-login switches, the experience account's
 * credentials, the JPushAlias value and a sameAsLast flag. When a key is missing, strings read as
 * the empty string, booleans as false and currentCompanyCount as 0. Each reader returns a field
 * wrapper bound to one key. The nested editor exposes setters for the same thirteen keys, and
 * writes take effect only when the editor is applied.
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

public final class LoginPrefs_ extends SharedPreferencesHelper {
  
  private Context context_;
  
  public LoginPrefs_(Context context) {
    super(context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE));
    context_ = context;
  }
  
  /**
   * Returns a new editor on each call; changes made through one editor are not visible to reads
   * until it is applied.
   */
  public LoginPrefsEditor_ edit() {
    return new LoginPrefsEditor_(getSharedPreferences());
  }
  
  /**
   * Key names are case-sensitive, so JPushAlias with its leading capital is a different key from
   * any jPushAlias.
   */
  public StringPrefField JPushAlias() {
    return stringField("JPushAlias", "");
  }
  
  /**
   * A count of 0 is both the default and a possible real value, so reading 0 does not show whether
   * the key was ever written.
   */
  public IntPrefField currentCompanyCount() {
    return intField("currentCompanyCount", 0);
  }
  
  public StringPrefField currentCompanyId() {
    return stringField("currentCompanyId", "");
  }
  
  public StringPrefField currentCompanyName() {
    return stringField("currentCompanyName", "");
  }
  
  public StringPrefField currentNameSpace() {
    return stringField("currentNameSpace", "");
  }
  
  public StringPrefField expPassword() {
    return stringField("expPassword", "");
  }
  
  public StringPrefField expUserName() {
    return stringField("expUserName", "");
  }
  
  public BooleanPrefField isAutoLogin() {
    return booleanField("isAutoLogin", false);
  }
  
  /**
   * The key keeps the spelling isRemenberPwd. Renaming it here without also renaming it in the
   * editor and the declaration would leave values already saved under the old key unread.
   */
  public BooleanPrefField isRemenberPwd() {
    return booleanField("isRemenberPwd", false);
  }
  
  public StringPrefField password() {
    return stringField("password", "");
  }
  
  public BooleanPrefField sameAsLast() {
    return booleanField("sameAsLast", false);
  }
  
  public StringPrefField uid() {
    return stringField("uid", "");
  }
  
  public StringPrefField userName() {
    return stringField("userName", "");
  }
  
  /**
   * Each setter returns an editor field bound to this editor, so calls chain. For example,
   * edit().uid().put(x).userName().put(y).apply() writes both keys in one commit.
   */
  public static final class LoginPrefsEditor_ extends EditorHelper<LoginPrefsEditor_> {
    
    LoginPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> JPushAlias() {
      return stringField("JPushAlias");
    }
    
    public IntPrefEditorField<LoginPrefsEditor_> currentCompanyCount() {
      return intField("currentCompanyCount");
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> currentCompanyId() {
      return stringField("currentCompanyId");
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> currentCompanyName() {
      return stringField("currentCompanyName");
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> currentNameSpace() {
      return stringField("currentNameSpace");
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> expPassword() {
      return stringField("expPassword");
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> expUserName() {
      return stringField("expUserName");
    }
    
    public BooleanPrefEditorField<LoginPrefsEditor_> isAutoLogin() {
      return booleanField("isAutoLogin");
    }
    
    public BooleanPrefEditorField<LoginPrefsEditor_> isRemenberPwd() {
      return booleanField("isRemenberPwd");
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> password() {
      return stringField("password");
    }
    
    public BooleanPrefEditorField<LoginPrefsEditor_> sameAsLast() {
      return booleanField("sameAsLast");
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> uid() {
      return stringField("uid");
    }
    
    public StringPrefEditorField<LoginPrefsEditor_> userName() {
      return stringField("userName");
    }
  }
}
