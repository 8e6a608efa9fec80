package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;

/**
 * Stand-in for the DCloud HTML5+ host's SDK entry: the host's list of open pages, which the host
 * (here a test or the README's example) fills.
 */
public class SDK {

    private static final ArrayList<IWebview> webviews = new ArrayList<>();

    public static ArrayList<IWebview> obtainAllIWebview() {
        return webviews;
    }
}
