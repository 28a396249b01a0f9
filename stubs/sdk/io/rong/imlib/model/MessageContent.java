// Stand-in for RongIM's MessageContent.
package io.rong.imlib.model;

public abstract class MessageContent {
}
