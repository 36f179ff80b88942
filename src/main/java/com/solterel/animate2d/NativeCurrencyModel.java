/*
 * Declares callbacks with no Java bodies, to be implemented in native code through JNI. Their
 * names and parameters follow the CurrencyModelListener callbacks, except the display-ad success
 * callback that takes a View, which has no counterpart here.
 */
package com.solterel.animate2d;

public class NativeCurrencyModel {

    public native void getUpdatePoints(String currencyName, int balance);

    public native void getUpdatePointsFailed(String message);

    public native void getAwardPointsResponse(String awardedCurrencyName, int awardedCurrencyAmount);

    public native void getAwardPointsResponseFailed(String errorMessage);

    public native void getDailyRewardAdResponse();

    public native void getDailyRewardAdResponseFailed(int error);

    public native void getSpendPointsResponse(String currencyName, int balance);

    public native void getSpendPointsResponseFailed(String message);

    public native void getDisplayAdResponseFailed(String message);

    public native void earnedPoints(int amount);
}
