/*
 * The ordinal rises as the network gets worse, so comparing ordinals compares quality.
 */
package com.pellalio.vcs.menu;

/** Network levels from best to worst; NetworkProbeHelper.calcNetLevel relies on this order. */
public enum ProbeNetLevel {
    GOOD, POOR, BAD, TERRIBLE, ERROR
}
