/*
 * AndroidAnnotations declaration of one int preference, badgeNumber, defaulting to 0; the
 * BadgePrefs_ class exposes the same key with the same default.
 */
package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 *
 * BadgePrefs
 *
 *<p> 存储桌面角标的消息数</p>
 *
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface BadgePrefs {

    @DefaultInt(0)
    int badgeNumber();
}
