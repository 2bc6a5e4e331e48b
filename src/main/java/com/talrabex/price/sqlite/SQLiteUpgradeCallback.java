/*
 * Single-method callback that receives a database version number as a long.
 */
package com.talrabex.price.sqlite;

public interface SQLiteUpgradeCallback {
    void onComplated(long dbVersion);
}
