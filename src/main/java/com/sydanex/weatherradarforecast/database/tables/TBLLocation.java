/*
 * Holds the table and column names for saved places, together with the CREATE statement that
 * SqlLiteDbHelper runs on the freshly copied database. The helper uses these names for its
 * inserts, deletes and reads, so a renamed constant changes the schema and every query together.
 */
package com.sydanex.weatherradarforecast.database.tables;

public class TBLLocation {
    public static final String TABLE_NAME = "locations";
    /**
     * Declared INTEGER PRIMARY KEY AUTOINCREMENT, so inserts that omit it get new values that are
     * never reused after deletes. The helper reads the value back as a string.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COUNTRY_CODE = "country_code";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_FULL_LOCATION_NAME = "location_name";
    public static final String COLUMN_COUNTRY_NAME = "country_name";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_LONGITUDE = "longitude";
    // Table Create Statements
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +COLUMN_COUNTRY_CODE
            + " TEXT," + COLUMN_FULL_LOCATION_NAME + " TEXT," + COLUMN_COUNTRY_NAME + " TEXT"
            + "," + COLUMN_CITY + " TEXT" + "," + COLUMN_LATITUDE
            + " TEXT" + "," + COLUMN_LONGITUDE
            + " TEXT" + ")";
}
