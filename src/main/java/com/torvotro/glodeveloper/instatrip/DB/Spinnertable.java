/*
 * Keeps the list of trips, each a trip key with a display name, in the second table of the shared
 * database, with insert, read, update and delete calls. As with DataTable, openDB must come first
 * and closeDB last.
 */
package com.torvotro.glodeveloper.instatrip.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Spinnertable {
    Database database;
    SQLiteDatabase sqLiteDatabase;

    public Spinnertable(Context context) {
        database = new Database(context);
    }

    public void openDB() {
        sqLiteDatabase = database.getWritableDatabase();
    }

    public void closeDB() {
        sqLiteDatabase.close();
    }

    public void insertValues(String tripunique,String tripname) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Database.db_uniqueID, tripunique);
        contentValues.put(Database.db_tripname, tripname);
        sqLiteDatabase.insert(Database.Db_spinner, null, contentValues);
        Log.v("insert", "insertion");

    }

    public Cursor getAllValues() {
        return sqLiteDatabase.rawQuery("select * from "+Database.Db_spinner,null);
    }

    public void deleteAllRecords() {
        sqLiteDatabase.delete(Database.Db_spinner, null, null);
    }

    public void deleteRecord(String rowid) {
        // The given text is placed before ID, so "3" gives "3=ID" and deletes that row.
        sqLiteDatabase.delete(Database.Db_spinner,rowid+"="+Database.db_id,null);
    }

    public void updateRecord(String  rowid,String tripunique,String tripname) {
        ContentValues cv = new ContentValues();
        cv.put(Database.db_uniqueID, tripunique);
        cv.put(Database.db_tripname, tripname);
        // Unlike deleteRecord, the row id is passed as a bound argument for the ? placeholder, so
        // "3" is matched against ID without being written into the SQL text.
        sqLiteDatabase.update(Database.Db_spinner, cv, Database.db_id + "=?", new String[]{rowid});
    }
}
