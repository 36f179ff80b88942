/*
 * Adds nothing to CurrencyModel, since connect and getPoints restate methods it already declares.
 */
package com.solterel.animate2dlite;

public interface Connection extends CurrencyModel {
    void connect();

    void getPoints();
}
