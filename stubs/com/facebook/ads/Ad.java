// Stand-in for the ad SDK's Ad type (the SDK's API of this age is not served): no network.
package com.facebook.ads;

public interface Ad {
}
