// Stand-in for RongIM's LocationMessage (only its type is looked at).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
}
