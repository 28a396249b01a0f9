/*
 * Abstract callback that receives a result as a string key with an untyped value.
 */
package com.rallato.app.view;

public abstract class MsgResultCallback {
    abstract public void OnResult(String key, Object objValue);
}
