/* Stand-in for GDPRChecker, which no registry here serves: check() asks nothing and shows nothing,
   so no non-personalized choice is ever made. */
package com.ixidev.gdpr;

import android.content.Context;

public class GDPRChecker {

    public enum Request {
        PERSONALIZED, NON_PERSONALIZED
    }

    public static Request getRequest() {
        return Request.PERSONALIZED;
    }

    public GDPRChecker withContext(Context context) {
        return this;
    }

    public GDPRChecker withPrivacyUrl(String privacyUrl) {
        return this;
    }

    public GDPRChecker withPublisherIds(String... publisherIds) {
        return this;
    }

    public void check() {
    }
}
