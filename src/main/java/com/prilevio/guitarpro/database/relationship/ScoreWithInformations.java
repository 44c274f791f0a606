package com.prilevio.guitarpro.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.database.entity.LyricsEntity;
import com.prilevio.guitarpro.database.entity.MusicWriterEntity;
import com.prilevio.guitarpro.database.entity.TabberEntity;

public class ScoreWithInformations  extends ScoreWithArtistAndAlbum {

    /**
     * Each of these keys sits beside an entity field below, and either one can be set without the
     * other.
     */
    @ColumnInfo(name = "copyright_id")
    public long copyrightID;
    @ColumnInfo(name = "lyrics_id")
    public long lyricsID;
    @ColumnInfo(name = "musicwriter_id")
    public long musicWriterID;
    @ColumnInfo(name = "tabber_id")
    public long tabberID;

    @Relation(parentColumn = "copyright_id", entityColumn = "_id")
    public CopyrightEntity copyrightEntity;

    @Relation(parentColumn = "lyrics_id", entityColumn = "_id")
    public LyricsEntity lyricsEntity;

    @Relation(parentColumn = "musicwriter_id", entityColumn = "_id")
    public MusicWriterEntity musicWriterEntity;

    @Relation(parentColumn = "tabber_id", entityColumn = "_id")
    public TabberEntity tabberEntity;


    public String getCopyRight() {
        return copyrightEntity != null ? copyrightEntity.getName() : null;
    }
    public String getLyrics() {
        return lyricsEntity != null ? lyricsEntity.getName() : null;
    }
    public String getMusicWriter() {
        return musicWriterEntity != null ? musicWriterEntity.getName() : null;
    }
    public String getTabber() {
        return tabberEntity != null ? tabberEntity.getName() : null;
    }
}
