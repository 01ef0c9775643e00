// Stand-in for SoLoader's @DoNotOptimize (com.facebook.soloader), which Fresco 1.13's classes
// carry (PreverificationHelper, HeifExifUtil): a marker for code shrinkers, no behaviour.
package com.facebook.soloader;

public @interface DoNotOptimize {
}
