/*
 * Binds score rows from a cursor whose columns are the id (0), title (1), artist (2), album (3)
 * and favorite flag (4), followed by a filename column and a modification text column. The
 * subtitle depends on the detail type, and rows named with the MSB scheme are enabled only while
 * the store is signed in and reachable. Bookmark toggles are written to FilesDatabase at once and
 * also recorded in favoriteOverride, so rows rebound from the same cursor show the new state.
 */
package com.prilevio.guitarpro.database;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CompoundButton;

import com.prilevio.guitarpro.ListPresenterFragment;
import com.prilevio.guitarpro.application.GPApplication;
import com.prilevio.guitarpro.msb.MSBLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScoreCursorAdapter extends DataCursorAdapter {

	private Context context;
	
	public ScoreCursorAdapter(Context context, Cursor cursor, int flags, DetailType detail) {
		super(context, cursor, flags, detail);
		this.context = context; 
	}
	
	public boolean willRemoveFromArrayWhenNoMoreFavorite() {
		return removeFromArrayWhenNoMoreFavorite;
	}

	public void setRemoveFromArrayWhenNoMoreFavorite(
			boolean removeFromArrayWhenNoMoreFavorite) {
		this.removeFromArrayWhenNoMoreFavorite = removeFromArrayWhenNoMoreFavorite;
	}

	private boolean removeFromArrayWhenNoMoreFavorite = false;
	
	/**
	 * IDs whose favorite flag was toggled since the cursor was loaded; null whenever no toggle is
	 * pending.
	 */
	private List<Long> favoriteOverride = null;

	/**
	 * Inverts the cursor's flag for overridden IDs, for example a stored 0 with the ID in
	 * favoriteOverride gives true.
	 */
	private boolean isFavorite(Cursor cursor) {
		
		boolean favorite = cursor.getInt(4) == 0 ? false : true;
		
		if (favoriteOverride != null) {
			if (favoriteOverride.contains(cursor.getLong(0)))
				return !favorite;
			else return favorite;
		} else {
			return favorite;
		}
	}
	
	private void overrideFavorite(long id) {
		// The list has not been created
		if (favoriteOverride == null) {
			favoriteOverride = new ArrayList<Long>();
		}
		
		// The removal uses the index, and remove(int) drops that position instead of looking up a
		// Long value.
		int index = favoriteOverride.indexOf(id);
		
		// Already overridden: toggling back cancels the override
		if (index != -1) {
			favoriteOverride.remove(index);
		} else {
			favoriteOverride.add(id);
		}
		
		// Remove the list when not used anymore
		if (favoriteOverride.size() == 0) {
			favoriteOverride = null;
		}
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        
        ViewHolder holder = (ViewHolder) view.getTag();
		
        // In TITLE header mode the filename sits one column earlier, at 5; the modification text
        // always follows it.
        int fileTag = 6; // Index for the file tag column: used to know if the file is from MSB
        
        if (headerMode == HeaderMode.TITLE) {
			fileTag = 5;
		}
        
        holder.titleView.setText(cursor.getString(1));
        String subtitle;
		
		switch (this.detail) {
		case ARTIST:
			//artist
			subtitle = cursor.getString(2);
			holder.subtitleView.setText(subtitle);
			break;
		case ALBUM:
			//album
			subtitle = cursor.getString(3);
			holder.subtitleView.setText(subtitle);
			break;
		case ALBUM_AND_ARTIST:
			String artist = cursor.getString(2);
			String album = cursor.getString(3);
	        
	        // With both set the subtitle is "album - artist", for example "Live - Band"; a lone
	        // value is shown by itself.
	        if(artist == null && album == null){
	        	holder.subtitleView.setText("");
	        }else if(artist != null && album == null){
	        	holder.subtitleView.setText(artist);
	        }else if(artist == null && album != null){
	        	holder.subtitleView.setText(album);
	        }else if(artist != null && album != null){
	        	subtitle = album +" - "+artist;
	        	holder.subtitleView.setText(subtitle);
	        }
			break;
		case NOTHING:
			//nothing
			holder.subtitleView.setText("");
			break;
		default:
			break;
		}
		
		updateHeaderAndDividerVisibility(holder, cursor);
		
		// MSB rows are enabled only while the loader is signed in and the store reachable, and a
		// non-null modification text is appended after a separator character.
		if (cursor.getString(fileTag).startsWith(FileListDataSource.MSBFileScheme())) {
			MSBLoader msbLoader = GPApplication.sharedInstance().getMsbLoader();
			ListPresenterFragment.enableDisableView(view, msbLoader.isSignedIn() && msbLoader.isMSBReachable());
			
			String modified = cursor.getString(fileTag + 1);
			
			// Display information about the score modification date
			if (modified != null) {
				holder.subtitleView.setText(holder.subtitleView.getText() + " \u25CF " + modified);
			}
			
			
			holder.msbIcon.setVisibility(View.VISIBLE);
		} else{
			ListPresenterFragment.enableDisableView(view, true);
			holder.msbIcon.setVisibility(View.GONE);
		}
		
		// The old listener is removed before setChecked so that binding a recycled view does not
		// fire a database write for the previous row.
		holder.bookmark.setOnCheckedChangeListener(null);
		
		// The row ID is kept on the button because the cursor has moved on by the time the
		// listener runs.
		holder.bookmark.setTag(cursor.getLong(0));
		holder.bookmark.setVisibility(View.VISIBLE);
		holder.bookmark.setChecked(isFavorite(cursor));
		
		holder.bookmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Long scoreID = (Long) buttonView.getTag();
				FilesDatabase.setFavorite(scoreID, isChecked);
				
				// Recording the toggle lets a rebind from the unchanged cursor show the flag just
				// written.
				overrideFavorite(scoreID);
			}
		});
	}

	@Override
	protected String headerString(Cursor cursor) {
		// Falls back to JOKER; ADD_DATE and OPEN_DATE both read column 5 as milliseconds, and
		// TITLE upper-cases with the default locale before taking the prefix.
		String header = "" + JOKER;
		switch (headerMode) {
		case ADD_DATE:
			long timeValue = cursor.getLong(5);
			Date date = new Date(timeValue);
			header = dateToString(date, context);
			break;
		case OPEN_DATE:
			long timeValue2 = cursor.getLong(5);
			Date date2 = new Date(timeValue2);
			header = dateToString(date2, context);
			break;
		case TITLE:
			header = "" + prefix(cursor.getString(1).toUpperCase(Locale.getDefault()));
			break;
		default:
			break;
		}
        return header;
		
	}
}
