// Stand-in for the ad SDK's AdError (the SDK's API of this age is not served): no network.
package com.facebook.ads;

public class AdError {
}
