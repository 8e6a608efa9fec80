/*
 * A mutable holder with public fields and no logic; probeNetLevel stays null and the numbers stay
 * zero until they are set.
 */
package com.pellalio.vcs.bean;

import com.pellalio.vcs.menu.ProbeNetLevel;

/** One direction's probe result: packets received, missed and lost, speed, delay and level. */
public class ProbeInfoBean {
    public long recv;
    public int miss;
    public int lost;
    public long speed;
    public int delay;
    public ProbeNetLevel probeNetLevel;
}
