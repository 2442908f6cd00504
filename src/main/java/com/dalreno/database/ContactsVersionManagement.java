/*
 * Creates the profiles and android_contacts tables on a fresh database. Any upgrade drops both
 * tables, whatever the versions, so their rows are lost and the helper rebuilds them empty.
 * Downgrades are left unhandled and report false.
 */
package com.dalreno.database;

import android.database.sqlite.SQLiteDatabase;

class ContactsVersionManagement implements DatabaseVersionManagement {

    @Override
    public boolean executeCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY,profile_uid TEXT NOT NULL,nickname TEXT,avatar TEXT);");

        db.execSQL("CREATE TABLE android_contacts (_id INTEGER PRIMARY KEY,_creator TEXT NOT NULL,phone_number TEXT NOT NULL,display_name TEXT,uid TEXT,state INTEGER DEFAULT 0,sort_key TEXT);");
        return true;
    }

    @Override
    public boolean executeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Uses IF EXISTS, so the drop also succeeds when an older schema never had these tables.
        db.execSQL("DROP TABLE IF EXISTS android_contacts");
        db.execSQL("DROP TABLE IF EXISTS profiles");
        return true;
    }

    @Override
    public boolean executeDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
