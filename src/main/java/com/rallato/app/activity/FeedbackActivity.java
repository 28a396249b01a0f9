/*
 * Collects feedback text and posts it to the server. The title bar's right button, labelled
 * submit, checks that the text is non-empty, stores it in postInfo and calls saveSuggestion. That
 * sends the text with the cached token and uid. The reply handler closes the progress dialog and,
 * when Response yields a map, thanks the user and finishes.
 */
package com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.rallato.app.R;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    @Extra
    String title;

    @ViewById
    EditText edtFeedback;

    private PostInfo postInfo;

    @AfterViews
    void afterViews() {
        postInfo = new PostInfo();

        // Uses the title extra when it is non-empty, otherwise the default feedback title.
        initTitle(isNotNil(title) ? title : "意见反馈");
        txtMore.setVisibility(View.VISIBLE);
        txtMore.setText("提交");
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightBtnClick();
            }
        });
    }

    private void onRightBtnClick() {
        String feedback = getText(edtFeedback);
        if (!isNotNil(feedback)) {
            showToast("请输入您的宝贵意见");
        } else {
            postInfo.feedback = feedback;
            saveSuggestion();
        }
    }

    private void saveSuggestion() {
        showProgressDialog("请稍侯", "反馈意见提交中…");

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();

                // A null result leaves the screen open with the text still in place, so the user
                // can submit again.
                HashMap result = Response.getInstance().getResponse(msg, this);
                if (result != null) {
                    afterSuccess();
                }
            }
        };

        // Token and Uid come from the cached base request; the reply arrives asynchronously on
        // handler.
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        Request.getInstance().saveSuggestion(
                postInfo.feedback, baseRequest.Token, baseRequest.Uid, handler);
    }

    private void afterSuccess() {
        showToast("意见提交成功，感谢您的反馈！");
        finish();
    }

    /**
     * Hides the keyboard for edtFeedback and plays the slide-out animation on every close.
     */
    @Override
    public void finish() {
        super.finish();
        showSoftInput(edtFeedback, false);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
