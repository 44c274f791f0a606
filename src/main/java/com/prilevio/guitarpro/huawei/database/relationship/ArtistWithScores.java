/*
 * Holds one artist row's id and name plus the ScoreEntity rows whose artistID matches that id,
 * filled by Room through @Relation.
 */
package com.prilevio.guitarpro.huawei.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;

import java.util.List;

public class ArtistWithScores {
    @ColumnInfo(name = "id")
    public long id;
    @ColumnInfo(name = "name")
    public String name;

    @Relation(parentColumn = "id", entityColumn = "artistID")
    public List<ScoreEntity> scoreEntities;

}
