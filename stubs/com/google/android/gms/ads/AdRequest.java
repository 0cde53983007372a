// Stand-in for the banner SDK's AdRequest (the SDK's API of this age is not served): no network.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
