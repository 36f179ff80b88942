/*
 * Stand-in for the Tapjoy offer-wall service (not rebuilt here): answers a full screen ad request.
 */
package com.tapjoy;

public interface TapjoyFullScreenAdNotifier {
    void getFullScreenAdResponse();

    void getFullScreenAdResponseFailed(int error);
}
