/*
 * Room result shape for one score row. It holds the row's own columns plus the title, artist and
 * album entities, which Room loads by matching title_id, artist_id and album_id against each
 * entity's _id.
 */
package com.prilevio.guitarpro.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.database.entity.AlbumEntity;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.database.entity.TitleEntity;

public class ScoreWithArtistAndAlbum {

    @ColumnInfo(name = "_id")
    public long id;

    @ColumnInfo(name = "album_id")
    public long albumID;
    @ColumnInfo(name = "artist_id")
    public long artistID;
    @ColumnInfo(name = "title_id")
    public long titleID;

    /**
     * Holds null when no title row has an _id equal to this title_id.
     */
    @Relation(parentColumn = "title_id", entityColumn = "_id")
    public TitleEntity titleEntity;

    @Relation(parentColumn = "artist_id", entityColumn = "_id")
    public ArtistEntity artistEntity;

    @Relation(parentColumn = "album_id", entityColumn = "_id")
    public AlbumEntity albumEntity;


    public String filename;
    @ColumnInfo(name = "originalFilename")
    public String oiginalFilename;

    public boolean favorite;

}
