package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;

/**
 * The recording state of RcdView: the voice level and the hint to slide up to cancel.
 */
@EViewGroup(R.layout.view_rcd_voice)
public class RcdVoiceView extends LinearLayout {

    ImageView ivAmp;
    TextView tvRcd;

    public RcdVoiceView(Context context) {
        super(context);
    }

    public RcdVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void afterInject() {
        setGravity(Gravity.CENTER);
    }

    /** Level 0 - 10000 dims the level mark from faint to full. */
    void setAmplitude(int amplitude) {
        ivAmp.setImageAlpha(55 + Math.min(10000, Math.max(0, amplitude)) * 200 / 10000);
    }
}
