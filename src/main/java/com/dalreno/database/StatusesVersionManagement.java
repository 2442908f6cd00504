/*
 * Creates the statuses_contributions table, in which cid is UNIQUE, so inserting a second row with
 * the same cid fails. Any upgrade drops the table for the helper to rebuild empty. Downgrades
 * return false.
 */
package com.dalreno.database;

import android.database.sqlite.SQLiteDatabase;

class StatusesVersionManagement implements DatabaseVersionManagement {

    @Override
    public boolean executeCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE statuses_contributions (_id INTEGER PRIMARY KEY,_creator TEXT NOT NULL,_timestamp TIMESTAMP NOT NULL,cid INTEGER UNIQUE,content TEXT,pictures TEXT,state INTEGER,flag INTEGER NOT NULL,reply TEXT,isReply TEXT);");
        return true;
    }

    @Override
    public boolean executeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS statuses_contributions");
        return true;
    }

    @Override
    public boolean executeDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

}
