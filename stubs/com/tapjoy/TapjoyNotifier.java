/*
 * Stand-in for the Tapjoy offer-wall service (not rebuilt here): answers a points balance request.
 */
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
