package com.prilevio.guitarpro.database.relationship;

import com.prilevio.guitarpro.database.entity.ScoreEntity;

import java.util.List;

public class TitleWithScores {

    public long id;
    public String name;

    public List<ScoreEntity> scoreEntities;
}
