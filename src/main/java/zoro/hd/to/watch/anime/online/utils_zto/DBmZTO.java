/*
 * Creates and versions a SQLite database holding one "apps" table with title, subtitle, icon and
 * link text columns, keyed by an autoincrement id. Any version change, up or down, drops the table
 * and recreates it empty. clear deletes every row but keeps the table.
 */
package zoro.hd.to.watch.anime.online.utils_zto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBmZTO extends SQLiteOpenHelper {

    public static final String APPS_TABLE_NAME = "apps";

    public static final String _ID = "id";
    public static final String APPS_COLUMN_TITLE = "title";
    public static final String APPS_COLUMN_SUBTITLE = "subtitle";
    public static final String APPS_COLUMN_ICON = "icon";
    public static final String APPS_COLUMN_LINK = "link";


    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "apps.db";

    private static final String SQL_CREATE_APPS =
            "CREATE TABLE " + APPS_TABLE_NAME + " ( "+
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    APPS_COLUMN_TITLE +" TEXT," +
                    APPS_COLUMN_SUBTITLE + " TEXT," +
                    APPS_COLUMN_ICON + " TEXT," +
                    APPS_COLUMN_LINK + " TEXT)";

    private static final String SQL_DELETE_APPS =
            "DROP TABLE IF EXISTS " + APPS_TABLE_NAME;

    public DBmZTO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_APPS);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_APPS);
        onCreate(db);
    }
    /**
     * Routing downgrades to onUpgrade means a lower version also wipes and recreates the table,
     * instead of SQLiteOpenHelper's default exception.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    public void clear(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes all rows. The database is closed afterwards, so a later call
        // reopens it through getWritableDatabase.
        db.delete(APPS_TABLE_NAME,null,null);
        db.close();
    }
}
