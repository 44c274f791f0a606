/*
 * Converts between millisecond epoch timestamps and Date values, mapping null to null in both
 * directions.
 */
package com.prilevio.guitarpro.huawei.database.converter;

import java.util.Date;

public class DateConverter {
    public static Date toDate(Long timeStamp) {
        return timeStamp != null ? new Date(timeStamp) : null;
    }

    public static Long toTimeStamp(Date date) {
        return date != null ? date.getTime() : null;
    }
}
