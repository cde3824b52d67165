/*
 * Copies a prebuilt SQLite file named Weather.db from the app assets into the app's databases
 * directory, then reads its countries table and reads and writes a locations table of saved
 * places. The constructor sets DATABASE_PATH from the context and then calls createDatabase, which
 * copies the asset only when no file exists yet and adds the locations table to the copy. Most
 * query methods open a database, read or write, and close it before returning. Exceptions are
 * printed and swallowed, so callers get an unfilled TBLCountry, a partial or empty list, or false
 * instead of an error. addLocation uses CheckIsDataAlreadyInDBorNot to skip names already stored,
 * and changePositionOfTBLLocation rewrites the whole table in a given order through addLocation.
 */
package com.sydanex.weatherradarforecast.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sydanex.weatherradarforecast.Objects.LocationPlace;
import com.sydanex.weatherradarforecast.database.tables.TBLCountry;
import com.sydanex.weatherradarforecast.database.tables.TBLLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SqlLiteDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "Weather.db";
    // Contacts table name
    private static final String TABLE_CONTACT = "mobileNumberfinder";
    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_MOBILENO = "mobileno";
    private static final String KEY_EMAILID = "emailid";
    /**
     * Static and replaced by the constructor with the parent of getDatabasePath plus a trailing
     * slash. checkDataBase, copyDataBase and db_delete append DATABASE_NAME directly, so the value
     * must end in "/".
     */
    private static String DATABASE_PATH = "/data/data/com.sydanex.weatherradarforecast/databases/";
    Context ctx;

    public SqlLiteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
        // Must run before createDatabase, because checkDataBase and copyDataBase read this path.
        // Being static, it holds the path from whichever helper was constructed last.
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        try {
            // Building a helper can therefore do file I/O on first use, and a failed copy is only
            // printed.
            createDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Matches on the "Country" column, which holds the code. If several rows match, the loop
     * leaves the last row's values. With no match, the returned TBLCountry never has its setters
     * called.
     */
    public TBLCountry getCountryByCountryCode(String country) {
        TBLCountry contact = new TBLCountry();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String query = "SELECT  * FROM countries WHERE Country = ?";
            Cursor cursor = db.rawQuery(query, new String[]{country});
            if (cursor.moveToFirst()) {
                do {
                    contact.setCountry_code(cursor.getString(cursor.getColumnIndex("Country")));
                    contact.setCountry_name(cursor.getString(cursor.getColumnIndex("Name")));
                    contact.setLat(cursor.getString(cursor.getColumnIndex("Latitude")));
                    contact.setLng(cursor.getString(cursor.getColumnIndex("Longitude")));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        return contact;
    }

    /**
     * Same mapping as getCountryByCountryCode, but matched on the "Name" column.
     */
    public TBLCountry getDetailByCountry(String countryname) {
        TBLCountry contact = new TBLCountry();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String query = "SELECT  * FROM countries WHERE Name = ?";
            Cursor cursor = db.rawQuery(query, new String[]{countryname});
            if (cursor.moveToFirst()) {
                do {
                    contact.setCountry_code(cursor.getString(cursor.getColumnIndex("Country")));
                    contact.setCountry_name(cursor.getString(cursor.getColumnIndex("Name")));
                    contact.setLat(cursor.getString(cursor.getColumnIndex("Latitude")));
                    contact.setLng(cursor.getString(cursor.getColumnIndex("Longitude")));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        return contact;
    }

    /**
     * dbfield is pasted in as the whole WHERE clause, so the caller passes a complete condition
     * with its own quoting, e.g. "location_name = 'Paris'". Returns true for one or more matching
     * rows, and false for zero rows or any exception.
     */
    public boolean CheckIsDataAlreadyInDBorNot(String TableName,
                                               String dbfield) {
        try {
            SQLiteDatabase sqldb = this.getReadableDatabase();
            String Query = "Select * from " + TableName + " where " + dbfield;
            Cursor cursor = sqldb.rawQuery(Query, null);
            if (cursor.getCount() <= 0) {
                cursor.close();
                sqldb.close();
                return false;
            }
            cursor.close();
            sqldb.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delete location
     */
    public void deleteLocation(int id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // delete user record by id
            db.delete(TBLLocation.TABLE_NAME, TBLLocation.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(id)});
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts only when no row already has the same full location name, so a repeated name is
     * silently dropped. For example, the name O'Hare is checked as location_name = 'O''Hare'.
     */
    public void addLocation(LocationPlace data) {
        // quotes in the name are doubled so the SQL literal stays intact
        if (!CheckIsDataAlreadyInDBorNot(TBLLocation.TABLE_NAME, TBLLocation.COLUMN_FULL_LOCATION_NAME + " = '" + String.valueOf(data.getFull_place_name()).replace("'", "''") + "'")) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                // A null or empty id leaves the column out, so the AUTOINCREMENT key assigns a new
                // one. A non-empty id is stored as given, and if it collides with an existing key,
                // SQLite's insert returns -1 rather than throwing.
                if (data.getId() != null && data.getId().length() > 0) {
                    values.put(TBLLocation.COLUMN_ID, data.getId());

                }
                values.put(TBLLocation.COLUMN_CITY, data.getCity());
                values.put(TBLLocation.COLUMN_COUNTRY_NAME, data.getCountry_name());
                values.put(TBLLocation.COLUMN_COUNTRY_CODE, data.getCountry_code());
                values.put(TBLLocation.COLUMN_FULL_LOCATION_NAME, data.getFull_place_name());
                values.put(TBLLocation.COLUMN_LONGITUDE, data.getCity_long());
                values.put(TBLLocation.COLUMN_LATITUDE, data.getCity_lat());

                // Inserting Row
                db.insert(TBLLocation.TABLE_NAME, null, values);
                //2nd argument is String containing nullColumnHack
                db.close(); // Closing database connection
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * get all Location
     */

    public ArrayList<LocationPlace> getAllLocations() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<LocationPlace> userList = new ArrayList<LocationPlace>();
        try {
            String selectQuery = "SELECT  * FROM " + TBLLocation.TABLE_NAME;

            // looping through all rows and adding to list
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    LocationPlace userInfo = new LocationPlace();

                    userInfo.setCountry_code(cursor.getString(cursor.getColumnIndex(TBLLocation.COLUMN_COUNTRY_CODE)));
                    userInfo.setCountry_name(cursor.getString(cursor.getColumnIndex(TBLLocation.COLUMN_COUNTRY_NAME)));
                    userInfo.setCity_long(cursor.getString(cursor.getColumnIndex(TBLLocation.COLUMN_LONGITUDE)));
                    userInfo.setCity_lat(cursor.getString(cursor.getColumnIndex(TBLLocation.COLUMN_LATITUDE)));
                    userInfo.setCity(cursor.getString(cursor.getColumnIndex(TBLLocation.COLUMN_CITY)));
                    userInfo.setId(cursor.getString(cursor.getColumnIndex(TBLLocation.COLUMN_ID)));
                    userInfo.setFull_place_name(cursor.getString(cursor.getColumnIndex(TBLLocation.COLUMN_FULL_LOCATION_NAME)));

                    userList.add(userInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        return userList;
    }

    /**
     * Reads the whole countries table from the copied asset database. The list is empty if the
     * table has no rows or the query fails.
     */
    public ArrayList<TBLCountry> getAllCountry() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<TBLCountry> userList = new ArrayList<TBLCountry>();
        try {
            String selectQuery = "SELECT  * FROM countries";

            // looping through all rows and adding to list
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    TBLCountry contact = new TBLCountry();
                    contact.setCountry_code(cursor.getString(cursor.getColumnIndex("Country")));
                    contact.setCountry_name(cursor.getString(cursor.getColumnIndex("Name")));
                    contact.setLat(cursor.getString(cursor.getColumnIndex("Latitude")));
                    contact.setLng(cursor.getString(cursor.getColumnIndex("Longitude")));

                    userList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        return userList;
    }
    /**
     * Deletes every row, then re-adds the items in list order with blank ids, so each gets a fresh
     * AUTOINCREMENT id in ascending order. That ascending order then matches the list. Because
     * setId("") changes the caller's objects, their old ids are lost. A later item whose full name
     * repeats an earlier one is skipped by addLocation.
     */
    public void changePositionOfTBLLocation(ArrayList<LocationPlace> userList) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM '" + TBLLocation.TABLE_NAME + "'");
            for (int k = 0; k < userList.size(); k++) {
                LocationPlace userInfo = userList.get(k);
                userInfo.setId("");
                addLocation(userInfo);
            }
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the file's existence decides, so an existing database is kept even if the asset has
     * changed.
     */
    public void createDatabase() {
        boolean dbExist = checkDataBase();

        if (dbExist) {
            //do nothing - database already exist
            Log.v("DB Exists", "db_exists");

        }

        if (!dbExist) {

            // Opening once creates the databases directory and file, so the FileOutputStream has
            // somewhere to write. The connection is closed before copying so it does not keep the
            // old file open while it is overwritten.
            this.getReadableDatabase();
            try {
                this.close();

                copyDataBase();

            } catch (Exception e) {

                Log.e("TAG", "Error copying database");
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks only that the file exists, not that it is a valid or complete database.
     */
    private boolean checkDataBase() {

        boolean checkDB = false;

        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            File dbfile = new File(myPath);
            checkDB = dbfile.exists();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkDB;
    }

    /**
     * Streams the asset over the target file in 2024-byte chunks, then creates the locations table
     * in the copy. CREATE_TABLE has no IF NOT EXISTS, so the asset must not already hold a
     * locations table. Otherwise the statement throws and the catch deletes the copied file.
     */
    private void copyDataBase() {

        try {
            InputStream mInput = ctx.getAssets().open(DATABASE_NAME);
            String outFileName = DATABASE_PATH + DATABASE_NAME;
            File file = new File(outFileName);
            OutputStream mOutput = new FileOutputStream(file);
            byte[] mBuffer = new byte[2024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }

            mOutput.flush();
            mOutput.close();
            mInput.close();
            // Runs after both streams are closed, so it opens the finished copy rather than a
            // half-written file.
            this.getReadableDatabase().execSQL(TBLLocation.CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy would pass checkDataBase, so it is removed to be copied again.
            new File(DATABASE_PATH + DATABASE_NAME).delete();
        }

    }

    /**
     * Removes only the file. Any open connection from this helper is not closed here.
     */
    public void db_delete() {
        File file = new File(DATABASE_PATH + DATABASE_NAME);
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * DATABASE_VERSION is 1, so this runs only after that constant is raised. It then deletes and
     * recopies the file, and the onCreate call does nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            Log.v("Database Upgrade",
                    "Database version higher than old.");
            db_delete();
            copyDataBase();
            onCreate(db);

        }

    }


}
