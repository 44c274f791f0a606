/*
 * Builds one ChordDiagramView child for each chord of the track whose isUseDragram flag is set,
 * and arranges these children in horizontally centred rows. buildChordsList does all of the work:
 * it picks how many diagrams fit on a row, gives each child its frame and adds it, then returns
 * the total height. onMeasure reads the lowest frame bottom for its height, and onLayout places
 * each child exactly at its frame. setTrack must be called first, or buildChordsList returns 0
 * without touching the children. Changes to interspace or string count only take effect at the
 * next build.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.scorestructure.Chord;
import com.prilevio.guitarpro.huawei.scorestructure.Track;

import java.util.ArrayList;
import java.util.List;

public class ChordDiagramsLayout extends IOSLinearLayout {
	/**
	 * Passed both as the interspace and as the name height when sizing a diagram, and is also
	 * handed to every child view.
	 */
	private float interspace = 12;
	private final Context context;
	private Track track;
	/**
	 * Cached by setTrack so callers can ask without scanning the chord list again.
	 */
	private boolean oneChordAtLeast = false;

	private int stringCount = 6;

	public ChordDiagramsLayout(Context context) {
		super(context);
		this.context = context;
	}

	public ChordDiagramsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setInterspace(float interspace) {
		// The absolute value stops a negative setting from producing negative diagram sizes.
		this.interspace = Math.abs(interspace);
	}

	public boolean isOneChordAtLeast() {
		return oneChordAtLeast;
	}

	public void setStringCount(int stringCount) {
		this.stringCount = stringCount;
	}

	private boolean oneChordAtLeast() {
		if (track == null) {
			return false;
		}
		List<Chord> chords = track.getChordCollection();
		for (Chord chord : chords) {
			if (chord.isUseDragram()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// The cast holds only while every child comes from buildChordsList.
			ChordDiagramView v = (ChordDiagramView) getChildAt(i);
			RectF f = v.getFrame();
			v.layout((int) f.left, (int) f.top, (int) f.right, (int) f.bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Calculate new height
		int height = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			ChordDiagramView v = (ChordDiagramView) getChildAt(i);
			RectF f = v.getFrame();
			// Because frame tops already include the top padding, the tallest bottom equals the
			// rows' height plus that padding; with no children the height stays 0.
			height = (int) Math.max(height, f.bottom);
			measureChild(v, MeasureSpec.makeMeasureSpec((int) f.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) f.height(), MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(width, height);
	}

	public int buildChordsList(int width) {
		if (track == null) {
			return 0;
		}
		// Old children are removed before the printable count is checked, so a track with no
		// diagram chords ends up empty and returns 0.
		removeAllViews();

		List<Chord> chords = track.getChordCollection();

		// Available width once the side margins are removed
		float spread = 2 * (PlayerActivity.deviceIsInPhoneMode() ? 12 : 36);
		float availableWidth = width - spread;

		int countPrintable = 0;
		for (Chord chord : chords) {
			if (chord.isUseDragram()) {
				countPrintable++;
			}
		}
		if (countPrintable == 0) {
			return 0;
		}

		PointF sizeChord = ChordDiagramView.diagramSizeWithInterspaceNameHeightAndStringCount(
				interspace, interspace, stringCount, true, false);
		int elementsPerLine = (int) Math.floor(availableWidth / sizeChord.x);

		int numberOfRows = (int) Math.ceil(countPrintable / (float) elementsPerLine);

		// Last line should be at least half full
		while (countPrintable - (numberOfRows - 1) * elementsPerLine < Math
				.ceil(elementsPerLine / 2)) {
			elementsPerLine--;
			numberOfRows = (int) Math.ceil(countPrintable / (float) elementsPerLine);
		}

		float padding = 12;

		int[] maxIndexLine = new int[numberOfRows];
		float[] lineWidth = new float[numberOfRows];

		List<ChordDiagramView> listChordParsed = new ArrayList<>();
		int counterLine = 0;
		float currentXPositionChord = 0;

		for (int i = 0; i < chords.size(); i++) {
			Chord chord = chords.get(i);

			if (chord.isUseDragram()) {
				// Manage each chord per line basis

				if (listChordParsed.size() > 0 && listChordParsed.size() % elementsPerLine == 0) {
					maxIndexLine[counterLine] = listChordParsed.size() - 1;
					lineWidth[counterLine] = currentXPositionChord;
					counterLine++;
					currentXPositionChord = 0;
				}

				ChordDiagramView v = new ChordDiagramView(context);
				v.setInterspace(interspace);
				v.setChord(chord);
				// The x position here is provisional and is replaced when the row is centred; y
				// depends only on the row index.
				v.setFrame(new RectF(currentXPositionChord, padding + sizeChord.y * counterLine,
						currentXPositionChord + sizeChord.x, padding + sizeChord.y * counterLine
								+ sizeChord.y));
				v.setEnabled(false);
				listChordParsed.add(v);

				currentXPositionChord += sizeChord.x;
			}
		}
		// Closes the final row, which the loop never closes itself.
		maxIndexLine[counterLine] = listChordParsed.size() - 1;
		lineWidth[counterLine] = currentXPositionChord;

		int counterEndIndex = 0;

		for (int i = 0; i < numberOfRows; i++) {
			// Center each line horizontally
			float offsetLastLine = width / 2 - lineWidth[i] / 2.0f;

			// For the first row counterEndIndex is still 0, so each row runs from the end of the
			// previous row up to its own saved last index.
			for (int j = (i != 0) ? counterEndIndex : 0; j <= maxIndexLine[i]; j++) {
				ChordDiagramView p = listChordParsed.get(j);

				RectF frame = p.getFrame();
				float oldWidth = frame.width();
				float newLeft = offsetLastLine;
				frame.left = newLeft;
				frame.right = newLeft + oldWidth;
				offsetLastLine += frame.width();
				p.setFrame(frame);

				addView(p);
			}
			counterEndIndex = maxIndexLine[i] + 1;
		}

		listChordParsed.clear();

		// Rows times diagram height plus the top padding, which matches the height onMeasure
		// derives from the frames.
		return (int) (numberOfRows * sizeChord.y) + (int) padding;
	}

	public void setTrack(Track t) {
		track = t;
		// The flag is refreshed whenever the track changes, so isOneChordAtLeast always reflects
		// the current track.
		oneChordAtLeast = oneChordAtLeast();
	}
}
