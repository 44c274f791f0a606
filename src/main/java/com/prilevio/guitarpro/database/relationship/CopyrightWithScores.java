package com.prilevio.guitarpro.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.database.entity.ScoreEntity;

import java.util.List;

public class CopyrightWithScores {

    @ColumnInfo(name = "_id")
    public long id;
    public String name;

    @Relation(parentColumn = "_id", entityColumn = "copyright_id")
    public List<ScoreEntity> scoreEntities;
}
