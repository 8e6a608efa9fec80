/*
 * An eagerly built singleton that turns invite calls into protobuf requests. It frames each
 * request as a Packet with result 0 and hands the bytes to MessageManager. It keeps no state of
 * its own; whether the link is up is asked of MessageManager.
 */
package com.pellalio.vcs;

import com.pellalio.vcs.util.MessageManager;

/**
 * The call signalling with the VCS registration server: invites and their answers go out as
 * packets through MessageManager's connection.
 */
public class VcsServer {

    private static final VcsServer instance = new VcsServer();

    public static VcsServer getInstance() {
        return instance;
    }

    /** Invites accountId into the room. */
    public void inviteAcc(String roomNo, String accountId) {
        Register.RegInviteRequest request = Register.RegInviteRequest.newBuilder()
                .setRoomNo(roomNo).setAccountId(accountId).build();
        // Fire and forget: the method returns as soon as the bytes are handed over, and nothing is
        // awaited.
        MessageManager.getInstance().publishMessage(new Packet(Models.Command.CMD_REG_Invite, request.toByteArray()).toBytesArray());
    }

    /** Answers accountId's invite into the room, or cancels one's own. */
    public void inviteConfirm(String accountId, String roomNo, Models.InviteResponse response) {
        Register.RegInviteConfirm request = Register.RegInviteConfirm.newBuilder()
                .setAccountId(accountId).setRoomNo(roomNo).setResponse(response).build();
        MessageManager.getInstance().publishMessage(new Packet(Models.Command.CMD_REG_Invite_Confirm, request.toByteArray()).toBytesArray());
    }

    public boolean isConnectMeetingServer() {
        return MessageManager.getInstance().isConnect();
    }
}
