/*
 * Opens service.db at schema version 3 and hands schema work to each registered table group.
 * Creation asks every group to create its tables. An upgrade first asks every group to drop its
 * tables, then re-runs creation, so all stored data is discarded.
 */
package com.dalreno.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ServiceDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "service.db";

    /**
     * The list order is the order in which the groups are created and dropped: contacts first,
     * then statuses.
     */
    private static final List<DatabaseVersionManagement> sVersionManagements = new ArrayList<DatabaseVersionManagement>();

    static {
        sVersionManagements.add(new ContactsVersionManagement());
        sVersionManagements.add(new StatusesVersionManagement());
    }

    public ServiceDatabaseHelper(Context context) {
        // The null cursor factory means the default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DatabaseVersionManagement dvm : sVersionManagements){
            dvm.executeCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DatabaseVersionManagement dvm : sVersionManagements){
            dvm.executeUpgrade(db, oldVersion, newVersion);
        }
        // Creating again after the drops rebuilds every table at the current schema.
        onCreate(db);
    }

}
