/*
 * connectComplete's reconnect flag tells a first connect from a later one; the last two methods
 * report the outcome of the control-topic subscription.
 */
package com.pellalio.vcs.impl;

/** The MQTT connection's later events, see MessageManager.setMqttConnectStatusCallback. */
public interface MqttConnectStatusImpl {

    void connectComplete(boolean reconnect, String serverURI);

    void connectionLost(Throwable cause);

    void subscribeCtrlTopicSuccess();

    void subscribeCtrlTopicFailure();
}
