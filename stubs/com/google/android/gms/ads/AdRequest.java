// Plain stand-in for Google Mobile Ads, with only the members this project calls; there is no ad server.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
