// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry serves: the stand-in ads
// need nothing from a request, so the builder's test devices are not kept.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
