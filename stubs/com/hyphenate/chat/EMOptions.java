package com.hyphenate.chat;

/** Stand-in for the IM SDK (see EMClient): its options. */
public class EMOptions {

    private boolean acceptInvitationAlways = true;

    /**
     * Stored only; the SDK auto-accepts invitations when true.
     */
    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }
}
