/*
 * Operations a caller issues for the points balance, ads, offers, analytics and help. In
 * CurrencyModelQueue, results come back through CurrencyModelListener callbacks, and most calls
 * are passed on to a Connection after balance and spend calls are journalled.
 */
package com.solterel.animate2dlite;

public interface CurrencyModel {
    void close();

    float getCurrencyMultiplier();

    void awardPoints(int amount);

    void spendPoints(int amount);

    void getDailyRewardAd();

    void getDisplayAd();

    void getFullScreenAd();

    void showFullScreenAd();

    void connect();

    void getPoints();

    void showOffers();

    void logButtonEvent(final int eventId,
                               final int spendAmount,
                               final int buttonId);

    void launchHelpActivity();

    void setApplicationStarted(boolean started);
}
