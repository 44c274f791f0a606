package com.prilevio.guitarpro.database.relationship;

import com.prilevio.guitarpro.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.database.entity.LyricsEntity;
import com.prilevio.guitarpro.database.entity.MusicWriterEntity;
import com.prilevio.guitarpro.database.entity.TabberEntity;

public class ScoreWithInformations  extends ScoreWithArtistAndAlbum {

    /**
     * Each of these keys sits beside an entity field below, and either one can be set without the
     * other.
     */
    public long copyrightID;
    public long lyricsID;
    public long musicWriterID;
    public long tabberID;

    public CopyrightEntity copyrightEntity;

    public LyricsEntity lyricsEntity;

    public MusicWriterEntity musicWriterEntity;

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
