/*
 * Text view for RcdView's too-short state; its one constructor takes XML attributes and sets fixed
 * text.
 */
package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A state of RcdView: 说话时间太短
 */
public class RcdWarningView extends TextView {

    public RcdWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("说话时间太短");
    }
}
