/*
 * Wraps ContactSelectAdapter behind a static factory: getInstance_ builds a new object on every
 * call and keeps its Context, and rebind replaces that Context and reruns the empty init_ hook.
 */
package com.rallato.app.adapter;

import android.content.Context;

public final class ContactSelectAdapter_
    extends ContactSelectAdapter
{

    private Context context_;

    private ContactSelectAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static ContactSelectAdapter_ getInstance_(Context context) {
        return new ContactSelectAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
