/*
 * Keeps two SQLite tables behind one SQLiteOpenHelper. News rows are keyed by a unique uuid, and
 * their description column doubles as the article saved for offline reading. Notifications are
 * kept in arrival order. InsertNews and GetNews feed the lists, SetDescription and
 * CleanAllDescriptions control what the offline query returns, and the notification methods store
 * and list pushes; each method opens the database through the helper when called.
 */
package net.bravazo.technews.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Entities.TechieNotification;

/**
 * Local database of fetched news and received notifications.
 */
public class StorageHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "technews.db";
    /**
     * Raising this number runs onUpgrade, which drops both tables along with all stored data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NEWS = "news";
    private static final String TABLE_NOTIFICATIONS = "notifications";

    public StorageHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uuid is UNIQUE, so a post can be stored only once; InsertNews relies on this by updating
        // by uuid before it inserts.
        db.execSQL("CREATE TABLE " + TABLE_NEWS + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, "
                + "description TEXT, "
                + "image_url TEXT, "
                + "slug TEXT, "
                + "provider TEXT, "
                + "published_at TEXT, "
                + "type TEXT, "
                + "uuid TEXT UNIQUE)");
        // SQLite fills in created_at on insert; GetNotifications does not read it back.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, "
                + "body TEXT, "
                + "image TEXT, "
                + "type TEXT, "
                + "url TEXT, "
                + "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the tables instead of migrating them discards saved articles and notifications
        // on any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    /**
     * Inserts a news row and returns its id. A post whose uuid is already stored is refreshed
     * instead (keeping any saved description) and gives -1, as does a failed insert.
     */
    public long InsertNews(News news) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", news.getTitle());
        values.put("image_url", news.getImageUrl());
        values.put("slug", news.getSlug());
        values.put("provider", news.getNewsProvider());
        values.put("published_at", news.getPublishedAt());
        values.put("type", news.getType());
        values.put("uuid", news.getUuid());

        // The update runs first: an existing row is refreshed with the fields above, and because
        // description is not among them, a saved offline copy survives. Only when no row matched
        // is the description added and a new row inserted; insert returns -1 on failure.
        if (db.update(TABLE_NEWS, values, "uuid = ?", new String[]{news.getUuid()}) > 0) return -1;
        if (news.getDescription() != null) values.put("description", news.getDescription());
        return db.insert(TABLE_NEWS, null, values);
    }

    /**
     * Returns the stored news of the given type, newest first; "offline" returns every row that
     * has a saved description.
     */
    public ArrayList<News> GetNews(String type) {
        ArrayList<News> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selection;
        String[] args;
        // The offline list ignores type and selects every row that has a saved description,
        // whether news or techroom.
        if ("offline".equals(type)) {
            selection = "description IS NOT NULL";
            args = null;
        } else {
            selection = "type = ?";
            args = new String[]{type};
        }
        Cursor cursor = db.query(TABLE_NEWS,
                new String[]{"id", "title", "description", "image_url", "slug", "provider", "published_at", "type", "uuid"},
                selection, args, null, null, "published_at DESC");
        try {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order above, so a change to one needs a
                // matching change to the other.
                list.add(new News(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8)));
            }
        } finally {
            // The cursor is closed in finally so that a failing row read does not leak it.
            cursor.close();
        }
        return list;
    }

    /**
     * Sets (or clears, with null) the saved description. Returns the number of rows updated.
     */
    public long SetDescription(int id, String description) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // putNull writes SQL NULL, which removes the row from the offline list.
        if (description == null) values.putNull("description");
        else values.put("description", description);
        return db.update(TABLE_NEWS, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Clears every saved description. Returns the number of rows updated.
     */
    public long CleanAllDescriptions() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.putNull("description");
        // Limiting the update to non-null rows makes the returned count equal to the number of
        // articles that were saved.
        return db.update(TABLE_NEWS, values, "description IS NOT NULL", null);
    }

    /**
     * Deletes every news row. Returns the number of rows deleted.
     */
    public int DeleteAllNews() {
        SQLiteDatabase db = getWritableDatabase();
        // The clause "1" matches every row, and the call returns the number of rows deleted.
        return db.delete(TABLE_NEWS, "1", null);
    }

    public long InsertNotification(TechieNotification notification) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", notification.getTitle());
        values.put("body", notification.getBody());
        // The processed image turns "" into null, so empty and missing images are stored the same
        // way; uuid, tag and publishedAt are not stored.
        values.put("image", notification.getProcessedImage());
        values.put("type", notification.getType());
        values.put("url", notification.getUrl());
        return db.insert(TABLE_NOTIFICATIONS, null, values);
    }

    /**
     * Returns the stored notifications, newest first.
     */
    public ArrayList<TechieNotification> GetNotifications() {
        ArrayList<TechieNotification> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICATIONS,
                new String[]{"id", "title", "body", "image", "url", "type"},
                null, null, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                // uuid, tag and publishedAt were never stored, so they come back as null; the
                // projection's url and type go to their own constructor slots.
                list.add(new TechieNotification(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), null, cursor.getString(4),
                        null, null, cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes one notification. Returns the number of rows deleted.
     */
    public int DeleteNotification(int id) {
        return getWritableDatabase().delete(TABLE_NOTIFICATIONS, "id = ?", new String[]{String.valueOf(id)});
    }
}
