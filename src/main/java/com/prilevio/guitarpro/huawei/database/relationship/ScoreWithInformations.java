package com.prilevio.guitarpro.huawei.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.huawei.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.huawei.database.entity.LyricsEntity;
import com.prilevio.guitarpro.huawei.database.entity.MusicWriterEntity;
import com.prilevio.guitarpro.huawei.database.entity.TabberEntity;

public class ScoreWithInformations extends ScoreWithArtistAndAlbum {
    @ColumnInfo(name = "copyrightID")
    public long copyrightID;
    @ColumnInfo(name = "lyricsID")
    public long lyricsID;
    @ColumnInfo(name = "musicWriterID")
    public long musicWriterID;
    @ColumnInfo(name = "tabberID")
    public long tabberID;

    /**
     * Each relation is resolved by a separate Room lookup on id; a key with no matching row leaves
     * the field null.
     */
    @Relation(entity = CopyrightEntity.class, parentColumn = "copyrightID", entityColumn = "id",
            projection = {"name"})
    public CopyrightEntity copyrightEntity;

    @Relation(entity = LyricsEntity.class, parentColumn = "lyricsID", entityColumn = "id",
            projection = {"name"})
    public LyricsEntity lyricsEntity;

    @Relation(entity = MusicWriterEntity.class, parentColumn = "musicWriterID", entityColumn = "id",
            projection = {"name"})
    public MusicWriterEntity musicWriterEntity;

    @Relation(entity = TabberEntity.class, parentColumn = "tabberID", entityColumn = "id",
            projection = {"name"})
    public TabberEntity tabberEntity;

    public String getCopyRight() {
        if (copyrightEntity != null) return copyrightEntity.getName();
        else return null;
    }

    public String getLyrics() {
        if (lyricsEntity != null) return lyricsEntity.getName();
        else return null;
    }

    public String getMusicWriter() {
        if (musicWriterEntity != null) return musicWriterEntity.getName();
        else return null;
    }

    public String getTabber() {
        if (tabberEntity != null) return tabberEntity.getName();
        else return null;
    }
}
