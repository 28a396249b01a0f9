package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.rallato.app.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * The overlay while recording a voice: one of its four states shows at a time.
 */
@EViewGroup(R.layout.view_rcd)
public class RcdView extends FrameLayout {

    RcdVoiceView viewRcdVoice;
    RcdProgressView viewRcdProgress;
    RcdWarningView viewRcdWarning;
    RcdCancelView viewRcdCancel;

    public RcdView(Context context) {
        super(context);
    }

    public RcdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Recording, with the level of the voice (0 - 10000). */
    public void showVoice(int amplitude) {
        show(viewRcdVoice);
        viewRcdVoice.setAmplitude(amplitude);
    }

    public void showProgress() {
        show(viewRcdProgress);
    }

    /** The recording was too short. */
    public void showWarning() {
        show(viewRcdWarning);
    }

    /** Letting go now cancels the recording. */
    public void showCancel() {
        show(viewRcdCancel);
    }

    private void show(View state) {
        viewRcdVoice.setVisibility(state == viewRcdVoice ? VISIBLE : GONE);
        viewRcdProgress.setVisibility(state == viewRcdProgress ? VISIBLE : GONE);
        viewRcdWarning.setVisibility(state == viewRcdWarning ? VISIBLE : GONE);
        viewRcdCancel.setVisibility(state == viewRcdCancel ? VISIBLE : GONE);
    }
}
