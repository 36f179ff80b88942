/*
 * Stand-in for the Tapjoy offer-wall service (not rebuilt here): answers a spend request.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
