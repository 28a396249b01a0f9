/*
 * Declares six long timestamps, a server value and a client value for each of Home, Find and Me,
 * all defaulting to -1, so an unset value differs from 0.
 */
package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 各个Tab在服务端和客户端的更新时间
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface TabIndicatorPrefs {

    @DefaultLong(-1)
    long timeServerHome();

    @DefaultLong(-1)
    long timeClientHome();

    @DefaultLong(-1)
    long timeServerFind();

    @DefaultLong(-1)
    long timeClientFind();

    @DefaultLong(-1)
    long timeServerMe();

    @DefaultLong(-1)
    long timeClientMe();
}
