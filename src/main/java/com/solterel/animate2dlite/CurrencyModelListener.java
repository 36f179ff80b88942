/*
 * Result callbacks for CurrencyModel requests, with a success and failure pair for each request
 * kind plus earnedPoints. CurrencyModelQueue both implements it and forwards to one, mostly only
 * while NORMAL.
 */
package com.solterel.animate2dlite;

import android.view.View;

public interface CurrencyModelListener {
    void getUpdatePoints(String currencyName, int balance);

    void getUpdatePointsFailed(String message);

    void getAwardPointsResponse(String currencyName, int balance);

    void getAwardPointsResponseFailed(String errorMessage);

    void getDailyRewardAdResponse();

    void getDailyRewardAdResponseFailed(int error);

    void getSpendPointsResponse(String currencyName, int balance);

    void getSpendPointsResponseFailed(String message);

    void getDisplayAdResponse(View displayAd);

    void getDisplayAdResponseFailed(String message);

    void earnedPoints(int amount);
}
