package com.prilevio.guitarpro.huawei.database.relationship;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;

import java.util.List;

public class CopyrightWithScores {
    @ColumnInfo(name = "id")
    public long id;
    @ColumnInfo(name = "name")
    public String name;

    @NonNull
    @Relation(parentColumn = "id", entityColumn = "copyrightID")
    public List<ScoreEntity> scoreEntities;
}
