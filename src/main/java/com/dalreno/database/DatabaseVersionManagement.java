/*
 * The contract for one group of tables: create them, and handle upgrades or downgrades between
 * schema versions, each returning a boolean result.
 */
package com.dalreno.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseVersionManagement {
    public boolean executeCreate(SQLiteDatabase db);

    public boolean executeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public boolean executeDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
