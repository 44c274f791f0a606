/*
 * Maps one score row's id, foreign keys, favorite flag and file names, then lets Room attach the
 * matching artist, album and title entities by their id. Each of the three relations loads only
 * the name column.
 */
package com.prilevio.guitarpro.huawei.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.huawei.database.entity.AlbumEntity;
import com.prilevio.guitarpro.huawei.database.entity.ArtistEntity;
import com.prilevio.guitarpro.huawei.database.entity.TitleEntity;

public class ScoreWithArtistAndAlbum {
    @ColumnInfo(name = "id")
    public long id;
    @ColumnInfo(name = "artistID")
    public long artistID;
    @ColumnInfo(name = "albumID")
    public long albumID;
    @ColumnInfo(name = "favorite")
    public boolean favorite;
    @ColumnInfo(name = "titleID")
    public long titleID;
    @ColumnInfo(name = "filename")
    public String filename;
    /**
     * Room binds this field by the exact column string, so renaming it here without the table
     * column breaks the mapping.
     */
    @ColumnInfo(name = "oiginalFilename")
    public String oiginalFilename;

    /**
     * Null when no artist row has this artistID; only the name column of the matched row is
     * loaded.
     */
    @Relation(entity = ArtistEntity.class, parentColumn = "artistID", entityColumn = "id",
            projection = {"name"})
    public ArtistEntity artistEntity;
    @Relation(entity = AlbumEntity.class, parentColumn = "albumID", entityColumn = "id",
            projection = {"name"})
    public AlbumEntity albumEntity;
    @Relation(entity = TitleEntity.class, parentColumn = "titleID", entityColumn = "id",
            projection = {"name"})
    public TitleEntity titleEntity;
}
