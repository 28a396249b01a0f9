// Stand-in for RongIM's RealTimeLocationStartMessage (only its type is looked at).
package io.rong.imlib.location.message;

import io.rong.imlib.model.MessageContent;

public class RealTimeLocationStartMessage extends MessageContent {
}
