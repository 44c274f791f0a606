/*
 * Holds one title row's id and name plus the ScoreEntity rows whose titleID matches that id,
 * filled by Room through @Relation.
 */
package com.prilevio.guitarpro.huawei.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;

import java.util.List;

public class TitleWithScores {
    @ColumnInfo(name = "id")
    public long id;
    @ColumnInfo(name = "name")
    public String name;

    @Relation(parentColumn = "id", entityColumn = "titleID")
    public List<ScoreEntity> scoreEntities;
}
