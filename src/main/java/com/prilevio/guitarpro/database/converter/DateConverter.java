/*
 * Lets Room store Date fields as epoch-millisecond integers and read them back, mapping null to
 * null in both directions.
 */
package com.prilevio.guitarpro.database.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date toDate(Long timeStamp) {
        return timeStamp == null ? null : new Date(timeStamp);
    }

    @TypeConverter
    public static Long toTimeStamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
