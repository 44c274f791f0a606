/*
 * Holds one album row's id and name plus the ScoreEntity rows whose albumID matches that id,
 * filled by Room through @Relation.
 */
package com.prilevio.guitarpro.huawei.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;

import java.util.List;

public class AlbumWithScores {
    @ColumnInfo(name = "id")
    public long id;
    @ColumnInfo(name = "name")
    public String name;

    @Relation(parentColumn = "id", entityColumn = "albumID")
    public List<ScoreEntity> scoreEntities;

}
