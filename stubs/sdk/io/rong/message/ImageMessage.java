// Stand-in for RongIM's ImageMessage (only its type is looked at).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
}
