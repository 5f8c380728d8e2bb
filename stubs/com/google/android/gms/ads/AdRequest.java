/*
 * Stand-in for Google's AdRequest (play-services-ads is served by no registry here, and ads are
 * not rebuilt): an empty request that AdView's stand-in takes.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
