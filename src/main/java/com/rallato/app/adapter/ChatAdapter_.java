/*
 * Extends ChatAdapter by storing the given Context and running an empty init_ hook when
 * getInstance_ creates an instance and again on each rebind.
 */
package com.rallato.app.adapter;

import android.content.Context;

public final class ChatAdapter_
    extends ChatAdapter
{

    private Context context_;

    private ChatAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static ChatAdapter_ getInstance_(Context context) {
        return new ChatAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
