package io.jchat.android.entity;

/**
 * 会话事件类型
 */
public enum EventType {
    createConversation,
    deleteConversation
}
