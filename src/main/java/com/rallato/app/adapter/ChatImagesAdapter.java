/*
 * Filters a chat's messages down to images and shows each one in a reusable ChatItemImgsView_ row.
 */
package com.rallato.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallato.app.db.Message;
import com.rallato.app.view.ChatItem;
import com.rallato.app.view.ChatItemImgsView_;
import com.zaldara.epic.yixin.data.dto.model.Msg;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * The image messages of a chat, one zoomable picture each.
 */
@EBean
public class ChatImagesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Final and filled only by changeData.
     */
    private final List<Message> images = new ArrayList<Message>();

    public ChatImagesAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the image messages of the list. */
    public void changeData(List<Message> messages) {
        // Clearing first makes each call replace the set; the adapter keeps its own list, so the
        // caller's list is not held.
        images.clear();
        for (Message message : messages) {
            if (message.getMsgType() == Msg.MSG_TYPE_IMAGE) {
                images.add(message);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Message getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return images.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItem item = (ChatItem) convertView;
        if (item == null) {
            // There is only one row type, so any handed-back view can be reused as is, and show
            // rebinds it each time.
            item = ChatItemImgsView_.build(context);
        }
        item.show(images.get(position));
        return item;
    }
}
