/*
 * Checks MessageManager against TestHost's packet server: the protobuf requests it sends, how
 * pushed packets are dispatched to the registered callbacks, and a failed connect to an absent
 * broker. The manager is the process singleton, so @After closes it, and a fresh random token
 * keeps one test's packets apart from another's connection. Each test connects with
 * TestHost.connect(token) before registering callbacks or sending, and sendMessage also needs
 * TestHost.login for its source id.
 */
package com.pellalio.vcs.util;

import static cn.gov.vallenor.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.gov.vallenor.app.TestHost;

import com.google.protobuf.MessageLite;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.impl.MqttConnectActionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    private final MessageManager manager = MessageManager.getInstance();
    private final String token = UUID.randomUUID().toString();
    /**
     * Collects whatever any callback delivers, in arrival order; the callbacks deliver different
     * types, hence Object.
     */
    private final List<Object> arrived = new ArrayList<>();

    @After
    public void close() {
        manager.close();
    }

    private Packet packet(Models.Command command, MessageLite message) {
        return new Packet(command, message.toByteArray());
    }

    private Packet chatNotify(String text) {
        Models.ImBody body = Models.ImBody.newBuilder().setSrcId("u2").setMessage(text).build();
        return packet(Models.Command.CMD_REG_Chat_Notify, Register.RegChatNotify.newBuilder().setImBody(body).build());
    }

    @Test
    public void connectsSendsAndReceives() throws Exception {
        try (TestHost.Server server = new TestHost.Server()) {
            TestHost.connect(token);
            TestHost.login("u1", "Ann");
            // The request carries the connect token and the logged-in account as source.
            manager.sendMessage("u2", "hi");
            Packet packet = server.next();
            assertEquals(Models.Command.CMD_REG_Chat, packet.getCommand());
            Register.RegChatRequest request = Register.RegChatRequest.parseFrom(packet.getData());
            assertEquals(token, request.getToken());
            assertEquals("u1", request.getImBody().getSrcId());
            assertEquals(Models.ImDstType.IDT_Account, request.getImBody().getDstType());
            assertEquals("u2", request.getImBody().getDstId());
            assertEquals(Models.MessageType.MT_Text, request.getImBody().getType());
            assertEquals("hi", request.getImBody().getMessage());

            // Added after the send, so only the incoming notify reaches it.
            manager.addMessageCallback(arrived::add);
            server.send(token, chatNotify("yo"));
            waitFor(() -> !arrived.isEmpty());
            assertEquals("yo", ((Models.ImBody) arrived.get(0)).getMessage());

            // A group image is still a chat request, told apart only by destination type and
            // message type.
            manager.sendGroupImage("g1", "https://chat.example:9000/a.png");
            Models.ImBody image = Register.RegChatRequest.parseFrom(server.next().getData()).getImBody();
            assertEquals(Models.ImDstType.IDT_Group, image.getDstType());
            assertEquals(Models.MessageType.MT_Picture, image.getType());
        }
    }

    @Test
    public void dispatchesEachPacketToItsCallbacksAndDropsOthers() throws Exception {
        try (TestHost.Server server = new TestHost.Server()) {
            TestHost.connect(token);
            List<Models.Command> invites = new ArrayList<>();
            // The invite callback receives every packet that parses, not only invites, so it
            // records all three real packets here.
            manager.setInviteCallback(packet -> invites.add(packet.getCommand()));
            manager.setGlobalMessageCallback(arrived::add);
            manager.addMessageCallback(arrived::add);
            manager.addMessageCallback(arrived::add);
            manager.setMsgResCallback(arrived::add);
            manager.setMsgRevokeCallback(arrived::add);

            // Bytes that are no packet must be dropped without stopping the packets behind them.
            server.send(token, "no packet".getBytes());
            server.send(token, chatNotify("yo"));
            server.send(token, packet(Models.Command.CMD_REG_Chat_Rsp, Register.RegChatResponse.getDefaultInstance()));
            server.send(token, packet(Models.Command.CMD_Reg_Chat_Revoke_Notify, Register.RegChatRevokeNotify.getDefaultInstance()));
            waitFor(() -> invites.size() == 3);
            assertEquals(List.of(Models.Command.CMD_REG_Chat_Notify, Models.Command.CMD_REG_Chat_Rsp,
                    Models.Command.CMD_Reg_Chat_Revoke_Notify), invites);
            // Five deliveries: the notify reaches the global callback and both message callbacks
            // (the same method reference added twice counts twice), then the response and the
            // revoke, at indices 3 and 4.
            assertEquals(5, arrived.size());
            assertTrue(arrived.get(3) instanceof Register.RegChatResponse);
            assertTrue(arrived.get(4) instanceof Register.RegChatRevokeNotify);

            manager.close();
            server.send(token, chatNotify("late"));
            // Leaves time for the late packet to be delivered if it still could be, so the
            // unchanged counts show that close stopped dispatch.
            Thread.sleep(500);
            waitFor(() -> true);
            assertEquals(3, invites.size());
            assertEquals(5, arrived.size());
        }
    }

    @Test
    public void aBrokerThatIsNotThereFails() {
        TestHost.bindMqttService();
        // One-element array so the anonymous callback can record the message for the waitFor
        // below.
        String[] failure = {null};
        manager.initMqtt(TestHost.BROKER, 1, token, "s1", new MqttConnectActionImpl() {
            @Override
            public void onSuccess() {
                throw new AssertionError("connected");
            }

            @Override
            public void onFailure(String msg) {
                failure[0] = msg;
            }
        });
        waitFor(() -> failure[0] != null);
    }
}
