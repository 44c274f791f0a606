/*
 * Pairs a music writer row's id and name with the ScoreEntity rows whose musicWriterID equals it;
 * Room fills the list, empty when none match.
 */
package com.prilevio.guitarpro.huawei.database.relationship;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;

import java.util.List;

public class MusicWriterWithScores {
    @ColumnInfo(name = "id")
    public long id;
    @ColumnInfo(name = "name")
    public String name;

    @NonNull
    @Relation(parentColumn = "id", entityColumn = "musicWriterID")
    public List<ScoreEntity> scoreEntities;
}
