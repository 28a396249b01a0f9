/*
 * Horizontal menu of an app account's operations in the chat footer. setOperations stores the list
 * and shows the names in the same order. The tap listener set in afterViews looks up the tapped
 * position in that stored list. An operation with sub-operations hands the whole sub-list to the
 * host; any other operation is carried out. The host is reached through the Context, and only when
 * it implements OnOperationClickListener.
 */
package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.app.R;
import com.rallato.app.listener.OnOperationClickListener;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentApp102;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

/**
 * The footer's operation list (an app account's menu) with the button that changes to text input.
 * A tap on an operation goes to the screen when it is an OnOperationClickListener: an operation
 * with operations under it shows those, another one is carried out.
 */
@EViewGroup(R.layout.footer_list)
public class FooterListView extends LinearLayout {

    HorizontalListView listOperations;
    ImageButton ibListToText;

    private List<ObjectContentApp102.Operation> operations = new ArrayList<ObjectContentApp102.Operation>();

    public FooterListView(Context context) {
        super(context);
    }

    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        listOperations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In any other context taps are ignored.
                if (getContext() instanceof OnOperationClickListener) {
                    ObjectContentApp102.Operation operation = operations.get(position);
                    // A null or empty sub-list counts as a leaf, so the operation itself is
                    // reported.
                    if (operation.operations != null && operation.operations.size() > 0) {
                        ((OnOperationClickListener) getContext()).onOperationsClick(operation.operations);
                    } else {
                        ((OnOperationClickListener) getContext()).onOperationClick(operation);
                    }
                }
            }
        });
    }

    void setOperations(List<ObjectContentApp102.Operation> operations) {
        // Kept so that list position n maps to operations.get(n); the list must not be null, since
        // it is iterated next.
        this.operations = operations;
        List<String> names = new ArrayList<String>();
        for (ObjectContentApp102.Operation operation : operations) {
            names.add(operation.name);
        }
        // A new adapter on each call replaces the previous items.
        listOperations.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
