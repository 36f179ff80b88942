/*
 * Stand-in for the Tapjoy offer-wall service (not rebuilt here): answers an award request.
 */
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
    void getAwardPointsResponse(String currencyName, int pointTotal);

    void getAwardPointsResponseFailed(String error);
}
