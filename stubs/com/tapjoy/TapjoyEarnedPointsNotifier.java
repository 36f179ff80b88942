/*
 * Stand-in for the Tapjoy offer-wall service (not rebuilt here): told the new balance when points are earned.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
