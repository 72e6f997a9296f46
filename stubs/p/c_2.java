package p;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stands in for the media engine's StandaloneDatabaseProvider: the engine's internal database,
 * "exoplayer_internal.db", which the app deletes when it resets the playback cache.
 */
public final class c_2 extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "exoplayer_internal.db";

    public c_2(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
