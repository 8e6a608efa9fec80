/*
 * TestHost.connect waits for onSuccess and turns onFailure's message into an AssertionError.
 */
package com.pellalio.vcs.impl;

/** The result of MessageManager.initMqtt: connected and subscribed, or why not. */
public interface MqttConnectActionImpl {

    void onSuccess();

    void onFailure(String msg);
}
