package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM library's message content base (not the real library).
 */
public abstract class MessageContent {
}
