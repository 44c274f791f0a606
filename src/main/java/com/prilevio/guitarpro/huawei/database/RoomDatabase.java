/*
 * Declares the app's Room database over the score, metadata, customization and note pad entities
 * at schema version 6, and hands out one lazily built instance. getInstance registers migrations
 * from version 4 to 5 and from 5 to 6, so stored databases at those versions are upgraded in
 * place. A fixed four-thread executor is exposed for callers that run writes off the main thread.
 */
package com.prilevio.guitarpro.huawei.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.prilevio.guitarpro.huawei.database.dao.ScoreDao;
import com.prilevio.guitarpro.huawei.database.entity.AlbumEntity;
import com.prilevio.guitarpro.huawei.database.entity.ArtistEntity;
import com.prilevio.guitarpro.huawei.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.huawei.database.entity.LyricsEntity;
import com.prilevio.guitarpro.huawei.database.entity.MusicWriterEntity;
import com.prilevio.guitarpro.huawei.database.entity.NotePadEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;
import com.prilevio.guitarpro.huawei.database.entity.TabberEntity;
import com.prilevio.guitarpro.huawei.database.entity.TitleEntity;
import com.prilevio.guitarpro.huawei.database.entity.TrackCustomizationEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * exportSchema makes Room write the schema file at build time. Raising version needs a matching
 * Migration registered in getInstance, because no destructive fallback is configured.
 */
@Database(entities = {
        TitleEntity.class,
        ArtistEntity.class,
        AlbumEntity.class,
        ScoreEntity.class,
        ScoreCustomizationEntity.class,
        TrackCustomizationEntity.class,
        CopyrightEntity.class,
        LyricsEntity.class,
        MusicWriterEntity.class,
        TabberEntity.class,
        NotePadEntity.class
}, version = 6, exportSchema = true)
public abstract class RoomDatabase extends androidx.room.RoomDatabase {
    // Name of the database file that Room creates in the app's database directory.
    private static final String DATABASE_FILLENAME = "files.database";

    private static final int NUMBER_OF_THREADS = 4;
    // Tasks submitted by different callers run concurrently on up to four threads, so separate
    // submissions have no guaranteed order.
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    // Being volatile, a thread that sees a non-null value also sees the fully built database under
    // double-checked locking.
    private static volatile RoomDatabase sInstance;

    public abstract ScoreDao scoreDao();

    // The outer check avoids locking once the database is built. The inner check stops two threads
    // that both saw null from building two instances. The application context is used so the
    // singleton holds no Activity.
    public static RoomDatabase getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (RoomDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            RoomDatabase.class, DATABASE_FILLENAME)
                            .addMigrations(MIGRATION_4_5)
                            .addMigrations(MIGRATION_5_6)
                            .build();
                }
            }
        }
        return sInstance;
    }

    // Rewrites stored lastOpenedDate values of 0 as NULL and leaves other dates unchanged.
    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // fix 0 values in lastOpenedDate field
            String insertStatementSQL =
                    "UPDATE Score " +
                    "SET lastOpenedDate = NULL " +
                    "WHERE lastOpenedDate == 0";
            database.execSQL(insertStatementSQL);
        }
    };

    // Adds indexes on the *_id columns of Score and TrackCustomization. execSQL runs a single
    // statement, so each CREATE INDEX gets its own call. Room checks the migrated schema, indices
    // included, against its entities, so these names and columns have to match those declarations.
    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String insertStatementSQL =
                    "CREATE INDEX index_Score_title_id ON Score(title_id)";
            database.execSQL(insertStatementSQL);

            insertStatementSQL =
                    "CREATE INDEX index_Score_artist_id ON Score(artist_id)";
            database.execSQL(insertStatementSQL);

            insertStatementSQL =
                    "CREATE INDEX index_Score_album_id ON Score(album_id)";
            database.execSQL(insertStatementSQL);

            insertStatementSQL =
                    "CREATE INDEX index_Score_copyright_id ON Score(copyright_id)";
            database.execSQL(insertStatementSQL);

            insertStatementSQL =
                    "CREATE INDEX index_Score_lyrics_id ON Score(lyrics_id)";
            database.execSQL(insertStatementSQL);

            insertStatementSQL =
                    "CREATE INDEX index_Score_musicwriter_id ON Score(musicwriter_id)";
            database.execSQL(insertStatementSQL);

            insertStatementSQL =
                    "CREATE INDEX index_Score_tabber_id ON Score(tabber_id)";
            database.execSQL(insertStatementSQL);

            insertStatementSQL =
                    "CREATE INDEX index_Score_scoreCustomization_id ON Score(scoreCustomization_id)";
            database.execSQL(insertStatementSQL);

            insertStatementSQL =
                    "CREATE INDEX index_TrackCustomization_scoreCustomization_id ON TrackCustomization(scoreCustomization_id)";
            database.execSQL(insertStatementSQL);
        }
    };
}
