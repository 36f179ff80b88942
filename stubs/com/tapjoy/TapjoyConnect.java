/*
 * Stand-in for the Tapjoy offer-wall service (not rebuilt here). requestTapjoyConnect makes the
 * instance that getTapjoyConnectInstance returns; it holds a points balance that starts at 0 and
 * answers each request at once through the notifier it is given. There are no ads: ad requests
 * fail (a full screen ad request is also logged), and the offer wall and full screen ad are only
 * logged. earnTapPoints credits points as a completed offer would.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public final class TapjoyConnect {
    static final String TAG = "TapjoyConnect";
    static final String CURRENCY_NAME = "creativos";
    static final int NO_AD = 1;

    private static TapjoyConnect instance;

    private int points;
    private TapjoyEarnedPointsNotifier earnedPointsNotifier;

    /**
     * The context, app id and secret key are ignored and nothing is sent, unlike the real call,
     * which connects to the Tapjoy servers.
     */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        earnedPointsNotifier = notifier;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY_NAME, points);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        // The balance check is made locally here, while the real service decides on its server.
        if (amount > points) {
            notifier.getSpendPointsResponseFailed("balance " + points + " is less than " + amount);
            return;
        }
        points -= amount;
        notifier.getSpendPointsResponse(CURRENCY_NAME, points);
    }

    public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
        points += amount;
        notifier.getAwardPointsResponse(CURRENCY_NAME, points);
    }

    /** Credits points as a completed offer would, and tells the earned points notifier. */
    public void earnTapPoints(int amount) {
        points += amount;
        if (earnedPointsNotifier != null) {
            earnedPointsNotifier.earnedTapPoints(points);
        }
    }

    public float getCurrencyMultiplier() {
        return 1.0f;
    }

    public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
        notifier.getDisplayAdResponseFailed("no display ad");
    }

    public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
        Log.i(TAG, "getFullScreenAd");
        notifier.getFullScreenAdResponseFailed(NO_AD);
    }

    public void getDailyRewardAd(TapjoyDailyRewardAdNotifier notifier) {
        notifier.getDailyRewardAdResponseFailed(NO_AD);
    }

    public void showOffers() {
        Log.i(TAG, "showOffers");
    }

    public void showFullScreenAd() {
        Log.i(TAG, "showFullScreenAd");
    }
}
