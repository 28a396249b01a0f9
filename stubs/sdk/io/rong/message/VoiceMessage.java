// Stand-in for RongIM's VoiceMessage (only its type is looked at).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
