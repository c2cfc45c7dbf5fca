/*
 * Stores bookmarked anime in a "favs" table of favs.db, one row per anime. The id column holds the
 * anime's own id rather than a generated one. BookmarkAnime inserts the fields of a
 * FavoriteItemZTO, UnBookmarkAnime deletes by that id, and isBookmarked checks whether a row with
 * it exists. Each returns a boolean and reports failure without throwing. Any version change, up
 * or down, drops the table and every bookmark.
 */
package zoro.hd.to.watch.anime.online.utils_zto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import zoro.hd.to.watch.anime.online.api_zto.models_zto.FavoriteItemZTO;

public class FavDBMZTO extends SQLiteOpenHelper {

    public static final String FAV_TABLE_NAME = "favs";

    public static final String _ID = "id";
    public static final String FAV_COLUMN_NAME = "name";
    public static final String FAV_COLUMN_FULLSLUG = "full_slug";
    public static final String FAV_COLUMN_POSTER = "poster";
    public static final String FAV_COLUMN_TYPE = "type";
    public static final String FAV_COLUMN_STATUS = "status";
    public static final String FAV_COLUMN_STARTAIRING = "start_airing";

    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "favs.db";

    private static final String SQL_CREATE_FAVS =
            "CREATE TABLE " + FAV_TABLE_NAME + " ( "+
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    FAV_COLUMN_NAME +" TEXT," +
                    FAV_COLUMN_FULLSLUG + " TEXT," +
                    FAV_COLUMN_POSTER + " TEXT," +
                    FAV_COLUMN_TYPE +" TEXT," +
                    FAV_COLUMN_STATUS + " TEXT," +
                    FAV_COLUMN_STARTAIRING + " TEXT)";

    private static final String SQL_DELETE_FAVS =
            "DROP TABLE IF EXISTS " + FAV_TABLE_NAME;

    public FavDBMZTO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_FAVS);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_FAVS);
        onCreate(db);
    }
    /**
     * Downgrades also go through onUpgrade, so a lower version clears the bookmarks instead of
     * raising SQLiteOpenHelper's default exception.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    //Bookmark the Anime using the fav item and insert the Fav item in Fav Table
    public boolean BookmarkAnime(FavoriteItemZTO favoriteItem){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues map = new ContentValues();
        // Supplying the id overrides AUTOINCREMENT, so the anime id becomes the primary key.
        // Bookmarking the same anime twice breaks that key, and insert then returns -1, which
        // makes the result false.
        map.put(_ID,favoriteItem.getId());
        map.put(FAV_COLUMN_NAME,favoriteItem.getName());
        map.put(FAV_COLUMN_FULLSLUG,favoriteItem.getFull_slug());
        map.put(FAV_COLUMN_POSTER,favoriteItem.getPoster());
        map.put(FAV_COLUMN_TYPE,favoriteItem.getType());
        map.put(FAV_COLUMN_STATUS,favoriteItem.getStatus());
        map.put(FAV_COLUMN_STARTAIRING,favoriteItem.getStart_airing());
        // Any field left null is stored as NULL, since none of the text columns is NOT NULL.
        long insert = db.insert(FAV_TABLE_NAME, null, map);
        return !(insert == -1);
    }

    //Unbookmark the Anime using ANIME_ID and delete the item from Fav Table
    public boolean UnBookmarkAnime(int anime_id){
        SQLiteDatabase db = getWritableDatabase();
        // delete returns the number of rows removed. Because id is the primary key, that is 1 when
        // a bookmark existed and 0 otherwise.
        return db.delete(FAV_TABLE_NAME, "id=" + anime_id , null) > 0;
    }

    //Check Fav Table for the Anime Bookmark
    public boolean isBookmarked(int anime_id){
        SQLiteDatabase db = getReadableDatabase();
        // The id is concatenated straight into the query, and the result is read the same way as
        // in the episode table's check.
        String queryString = "SELECT * FROM " + FAV_TABLE_NAME + " WHERE " + _ID +  "=" + anime_id;
        Cursor cursor = db.rawQuery(queryString, null);

        boolean isExplored;
        try {
            if(cursor != null){
                cursor.moveToFirst();
            }
            // This is true only when a row with that id came back; an empty cursor is already
            // after the last row.
            isExplored = !cursor.isAfterLast() && cursor.getCount()>0;
            cursor.close();
            return isExplored;
        } catch (SQLiteException exception){
            Log.e("Explored Table Error", exception.getMessage());
            return false;
        }
    }
}
