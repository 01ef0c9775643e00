// Stand-in for the GrowingIO Android SDK's Configuration (the SDK is not served by any
// registry): the settings handed to GrowingIO.startWithConfiguration, chained.
package com.growingio.android.sdk.collection;

public class Configuration {
    boolean useID;
    boolean trackAllFragments;
    String channel;
    boolean debugMode;

    public Configuration useID() {
        useID = true;
        return this;
    }

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }
}
