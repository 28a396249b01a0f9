// Stand-in for RongIM's FileMessage (only its type is looked at).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
}
