// Stand-in for the Vpon ad SDK's request: holds nothing, no ad is ever fetched.
package com.vpon.ads;

import android.location.Location;
import android.view.View;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * The Builder setters discard their arguments, so build returns an empty request each time.
 */
public class VponAdRequest {
    public static final String VERSION = "5.0.0";

    public enum Gender { UNSPECIFIED }

    public enum FriendlyObstructionPurpose { }

    public enum VponErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL;

        public int getErrorCode() {
            return ordinal();
        }
    }

    public static class Builder {
        public void setContentUrl(String url) {
        }

        public void setContentData(HashMap data) {
        }

        public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String description) {
        }

        public void setAutoRefresh(boolean autoRefresh) {
        }

        public void setLocation(Location location) {
        }

        public void tagForChildDirectedTreatment(int tag) {
        }

        public void setBirthday(Date birthday) {
        }

        public void addKeywords(Set<String> keywords) {
        }

        public VponAdRequest build() {
            return new VponAdRequest();
        }
    }
}
