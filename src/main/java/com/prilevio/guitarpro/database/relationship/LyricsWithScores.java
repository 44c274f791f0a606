/*
 * Room result shape that pairs one lyrics row's _id and name with every ScoreEntity whose
 * lyrics_id equals that _id.
 */
package com.prilevio.guitarpro.database.relationship;

import androidx.room.ColumnInfo;
import androidx.room.Relation;

import com.prilevio.guitarpro.database.entity.ScoreEntity;

import java.util.List;

public class LyricsWithScores {

    @ColumnInfo(name = "_id")
    public long id;
    public String name;

    @Relation(parentColumn = "_id", entityColumn = "lyrics_id")
    public List<ScoreEntity> scoreEntities;
}
