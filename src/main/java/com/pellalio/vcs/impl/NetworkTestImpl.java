/*
 * start marks the beginning of a test; complete delivers the up probe, the down probe and the
 * combined NetInfoBean together.
 */
package com.pellalio.vcs.impl;

import com.pellalio.vcs.bean.NetInfoBean;
import com.pellalio.vcs.bean.ProbeInfoBean;

/** The listener of NetworkProbeHelper's network test. */
public interface NetworkTestImpl {

    void start();

    void complete(ProbeInfoBean up, ProbeInfoBean down, NetInfoBean net);
}
