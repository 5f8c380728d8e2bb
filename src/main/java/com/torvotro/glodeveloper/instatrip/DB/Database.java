/*
 * Defines the SQLite schema that DataTable and Spinnertable share: one table of expense entries
 * and one of trip keys with trip names. Both tables are created the first time the database is
 * opened at version 1. The column-name constants are public so the access classes can build their
 * statements from them. The two tables share the column names ID and tripunique, which lets rows
 * be matched by trip key.
 */
package com.torvotro.glodeveloper.instatrip.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
    private static final String DBName = "Storedbvalues";
    private static final int DB_Version =1;
    public static final String Db_table = "datatable";// table name
    public static final String db_colid ="ID";// primary key
    public static final String db_lat = "lat";
    public static final String db_lng = "lng";
    public static final String db_time = "time";
    public static final String db_tripuniq="tripunique";
    public static final String db_tripname="tripname";
    public static final String db_imagebyte ="image";
    public static final String db_billtype = "billtype";
    public static final String db_billamount ="billamount";
    public static final String db_paid = "billpaid";
    public static final String db_description="description";
    public static final String db_uploadonsite ="uploadonsite";
    public static final String db_repair="vehiclerepair";
    public static final String db_member="members";
    public static final String db_meter = "odometer";
    public static final String db_distance ="distances";

   /**
    * Declaring ID as integer primary key makes it an alias of SQLite's row id, so an omitted ID is
    * filled in on insert. The image column is the only BLOB.
    */
   String Create_Table = "create table "+Db_table+"("+db_colid+" integer primary key ,"+db_lat+" text,"+db_lng+" text,"+db_time+" text,"+db_tripuniq+" text,"+db_imagebyte+" BLOB,"+db_billtype+" text,"+db_billamount+" text,"+db_paid+" text,"+db_description+" text,"+db_uploadonsite+" text,"+db_repair+" text,"+db_member+" text,"+db_meter+" text,"+db_distance+" text)";

    public static final String Db_spinner = "spinnertable";// table name

    public static final String db_id ="ID";// primary key
    public static final String db_uniqueID="tripunique";

    /**
     * The tripname column appears only in this table, not in the expense table.
     */
    String Create_Spinnertable = "create table "+Db_spinner+"("+db_id+" integer primary key,"+db_uniqueID+" text,"+db_tripname+" text)";

    public Database(Context context) {
        super(context, DBName, null, DB_Version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper calls this only when the database file does not yet exist, so both tables are
        // created together in one pass.
        db.execSQL(Create_Table);
        db.execSQL(Create_Spinnertable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
