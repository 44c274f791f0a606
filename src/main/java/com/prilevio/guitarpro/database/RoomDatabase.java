/*
 * Declares the app's Room database at schema version 6, with its entities and a Date converter.
 * The instance is one per process, built lazily with double-checked locking on a volatile field. A
 * shared fixed pool of four threads is provided for database writes. Two registered migrations
 * carry existing databases from version 4 to 5 and from 5 to 6.
 */
package com.prilevio.guitarpro.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.prilevio.guitarpro.database.converter.DateConverter;
import com.prilevio.guitarpro.database.dao.ScoreDao;
import com.prilevio.guitarpro.database.entity.AlbumEntity;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.database.entity.LyricsEntity;
import com.prilevio.guitarpro.database.entity.MusicWriterEntity;
import com.prilevio.guitarpro.database.entity.NotePadEntity;
import com.prilevio.guitarpro.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.database.entity.TabberEntity;
import com.prilevio.guitarpro.database.entity.TitleEntity;
import com.prilevio.guitarpro.database.entity.TrackCustomizationEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {ScoreEntity.class, ArtistEntity.class, AlbumEntity.class, TitleEntity.class,
        CopyrightEntity.class, LyricsEntity.class, MusicWriterEntity.class, TabberEntity.class,
        ScoreCustomizationEntity.class, TrackCustomizationEntity.class, NotePadEntity.class},
        version = 6)
@TypeConverters(DateConverter.class)
public abstract class RoomDatabase extends androidx.room.RoomDatabase {

    private static volatile RoomDatabase sInstance;

    private static final int NUMBER_OF_THREADS = 4;
    // Four threads can run submitted tasks concurrently, so writes submitted here are not
    // guaranteed to run in submission order.
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    public abstract ScoreDao scoreDao();

    public static RoomDatabase getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (RoomDatabase.class) {
                if (sInstance == null) {
                    // The application context is used so the singleton does not keep an Activity
                    // alive.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                                    RoomDatabase.class, DATABASE_FILLENAME)
                            .addMigrations(MIGRATION_4_5).addMigrations(MIGRATION_5_6).build();
                }
            }
        }
        return sInstance;
    }

    // Changing this name would make Room open a different, empty database file.
    private static final String DATABASE_FILLENAME = "files.database";

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Rows holding 0 in lastOpenedDate are set to NULL.
            database.execSQL("UPDATE Score SET lastOpenedDate = NULL WHERE lastOpenedDate == 0");
        }
    };

    // Adds indices on the Score foreign-key columns and on TrackCustomization's link column. Room
    // validates the migrated schema, so these names must match Room's index_Table_column naming
    // for the version 6 entities.
    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE INDEX index_Score_title_id ON Score(title_id)");
            database.execSQL("CREATE INDEX index_Score_artist_id ON Score(artist_id)");
            database.execSQL("CREATE INDEX index_Score_album_id ON Score(album_id)");
            database.execSQL("CREATE INDEX index_Score_copyright_id ON Score(copyright_id)");
            database.execSQL("CREATE INDEX index_Score_lyrics_id ON Score(lyrics_id)");
            database.execSQL("CREATE INDEX index_Score_musicwriter_id ON Score(musicwriter_id)");
            database.execSQL("CREATE INDEX index_Score_tabber_id ON Score(tabber_id)");
            database.execSQL("CREATE INDEX index_Score_scoreCustomization_id ON Score(scoreCustomization_id)");
            database.execSQL("CREATE INDEX index_TrackCustomization_scoreCustomization_id ON TrackCustomization(scoreCustomization_id)");
        }
    };
}
