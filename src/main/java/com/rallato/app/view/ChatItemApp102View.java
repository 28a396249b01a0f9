/*
 * Row for type-102 app messages. bind parses the object content into a head (title and status),
 * body lines of the form key：value, and a grid of operation names. The click listener set in
 * afterViews indexes the operations field by grid position, so bind keeps that field as the same
 * list whose names it shows. A tap reaches the host through the Context, and only when the Context
 * implements OnOperationClickListener.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.db.DBMessage;
import com.rallato.app.db.Message;
import com.rallato.app.listener.OnOperationClickListener;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentApp102;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

/**
 * An app message of type 102: a head (title and status), body lines and operation buttons. A tap
 * on an operation goes to the screen, when it is an OnOperationClickListener.
 */
@EViewGroup(R.layout.list_item_chat_app_102)
public class ChatItemApp102View extends ChatItem {

    TextView tvStatus;
    WrapContentHeightGridView gridOperation;
    WrapContentHeightListView listBody;
    LinearLayout layoutHead;

    private List<ObjectContentApp102.Operation> operations = new ArrayList<ObjectContentApp102.Operation>();

    public ChatItemApp102View(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        gridOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In any other context the tap is ignored.
                if (getContext() instanceof OnOperationClickListener) {
                    ((OnOperationClickListener) getContext()).onOperationClick(operations.get(position));
                }
            }
        });
    }

    @Override
    protected void bind(Message message) {
        // The cast expects an ObjectContentApp102. A null result hides the head and gives both
        // lists empty adapters.
        ObjectContentApp102 oc = (ObjectContentApp102) DBMessage.retriveMsgFromMessage(message).getObjectContentAsObjectContent();
        List<String> lines = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        // Reset on every bind, so a message without operations keeps none from an earlier bind for
        // the grid to tap.
        operations = new ArrayList<ObjectContentApp102.Operation>();
        // The head shows only when there is content with a head; its title then replaces the
        // sender name that show set in tvName.
        layoutHead.setVisibility(oc == null || oc.head == null ? View.GONE : View.VISIBLE);
        if (oc != null) {
            if (oc.head != null) {
                tvName.setText(oc.head.title);
                tvStatus.setText(oc.head.status);
            }
            if (oc.body != null) {
                for (ObjectContentApp102.Body body : oc.body) {
                    // Example: key Amount and value 5 give the line Amount：5, with a full-width
                    // colon.
                    lines.add(body.key + "：" + body.value);
                }
            }
            if (oc.operations != null) {
                // The content's own list is kept, and names are added in its order, so grid
                // position n maps to operations.get(n).
                operations = oc.operations;
                for (ObjectContentApp102.Operation operation : operations) {
                    names.add(operation.name);
                }
            }
        }
        listBody.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, lines));
        gridOperation.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    /**
     * Overridden only to attach the click binding on iv_icon; the tap opens the sender's profile
     * as in ChatItem.
     */
    @Click(R.id.iv_icon)
    void onClickIcon(View view) {
        super.onClickIcon(view);
    }
}
