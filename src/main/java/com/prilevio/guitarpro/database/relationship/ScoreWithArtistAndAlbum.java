package com.prilevio.guitarpro.database.relationship;

import com.prilevio.guitarpro.database.entity.AlbumEntity;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.database.entity.TitleEntity;

/**
 * A score's keys and file names held beside its title, artist and album entities, which stay null
 * until assigned.
 */
public class ScoreWithArtistAndAlbum {

    public long id;

    public long albumID;
    public long artistID;

    public TitleEntity titleEntity;

    public ArtistEntity artistEntity;

    public AlbumEntity albumEntity;


    public String filename;
    public String oiginalFilename;

    public boolean favorite;

}
