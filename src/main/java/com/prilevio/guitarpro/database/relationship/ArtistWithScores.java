package com.prilevio.guitarpro.database.relationship;

import com.prilevio.guitarpro.database.entity.ScoreEntity;

import java.util.List;

/**
 * Pairs an artist id and name with its list of scores; the list stays null until something assigns
 * it.
 */
public class ArtistWithScores {

    public long id;
    public String name;

    public List<ScoreEntity> scoreEntities;
}
