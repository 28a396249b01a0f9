// Stand-in for JMessage's ConversationType.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
