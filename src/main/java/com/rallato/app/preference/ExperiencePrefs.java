/*
 * Declares the experience flag, false by default, and a long start time, 0 by default;
 * ExperiencePrefs_ returns these defaults for missing keys.
 */
package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 存储体验前的到达时间，和是否体验
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface ExperiencePrefs {

    @DefaultBoolean(false)
    boolean isExperience();

    @DefaultLong(0)
    long startTime();

}
