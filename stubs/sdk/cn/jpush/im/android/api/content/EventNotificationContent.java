// Stand-in for JMessage's EventNotificationContent: a group event (created, joined, left, renamed).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class EventNotificationContent extends MessageContent {
    private final String eventText;

    public EventNotificationContent(String eventText) {
        this.eventText = eventText;
    }

    public String getEventText() {
        return eventText;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.eventNotification;
    }
}
