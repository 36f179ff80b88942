/*
 * Stand-in for the Tapjoy offer-wall service (not rebuilt here): answers a daily reward ad request.
 */
package com.tapjoy;

public interface TapjoyDailyRewardAdNotifier {
    void getDailyRewardAdResponse();

    void getDailyRewardAdResponseFailed(int error);
}
