// Stand-in for RongIM's DiscussionNotificationMessage (1 members added, 2 quit, 3 renamed, 4 removed).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Type and extension are fixed at construction, whereas RongIM's class also lets them be set.
 */
public class DiscussionNotificationMessage extends MessageContent {
    private final int type;
    private final String extension;

    public DiscussionNotificationMessage(int type, String extension) {
        this.type = type;
        this.extension = extension;
    }

    public int getType() {
        return type;
    }

    public String getExtension() {
        return extension;
    }
}
