/*
 * Text view for RcdView's cancel state; its one constructor takes XML attributes and sets fixed
 * hint text.
 */
package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A state of RcdView: 松开手指，取消发送
 */
public class RcdCancelView extends TextView {

    public RcdCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("松开手指，取消发送");
    }
}
