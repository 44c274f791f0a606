/*
 * Binds note-pad rows from a cursor whose column 1 is the title and column 2 a last-opened time in
 * milliseconds, shown through dateToString. The MSB icon and bookmark are always hidden, and
 * section headers use the prefix of the upper-cased title.
 */
package com.prilevio.guitarpro.database;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import java.sql.Date;

public class NotePadCursorAdapter extends DataCursorAdapter {
	
	private static final int titleIndex = 1;
	private static final int lastOpenedDateIndex = 2;
	
	public NotePadCursorAdapter(Context context, Cursor cursor, int flags, DetailType detail) {
		super(context, cursor, flags, detail);
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        //title
        String title = cursor.getString(titleIndex);
        holder.titleView.setText(title);
        
        //last opened date
        long timeValue = cursor.getLong(lastOpenedDateIndex);
        // java.sql.Date extends java.util.Date, so it goes to the same dateToString that
        // ScoreCursorAdapter uses.
        Date date = new java.sql.Date(timeValue);
        holder.subtitleView.setText(dateToString(date, context));
        
        updateHeaderAndDividerVisibility(holder, cursor);
        holder.msbIcon.setVisibility(View.GONE);
        holder.bookmark.setVisibility(View.GONE);
    }
	
	@Override
	protected String headerString(Cursor cursor) {
        String header = "" + prefix(cursor.getString(titleIndex).toUpperCase());
        return header;
	}

}
