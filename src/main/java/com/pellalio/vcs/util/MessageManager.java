/*
 * Keeps one Paho MQTT client that carries a chat and signalling protocol over a broker. initMqtt
 * builds the topics from the server id and token and connects with automatic reconnect. Each
 * connect or reconnect subscribes the invite receive topic, and the control topic if one is set.
 * Incoming payloads are parsed as Packet, routed by topic to the invite or control callback, and
 * then decoded by command for the chat, response and revoke listeners. Outgoing chat items are
 * protobuf ImBody values wrapped in a RegChatRequest and a Packet and published on the
 * registration send topic. Call init, then setCtrlInfo and setUserInfo, then initMqtt, and finish
 * with close.
 */
package com.pellalio.vcs.util;

import android.app.Application;
import android.util.Log;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.impl.MqttConnectActionImpl;
import com.pellalio.vcs.impl.MqttConnectStatusImpl;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Shared through getInstance only, because the constructor is private. All topics, listeners and
 * the client live in this one object, so they persist between sessions unless they are overwritten
 * or cleared by close.
 */
public class MessageManager {
    private static final String TAG = "MqttUtil";
    private static MessageManager instance;
    /**
     * Off by default, so every log call stays silent until enableLog(true) is called.
     */
    boolean log = false;


    private MessageManager() {

    }


    /**
     * Creates the instance lazily on first use. The null check is repeated under the class lock so
     * that threads arriving together on the first call do not each create one.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null)
                    instance = new MessageManager();
            }
        }
        return instance;
    }

    /**
     * Stays null until initMqtt runs and is set back to null by close. isConnect and
     * subscribeTopic test for null before they use it.
     */
    MqttAndroidClient mqttClient;
    Application context;

    /**
     * Only stores the application and makes no connection. It must run before initMqtt, because
     * the client is constructed with this context.
     */
    public void init(Application context) {
        this.context = context;
        if (log)
            log("mqttClient init");
    }

    public void enableLog(boolean log) {
        this.log = log;
    }

    /**
     * Writes at error level through Log.e for every message, including success messages.
     */
    private void log(String s) {
        if (log) {
            Log.e(TAG, s);
        }
    }

    /**
     * These values are copied into the sender fields of every outgoing ImBody. They stay null
     * until setUserInfo is called.
     */
    private String accountId;
    private String nickname;
    private String portrait;
    private String name;

    /**
     * The parameter order is name before nickname, which differs from the field declaration order.
     */
    public void setUserInfo(String accountId, String name, String nickname, String portrait) {
        this.accountId = accountId;
        this.name = name;
        this.nickname = nickname;
        this.portrait = portrait;
    }

    /**
     * Starts as an empty string, not null. The code treats isEmpty() as meaning there is no
     * control topic. The guards matter because any string contains "": for example,
     * "vcs/abc".contains("") is true, so without the guards every topic would match the control
     * branch.
     */
    String ctrlRecvTopic = "", ctrlSendTopic = ""; //控制话题发送
    /**
     * Set to "vcs/" + token by initMqtt and null before that.
     */
    public String inviteRecvTopic; //注册服务端接收话题
    String inviteSendRegTopic;  // 交互中心发送话题
    String token;
    /**
     * Used for every subscribe and publish. MQTT level 0 delivers at most once, with no broker
     * acknowledgement of publishes.
     */
    int qos = 0;
    MqttConnectStatusImpl mqttConnectStatus;
    /**
     * A one-shot listener. The first final outcome (invite subscription success, or a connect or
     * subscribe failure) is reported and the field is then cleared, so later reconnects report
     * nothing to it.
     */
    MqttConnectActionImpl outConnectListener;
    InviteCallback inviteCallback;
    CtrlCallback ctrlCallback;
    MessageArrivedListener globalMessageCallback;
    /**
     * Every chat notification reaches each entry in insertion order. Duplicates are allowed, so a
     * listener added twice is called twice, and remove drops only its first occurrence.
     */
    List<MessageArrivedListener> messageCallbacks = new ArrayList<>();
    MsgResCallback msgResCallback;
    MsgRevokeCallback msgRevokeCallback;
    SubscribeSuc subscribeInviteSuc;

    /**
     * Call this before initMqtt so that connectComplete also subscribes the control topic.
     * Otherwise, call subscribeCtrlTopic once connected. The send topic comes first in the
     * argument list.
     */
    public void setCtrlInfo(String ctrlSendTopic, String ctrlRecvTopic) {
        this.ctrlSendTopic = ctrlSendTopic;
        this.ctrlRecvTopic = ctrlRecvTopic;
    }

    /**
     * cleanSession false asks the broker to keep the subscriptions and session state for this
     * client id across reconnects. Both the connection timeout and the keep-alive interval are 60
     * seconds.
     */
    private MqttConnectOptions generateConnectOptions() {
        final MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true); //自动重连
        options.setCleanSession(false);
        options.setConnectionTimeout(60);
        options.setKeepAliveInterval(60);
        return options;
    }

    /**
     * Example: serverId "s1" and token "abc" give the send topic "vcs/reg/s1/abc" and the receive
     * topic "vcs/abc". Success is reported to the listener only after the receive topic
     * subscription is confirmed, not when the connection opens.
     */
    public void initMqtt(String serverAddr, int port, String token, String serverId, MqttConnectActionImpl initOudConnectListener) {
        this.outConnectListener = initOudConnectListener;

        String sendTopic = "vcs/reg/" + serverId + "/" + token;
        String recvTopic = "vcs/" + token;
        this.inviteSendRegTopic = sendTopic;
        this.inviteRecvTopic = recvTopic;
        log("sendTopic:" + sendTopic + "   recvTopic:" + recvTopic);

        this.token = token;
        // The token doubles as the MQTT client id. Brokers drop an existing session when another
        // client connects with the same id. MemoryPersistence keeps in-flight state only in
        // memory, and AUTO_ACK has the library acknowledge incoming messages itself.
        mqttClient = new MqttAndroidClient(context, "tcp://" + serverAddr + ":" + port, token, new MemoryPersistence(), MqttAndroidClient.Ack.AUTO_ACK);
        //设置回调
        mqttClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                log("connectComplete:" + serverURI + "   reconnect:" + reconnect);
                subscribeTopic(inviteRecvTopic);
                if (!ctrlRecvTopic.isEmpty()) {
                    subscribeTopic(ctrlRecvTopic);
                }
                if (mqttConnectStatus != null) {
                    mqttConnectStatus.connectComplete(reconnect, serverURI);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                if (mqttConnectStatus != null) {
                    mqttConnectStatus.connectionLost(cause);
                }
                if (cause != null && cause.getMessage() != null) {
                    log("connectionLost:" + cause.getMessage());
                } else {
                    log("connectionLost: unknow");
                }

            }

            @Override
            public void messageArrived(String topric, MqttMessage mqttMessage) {
                Packet packet = Packet.parse(mqttMessage.getPayload());
                if (packet != null) {
                    log("messageArrived:   topic:" + topric + "\ncmd:" + packet.getCommand() + "\nresult:" + packet.getResult());
                    if (topric.equals(inviteRecvTopic)) {
                        if (inviteCallback != null) {
                            inviteCallback.messageArrived(packet);
                        }
                    } else if (topric.equals(ctrlRecvTopic)) {
                        if (ctrlCallback != null) {
                            ctrlCallback.messageArrived(packet);
                        }
                    }
                    // Catching the protobuf error keeps a malformed packet body from escaping into
                    // the Paho callback thread.
                    try {
                        onPacket(packet);
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
        try {
            // Asynchronous. mConnectListener only logs success and reports failures; success
            // reaches the caller later through subscribeListener.
            mqttClient.connect(generateConnectOptions(), null, mConnectListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void setGlobalMessageCallback(MessageArrivedListener globalMessageCallback) {
        this.globalMessageCallback = globalMessageCallback;
    }

    public void setMsgResCallback(MsgResCallback msgResCallback) {
        this.msgResCallback = msgResCallback;
    }

    public void setMsgRevokeCallback(MsgRevokeCallback msgRevokeCallback) {
        this.msgRevokeCallback = msgRevokeCallback;
    }

    public void addMessageCallback(MessageArrivedListener messageArrivedListener) {
        messageCallbacks.add(messageArrivedListener);
    }

    public void removeMessageCallback(MessageArrivedListener messageArrivedListener) {
        messageCallbacks.remove(messageArrivedListener);
    }

    public void removeAllMessageCallback() {
        messageCallbacks.clear();
    }

    public void setInviteCallback(InviteCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    public void setCtrlCallback(CtrlCallback ctrlCallback) {
        this.ctrlCallback = ctrlCallback;
    }

    public void setMqttConnectStatusCallback(MqttConnectStatusImpl mqttConnectStatus) {
        this.mqttConnectStatus = mqttConnectStatus;
    }

    public void subscribeCtrlTopic() {
        subscribeTopic(ctrlRecvTopic);
    }

    public void setSubscribeInviteSuc(SubscribeSuc subscribeInviteSuc) {
        this.subscribeInviteSuc = subscribeInviteSuc;
    }

    public interface InviteCallback {
        void messageArrived(Packet packet);
    }

    public interface CtrlCallback {
        void messageArrived(Packet packet);
    }

    public interface MessageArrivedListener {
        void messageArrived(Models.ImBody body);
    }

    public interface SubscribeSuc {
        void onSubscribeSuc();
    }

    public interface MsgResCallback {
        void msgRes(Register.RegChatResponse msgRes);
    }

    public interface MsgRevokeCallback {
        void msgRevoke(Register.RegChatRevokeNotify msgRevoke);
    }

    /**
     * Handles only the initial connect request. Automatic reconnects do not pass through here.
     */
    private final IMqttActionListener mConnectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            log("connect successful");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
            if (throwable != null) {
                if (throwable.getMessage() != null) {
                    log("connect failure:" + throwable.getMessage());
                } else {
                    log("connect failure");
                }
                throwable.printStackTrace();
            } else {
                log("connect failure");
            }
            // Falls back to a fixed text when the throwable or its message is null, so the outer
            // listener always receives a non-null string.
            String msg = "unknow error";
            if (throwable != null && throwable.getMessage() != null) {
                msg = throwable.getMessage();
            }
            // Notifies and then clears the listener so that it hears at most one outcome.
            if (outConnectListener != null) {
                outConnectListener.onFailure(msg);
                outConnectListener = null;
            }

        }
    };

    /**
     * Each subscribe here passes a single topic, so only the first topic of the token is examined.
     * Matching uses contains. The invite check comes first, so a control topic whose text contains
     * the invite topic is treated as the invite topic.
     */
    private final IMqttActionListener subscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            if (asyncActionToken.getTopics().length > 0) {
                if (asyncActionToken.getTopics()[0].contains(inviteRecvTopic)) {
                    if (subscribeInviteSuc != null) {
                        subscribeInviteSuc.onSubscribeSuc();
                    }
                    // This is the only place where the outer connect listener learns of success:
                    // the connection counts as ready once the invite topic is subscribed.
                    if (outConnectListener != null) {
                        outConnectListener.onSuccess();
                        outConnectListener = null;
                    }
                } else if (!ctrlRecvTopic.isEmpty() && asyncActionToken.getTopics()[0].contains(ctrlRecvTopic)) {
                    if (mqttConnectStatus != null) {
                        mqttConnectStatus.subscribeCtrlTopicSuccess();
                    }
                }
            }
            log("subscribe successful:" + Arrays.toString(asyncActionToken.getTopics()));
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
            if (throwable != null && throwable.getMessage() != null) {
                log("subscribe failure:" + throwable.getMessage());
            } else {
                log("subscribe failure: unknow");
            }

            // Mirrors onSuccess. A failed invite subscription fails the pending connect with a
            // fixed message, and a failed control subscription goes to the status callback.
            if (asyncActionToken.getTopics().length > 0) {
                if (asyncActionToken.getTopics()[0].contains(inviteRecvTopic)) {
                    if (outConnectListener != null) {
                        outConnectListener.onFailure("注册服务器话题订阅失败");
                        outConnectListener = null;
                    }
                } else if (!ctrlRecvTopic.isEmpty() && asyncActionToken.getTopics()[0].contains(ctrlRecvTopic)) {
                    if (mqttConnectStatus != null) {
                        mqttConnectStatus.subscribeCtrlTopicFailure();
                    }
                }
            }
        }
    };
    /**
     * Only logs. Callers of unSubscribeTopic get no outcome.
     */
    private final IMqttActionListener unSubscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            log("unsubscribe successful:" + Arrays.toString(asyncActionToken.getTopics()));
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
            log("unsubscribe failure");
        }
    };
    /**
     * Shared by both publishMessage overloads that target the registration send topic. It only
     * logs, so those callers never learn whether delivery failed.
     */
    private final IMqttActionListener publishInviteMsgListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            log("publishInviteMsg successful");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
            if (throwable != null && throwable.getMessage() != null) {
                log("publishInviteMsg failure:" + throwable.getMessage());
            } else {
                log("publishInviteMsg failure: unknow");
            }
        }
    };

    /**
     * Decodes packet.getData() with the message type that matches the command and ignores all
     * other commands. A parse failure throws InvalidProtocolBufferException back to messageArrived
     * before any listener is called.
     */
    private void onPacket(Packet packet) throws InvalidProtocolBufferException {
        Models.Command cmd = packet.getCommand();
        if (cmd == Models.Command.CMD_REG_Chat_Notify) {
            Register.RegChatNotify regChatNotify = Register.RegChatNotify.parseFrom(packet.getData());
            // The global callback is always served before the listener list.
            if (globalMessageCallback != null) {
                globalMessageCallback.messageArrived(regChatNotify.getImBody());
            }
            // Iterates the live ArrayList. A listener must not add or remove callbacks from inside
            // messageArrived, or the loop throws ConcurrentModificationException.
            for (MessageArrivedListener messageArrivedListener : messageCallbacks) {
                messageArrivedListener.messageArrived(regChatNotify.getImBody());
            }
        } else if (cmd == Models.Command.CMD_REG_Chat_Rsp) {
            Register.RegChatResponse regChatRes = Register.RegChatResponse.parseFrom(packet.getData());
            if (msgResCallback != null) {
                msgResCallback.msgRes(regChatRes);
            }
        } else if (cmd == Models.Command.CMD_Reg_Chat_Revoke_Notify) {
            Register.RegChatRevokeNotify regChatRevokeNotify = Register.RegChatRevokeNotify.parseFrom(packet.getData());
            if (msgRevokeCallback != null) {
                msgRevokeCallback.msgRevoke(regChatRevokeNotify);
            }
        }
    }


    /**
     * Nothing is queued while disconnected. Instead, the matching failure is reported at once:
     * control failure to the status callback, invite failure to the pending connect listener. The
     * control topic is checked first here, the reverse of subscribeListener.
     */
    public void subscribeTopic(String subscribeTopic) {
        if (isConnect() && mqttClient != null) {
            try {
                mqttClient.subscribe(subscribeTopic, qos, null, subscribeListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            if (!ctrlRecvTopic.isEmpty() && subscribeTopic.contains(ctrlRecvTopic)) {
                if (mqttConnectStatus != null) {
                    mqttConnectStatus.subscribeCtrlTopicFailure();
                }
            } else if (subscribeTopic.contains(inviteRecvTopic)) {
                if (outConnectListener != null) {
                    outConnectListener.onFailure("注册服务器话题订阅失败");
                    outConnectListener = null;
                }
            }

            log("subscribe: failure topic:" + subscribeTopic);

        }
    }

    /**
     * isConnect also covers a null client, so no separate null check is needed before the
     * unsubscribe call.
     */
    public void unSubscribeTopic(String subscribeTopic) {
        if (isConnect()) {
            try {
                mqttClient.unsubscribe(subscribeTopic, null, unSubscribeListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            log("unsubscribe: failure topic:" + subscribeTopic);
        }
    }

    /**
     * Returns false before initMqtt and after close, when the client is null.
     */
    public boolean isConnect() {
        if (mqttClient != null) {
            return mqttClient.isConnected();
        }
        return false;
    }

    /**
     * getBytes uses the platform default charset, which on Android is UTF-8. When disconnected,
     * the message is dropped with only a log line.
     */
    public void publishMessage(String message) {
        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message.getBytes());
            mqttMessage.setQos(qos);
            try {
                mqttClient.publish(inviteSendRegTopic, mqttMessage, null, publishInviteMsgListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            log("publishMessage failure:disconnect");
        }
    }

    /**
     * Same path as the String overload, minus the encoding step, and also dropped silently when
     * disconnected.
     */
    public void publishMessage(byte[] message) {
        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message);
            mqttMessage.setQos(qos);
            try {
                mqttClient.publish(inviteSendRegTopic, mqttMessage, null, publishInviteMsgListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            log("publishMessage failure:disconnect");
        }
    }

    /**
     * true means only that the client accepted the publish, not that it was delivered. The
     * supplied listener receives the real outcome, and false covers both the disconnected case and
     * a thrown MqttException.
     */
    public boolean publishMessage(byte[] message, String topic, IMqttActionListener listener) {
        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message);
            mqttMessage.setQos(qos);
            try {
                mqttClient.publish(topic, mqttMessage, null, listener);
                return true;
            } catch (MqttException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            log("publishMessage failure:disconnect");
            return false;
        }
    }

    /**
     * 发送文本消息
     */
    public Models.ImBody sendMessage(String toAccountId, String message) {
        // Builds a one-to-one text item. The returned ImBody is produced locally even when
        // publishing was skipped because the client was disconnected.
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        // A fresh random UUID per message gives the sent item and the returned copy the same id.
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Account);
        chatBuilder.setDstId(toAccountId);
        chatBuilder.setType(Models.MessageType.MT_Text);
        chatBuilder.setMessage(message);
        // The token travels inside the request as well as in the send topic name.
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        // Serializes the request, wraps it in a Packet tagged CMD_REG_Chat and publishes the bytes
        // on the registration send topic.
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        // Building again yields an ImBody equal to the one sent, because the builder is not
        // changed after it is placed in the request.
        return chatBuilder.build();
    }

    /**
     * 发送文本消息
     */
    public Models.ImBody sendGroupMessage(String toGroupId, String message) {
        // Identical to sendMessage except that the destination type is IDT_Group and the
        // destination id is a group id.
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Group);
        chatBuilder.setDstId(toGroupId);
        chatBuilder.setType(Models.MessageType.MT_Text);
        chatBuilder.setMessage(message);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }

    /**
     * The message field carries the base64 image text, so the whole encoded image travels inside
     * one MQTT message.
     */
    public Models.ImBody sendImage(String toAccountId, String base64Image) {
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Account);
        chatBuilder.setDstId(toAccountId);
        chatBuilder.setType(Models.MessageType.MT_Picture);
        chatBuilder.setMessage(base64Image);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }

    /**
     * Group variant of sendImage, which differs only in the destination type and id.
     */
    public Models.ImBody sendGroupImage(String toGroupId, String base64Image) {
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Group);
        chatBuilder.setDstId(toGroupId);
        chatBuilder.setType(Models.MessageType.MT_Picture);
        chatBuilder.setMessage(base64Image);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }


    /**
     * One-to-one audio item, with the base64 audio carried in the message field under type
     * MT_Audio.
     */
    public Models.ImBody sendAudio(String toAccountId, String base64Audio) {
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Account);
        chatBuilder.setDstId(toAccountId);
        chatBuilder.setType(Models.MessageType.MT_Audio);
        chatBuilder.setMessage(base64Audio);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }

    /**
     * Group variant of sendAudio.
     */
    public Models.ImBody sendGroupAudio(String toGroupId, String base64Audio) {
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Group);
        chatBuilder.setDstId(toGroupId);
        chatBuilder.setType(Models.MessageType.MT_Audio);
        chatBuilder.setMessage(base64Audio);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }

    /**
     * One-to-one video item, with the base64 video carried in the message field under type
     * MT_Video.
     */
    public Models.ImBody sendVideo(String toAccountId, String base64Video) {
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Account);
        chatBuilder.setDstId(toAccountId);
        chatBuilder.setType(Models.MessageType.MT_Video);
        chatBuilder.setMessage(base64Video);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }

    /**
     * Group variant of sendVideo.
     */
    public Models.ImBody sendGroupVideo(String toGroupId, String base64video) {
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Group);
        chatBuilder.setDstId(toGroupId);
        chatBuilder.setType(Models.MessageType.MT_Video);
        chatBuilder.setMessage(base64video);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }

    /**
     * One-to-one file item, with the base64 file carried in the message field under type MT_File.
     */
    public Models.ImBody sendFile(String toAccountId, String base64File) {
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Account);
        chatBuilder.setDstId(toAccountId);
        chatBuilder.setType(Models.MessageType.MT_File);
        chatBuilder.setMessage(base64File);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }

    /**
     * Group variant of sendFile.
     */
    public Models.ImBody sendGroupFile(String toGroupId, String base64File) {
        Register.RegChatRequest.Builder builder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder chatBuilder = Models.ImBody.newBuilder();
        chatBuilder.setId(UUID.randomUUID().toString());
        chatBuilder.setSrcId(this.accountId);
        chatBuilder.setSrcName(this.name);
        chatBuilder.setSrcNickname(this.nickname);
        chatBuilder.setSrcPortrait(this.portrait);
        chatBuilder.setDstType(Models.ImDstType.IDT_Group);
        chatBuilder.setDstId(toGroupId);
        chatBuilder.setType(Models.MessageType.MT_File);
        chatBuilder.setMessage(base64File);
        builder.setToken(this.token);
        builder.setImBody(chatBuilder);
        publishMessage(new Packet(Models.Command.CMD_REG_Chat, builder.build().toByteArray()).toBytesArray());
        return chatBuilder.build();
    }

    /**
     * Unsubscribes first, while the client may still be connected, and then clears every listener
     * so that no later event reaches the caller. The singleton keeps its topics, token and user
     * info, so a later initMqtt reuses them unless they are reset.
     */
    public void close() {
        unSubscribeTopic(inviteRecvTopic);
        this.mqttConnectStatus = null;
        this.outConnectListener = null;
        this.inviteCallback = null;
        this.globalMessageCallback = null;
        this.msgResCallback = null;
        this.msgRevokeCallback = null;
        this.messageCallbacks.clear();
        this.subscribeInviteSuc = null;
        if (mqttClient != null) {
            // Detaching the callback stops connectionLost and messageArrived from running during
            // teardown.
            mqttClient.setCallback(null);
            mqttClient.close();
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            mqttClient.unregisterResources();
            // Nulling the client makes isConnect return false, so sends and subscribes are refused
            // until initMqtt creates a new client.
            mqttClient = null;
        }
        if (log)
            Log.e(TAG, "mqttClient close");
    }
}
