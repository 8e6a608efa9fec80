package io.dcloud.application;

import android.app.Application;

/**
 * Stand-in for the DCloud HTML5+ host's application class (a host program that no registry
 * serves): a plain Application, so that the app's own application class can extend it.
 */
public class DCloudApplication extends Application {
}
