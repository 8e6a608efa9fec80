package com.hyphenate.chat;

/** Stand-in for the IM SDK (see EMClient): a text body, shown as txt:"text". */
public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
