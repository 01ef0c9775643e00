// Stand-in for the GrowingIO Android SDK's @Instrumented marker (the SDK is not served by any
// registry): it marks code the SDK's build plugin has hooked, and does nothing by itself.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
