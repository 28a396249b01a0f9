package io.jchat.android.entity;

import cn.jpush.im.android.api.model.Conversation;

/**
 * 会话事件，通过EventBus传递
 */
public class Event {
    private EventType type;
    private Conversation conversation;

    public EventType getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public static class Builder {
        private final Event event = new Event();

        public Builder setType(EventType type) {
            event.type = type;
            return this;
        }

        public Builder setConversation(Conversation conversation) {
            event.conversation = conversation;
            return this;
        }

        public Event build() {
            return event;
        }
    }
}
