/*
 * Records anime episodes as (anime_id, ep_number) rows in an "explored" table of episodes.db.
 * insertExplored adds a row and reports whether the insert succeeded. isExplored queries for a
 * matching pair and is true when at least one row comes back. A version change drops the table
 * along with all its records.
 */
package zoro.hd.to.watch.anime.online.utils_zto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EpisodeDBMZTO extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "episodes.db";

    private static final String EXPLORED_TABLE = "explored";
    private static final String ANIME_ID="anime_id";
    private static final String EP_NUMBER="ep_number";

    /**
     * The table has no key or unique constraint, so inserting the same pair twice keeps two rows,
     * and isExplored is still simply true.
     */
    private static final String CREATE_EXPLORED_TABLE = "CREATE TABLE IF NOT EXISTS " + EXPLORED_TABLE + "(" + ANIME_ID + " INTEGER, " + EP_NUMBER + " REAL);";

    public EpisodeDBMZTO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EXPLORED_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + EXPLORED_TABLE);
        onCreate(db);
    }

    public boolean insertExplored(int anime_id, float ep_number){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues map = new ContentValues();
        map.put(ANIME_ID,anime_id);
        // ep_number is REAL so fractional episodes such as 12.5 fit. It is stored as the float's
        // decimal text reads, so 12.3f is 12.3 and not its widened 12.300000190734863, and the
        // query in isExplored finds it.
        map.put(EP_NUMBER,Double.parseDouble(Float.toString(ep_number)));
        long insert = db.insert(EXPLORED_TABLE, null, map);
        // SQLiteDatabase.insert returns -1 on failure, so this is false only when the row was not
        // written.
        return !(insert == -1);
    }
    public boolean isExplored(int anime_id, float ep_number){
        SQLiteDatabase db = getReadableDatabase();
        // The episode number enters the SQL as Float's string form, the same text insertExplored
        // parses. So 12.5f is written as 12.5 and matches the stored value.
        String queryString = "select * from " + EXPLORED_TABLE + " where " + ANIME_ID +  "=" +anime_id + " and " + EP_NUMBER + "=" +ep_number ;
        Cursor cursor = db.rawQuery(queryString, null);

        boolean isExplored;
        try {
            if(cursor != null){
                cursor.moveToFirst();
            }
            // On an empty result the cursor is already after the last row, which gives false.
            isExplored = !cursor.isAfterLast() && cursor.getCount()>0;
            cursor.close();
            return isExplored;
        } catch (SQLiteException exception){
            Log.e("Explored Table Error", exception.getMessage());
            return false;
        }
    }
}
