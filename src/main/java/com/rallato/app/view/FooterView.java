package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rallato.app.R;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentApp102;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;

/**
 * The chat footer in list mode: shows an app account's operations; it is hidden while there are
 * none, and its list-to-text button hands over to the screen's text input.
 */
@EViewGroup(R.layout.footer_view)
public class FooterView extends LinearLayout {

    FooterListView viewFooterList;

    public FooterView(Context context) {
        super(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOperations(List<ObjectContentApp102.Operation> operations) {
        viewFooterList.setOperations(operations);
        setVisibility(operations.isEmpty() ? GONE : VISIBLE);
    }

    public void setOnListToTextListener(OnClickListener listener) {
        viewFooterList.ibListToText.setOnClickListener(listener);
    }
}
