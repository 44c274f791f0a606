/*
 * Shows the tunings available for a track's instrument type as check-and-label rows and applies a
 * tapped tuning to that track. setTrack loads the tuning table from GPXExporter, keeps the list
 * for the track's instrument type and preselects the entry matching the track's tuning name. A row
 * click stores that entry in currentSelection, and setNewTuning writes its numbers and name to the
 * track. The adapter then redraws, moving the check mark to the row whose name equals the track's
 * tuning name.
 */
package com.prilevio.guitarpro.notepad.lists;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.scorestructure.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class TuningListFragment extends CustomListFragment {

	private Track track;
	private int currentIndex = 0;

	/**
	 * Entry to apply to the track; stays null until setTrack finds a match or a row is clicked,
	 * and setNewTuning does nothing while it is null.
	 */
	private Hashtable<String, String> currentSelection = null;
	/**
	 * Each entry is read through its "name" and "tuning" keys; null when the instrument type has
	 * no tunings, which leaves the list empty.
	 */
	private List<Hashtable<String, String>> tuningsDisplayed;

	public void setTrack(Track t) {
		this.track = t;
		if (this.track != null) {
			String instrType = this.track.getInstrType();
			Hashtable<String, List<Hashtable<String, String>>> tunings = GPXExporter
					.getTuningFromString();
			this.tuningsDisplayed = tunings.get(instrType);
			if ((this.tuningsDisplayed != null)
					&& (this.track.getTuningName() != null)) {
				for (Hashtable<String, String> dict : this.tuningsDisplayed) {
					// containsValue compares the name with every value of the entry, not only
					// "name", and the first match wins.
					if (dict.containsValue(this.track.getTuningName())) {
						this.currentSelection = dict;
						break;

					}
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TuningsListAdapter adapter = new TuningsListAdapter(this.getActivity());
		// Rows come from tuningsDisplayed, so the list stays empty unless setTrack has filled it.
		this.list.setAdapter(adapter);
	}

	public void setNewTuning() {
		if (this.currentSelection != null) {
			// The tuning string "40 45 50 55 59 64" becomes [40, 45, 50, 55, 59, 64]; a token that
			// is not an integer makes Integer.valueOf throw before the track changes.
			String[] tuning = this.currentSelection.get("tuning").split(" ");
			List<String> list = Arrays.asList(tuning);
			List<Integer> int_tuning = new ArrayList<Integer>();
			for (String str : list) {
				int_tuning.add(Integer.valueOf(str));
			}
			this.track.setTuning(int_tuning);
			this.track.setTuningName(this.currentSelection.get("name"));
		}
	}

	/**
	 * ListAdapter : affiche une série de lignes "check label" devant permettre
	 * de sélectionner un accordage
	 */
	public class TuningsListAdapter extends ArrayAdapter<String> {
		private Context context = null;

		public class OnTuningClickListener implements OnClickListener {
			private int mPosition;

			OnTuningClickListener(int position) {
				this.mPosition = position;
			}

			@Override
			public void onClick(View view) {
				// A click on the tuning the track already uses is ignored.
				if (!tuningsDisplayed.get(this.mPosition).get("name")
						.equals(track.getTuningName())) {
					currentSelection = tuningsDisplayed.get(this.mPosition);
					setNewTuning();
					// Redrawing reruns getView, so the check mark follows the new tuning name.
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Crée un adapter affichant les accordages disponibles pour la piste
		 * 
		 * @param context
		 *            Le Context utilisé (une Activity)
		 */
		public TuningsListAdapter(Context context) {
			// Resource 0 is never used, because getView inflates its own layout and getCount reads
			// tuningsDisplayed instead of the adapter's own items.
			super(context, 0);
			this.context = context;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			int value = 0;
			if (tuningsDisplayed != null) {
				value = tuningsDisplayed.size();
			}
			return value;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				// The cast needs the context to be an Activity.
				LayoutInflater inflater = ((Activity) this.context)
						.getLayoutInflater();
				view = inflater.inflate(R.layout.check_and_label_row, parent,
						false);
			}
			TextView tv = (TextView) view
					.findViewById(R.id.check_and_label_Label);
			tv.setText(tuningsDisplayed.get(position).get("name"));

			ImageView iv = (ImageView) view
					.findViewById(R.id.check_and_label_imageView);
			// A null tuning name on the track leaves every row unchecked.
			if (tuningsDisplayed.get(position).get("name").equals(
					track.getTuningName())) {
				iv.setImageResource(R.drawable.check);
				// This side effect keeps currentIndex in step with the row shown as checked.
				currentIndex = position;
			} else {
				iv.setImageResource(R.drawable.uncheck);
			}
			// Recycled views carry the listener of their previous position, so a fresh one is
			// attached on every bind.
			view.setOnClickListener(new OnTuningClickListener(position));
			return view;
		}
	}
}
