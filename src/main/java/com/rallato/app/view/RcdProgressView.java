/*
 * Text view for RcdView's processing state; its one constructor takes XML attributes and sets
 * fixed text.
 */
package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A state of RcdView: 正在处理…
 */
public class RcdProgressView extends TextView {

    public RcdProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("正在处理…");
    }
}
