/*
 * Stores trip expense entries (location, time, trip key, receipt image, bill details, odometer and
 * distance) as rows of the expense table that Database defines, and reads, replaces or deletes
 * them. Callers must call openDB before any other method, because every operation uses the handle
 * it sets, and call closeDB when they are done. Until openDB runs, sqLiteDatabase is null and each
 * call throws. Every value except the image is stored as text.
 */
package com.torvotro.glodeveloper.instatrip.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataTable {
    /**
     * This class has its own helper instance, and Spinnertable makes another, but both open the
     * same database file.
     */
    Database database;
    SQLiteDatabase sqLiteDatabase;

    public DataTable(Context context) {
        database = new Database(context);
    }

    public void openDB() {
        sqLiteDatabase = database.getWritableDatabase();
    }

    public void closeDB() {
        sqLiteDatabase.close();
    }

    public void insertValues(String lat, String lng, String time, String tripunique, byte[] image, String billtype, String billamount,String billpaid,String description,String uploadonsite,String vehiclerepair,String members,String odometer,String distances) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Database.db_lat, lat);
        contentValues.put(Database.db_lng, lng);
        contentValues.put(Database.db_time, time);
        contentValues.put(Database.db_tripuniq, tripunique);
        contentValues.put(Database.db_imagebyte,image);
        contentValues.put(Database.db_billtype,billtype);
        contentValues.put(Database.db_billamount, billamount);
        contentValues.put(Database.db_paid,billpaid);
        contentValues.put(Database.db_description,description);
        contentValues.put(Database.db_uploadonsite,uploadonsite);
        contentValues.put(Database.db_repair,vehiclerepair);
        contentValues.put(Database.db_member,members);
        contentValues.put(Database.db_meter,odometer);
        contentValues.put(Database.db_distance,distances);
        // The row has no value for ID, so SQLite assigns the next row id because ID is an integer
        // primary key. The id, or -1, that insert returns is not kept.
        sqLiteDatabase.insert(Database.Db_table, null, contentValues);
        Log.v("values ","inserted");
    }

    public Cursor getAllValues() {
        // The caller owns the returned cursor and must close it. It can read rows only while the
        // database stays open.
        return sqLiteDatabase.rawQuery("select * from "+Database.Db_table,null);

    }

    public void deleteAllRecords() {
        sqLiteDatabase.delete(Database.Db_table, null, null);
    }

    public void deleteRecord(String rowid) {
        // The clause compares the given text with ID, so rowid "5" gives "5=ID" and removes only
        // that row.
        sqLiteDatabase.delete(Database.Db_table,rowid+"="+Database.db_colid,null);
    }

    public void updateRecord(String  rowid, String lat, String lng, String time, String tripunique, byte[] image, String billtype, String billamount,String billpaid,String description,String uploadonsite,String vehiclerepair,String members,String odometer,String distances ) {
        ContentValues cv = new ContentValues();
        cv.put(Database.db_lat, lat);
        cv.put(Database.db_lng, lng);
        cv.put(Database.db_time, time);
        cv.put(Database.db_tripuniq, tripunique);
        cv.put(Database.db_imagebyte,image);
        cv.put(Database.db_billtype,billtype);
        cv.put(Database.db_billamount, billamount);
        cv.put(Database.db_paid,billpaid);
        cv.put(Database.db_description,description);
        cv.put(Database.db_uploadonsite,uploadonsite);
        cv.put(Database.db_repair,vehiclerepair);
        cv.put(Database.db_member,members);
        cv.put(Database.db_meter,odometer);
        cv.put(Database.db_distance,distances);
        // Every column is overwritten, so a caller changing one field must pass the current values
        // of the others. A null argument stores NULL.
        sqLiteDatabase.update(Database.Db_table, cv, rowid+"="+Database.db_colid, null);
    }
}
