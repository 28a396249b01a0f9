/*
 * Logs fixed debug messages under one tag when before, after or im is called; im also logs the
 * string form of the response it receives.
 */
package com.rallato.app.test;

import android.util.Log;

import com.zaldara.epic.yixin.data.dto.response.Response;

public class InterceptResponseClass {
    public static final String TAG = "InterceptClass";
    public void before(){
        Log.d(TAG,"before()");
    }
    public void after(){
        Log.d(TAG,"after()");
    }
    public void im(Response response){
        Log.d(TAG,"im()");
        Log.d(TAG,"im() response:"+response);
    }
}
