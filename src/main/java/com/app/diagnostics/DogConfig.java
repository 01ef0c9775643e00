/*
 * Carries an optional base directory that SuperDog.init uses in place of the default storage root.
 */
package com.app.diagnostics;

public class DogConfig {
    protected DogConfig()
    {

    }
    public String path ;
}
