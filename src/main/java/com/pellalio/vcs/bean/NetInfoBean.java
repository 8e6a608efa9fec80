/*
 * A mutable holder with public fields and no logic; unset fields stay zero or false.
 */
package com.pellalio.vcs.bean;

/** A network test's overall result. */
public class NetInfoBean {
    public int delay;
    public boolean network;
    public boolean streamNetwork;
    public boolean meetingNetwork;
}
