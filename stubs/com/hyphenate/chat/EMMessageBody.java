package com.hyphenate.chat;

/** Stand-in for the IM SDK (see EMClient): a message body. */
public abstract class EMMessageBody {
}
