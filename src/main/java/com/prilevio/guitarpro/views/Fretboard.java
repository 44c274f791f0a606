/*
 * Draws an instrument picture (a guitar neck with 4 to 8 strings, or a keyboard) and puts finger
 * marks on it for the notes of one bar of a track at a given sounding tick. showBeatsOfTrack
 * splits the bar's beats into those sounding at the tick and the rest, stores both lists, and
 * replaceFingers turns them into pixel points in two preallocated arrays that onDraw paints over
 * the scaled instrument bitmap. Positions come from fixed skin tables scaled to
 * instrumentImageRect, so createNeededImages must run after layout has sized that rect. Capo,
 * partial capo and left-handed mirroring shift every computed position.
 */
package com.prilevio.guitarpro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.ArrayList;
import java.util.List;

public class Fretboard extends View {
	
	public enum FretboardType {
		TYPE_GUITAR,
		TYPE_DRUMKIT,
		TYPE_KEYBOARD
	};
	
    /**
     * Bounds for the note lookup in replaceFingersOnGuitar: the flag array has one slot per string
     * and fret, indexed string*MAX_FRETS+fret.
     */
    public static final int MAX_STRINGS = 12;
    public static final int MAX_FRETS = 40;
    
    /**
     * Sizes of the preallocated fingers and empty point arrays; each replace pass fills them from
     * index 0 upward, one point per placed note.
     */
    private static final int MAX_FINGERS = 20;
    private static final int MAX_EMPTY = 200;
    
    private final Paint paint = new Paint();
    // if intended to work for virtual pad, skinWidthPad=1024 and skinHeightPad=128
    private static final int skinWidth = 480;
    private static final int skinHeight = 60;
    /**
     * Width over height of the skin: 480/60 and 1024/128 both give 8, and onMeasure derives the
     * view height from it.
     */
    public static final float imageRatio = 8.0f;
    /**
     * Sentinel coordinate for a point that is not drawn; onDraw skips any point whose x equals it,
     * and the position helpers return it for out-of-table input.
     */
    protected static final float OUTSIDE = -1000.f;
    
    protected int skin = 0;
    protected int stringCount = 0;
    protected int capo = 0, capoWidth = 6;
    private int partialCapo = 0, partialCapoMask = 0;
    private boolean leftHanded = false;
    protected boolean forcePianoKeyboard = false;
    protected int instrumentImageID = R.drawable.electric_6;
    private Bitmap instrumentImage = null;
    protected Bitmap fingerFullImage = null, fingerEmptyImage = null;
    protected Rect instrumentImageRect = new Rect();
    private final Rect frameRect = new Rect();

    /**
     * One flag per (string, fret) pair, set when a mark has been placed there during the current
     * guitar pass, so a second note at the same spot adds no mark.
     */
    private final boolean[] something = new boolean[MAX_FRETS*MAX_STRINGS];
    private ArrayList<Beat> beats, ghostBeats;
    private PointF[] empty, fingers;
    private FretboardType type;
    protected float fingerMarkSize = 10.f;
    private RectF capoImage, partialCapoImage;
    protected PlayerActivity player = null;
    
    // Track last shown tracks
    private Track currentlyShownTrack = null;
    /**
     * Track, bar and tick of the previous showBeatsOfTrack call, compared against to skip
     * redundant work; resetFingers clears the track so the next call runs again.
     */
    private int currentlyShownBarIndex = 1, currentlyShownSoundingTick = 1;
    
    // Last shown track, bar and tick, used by refresh()
    private Track lastShownTrack;
    private int lastShownBarIndex;
    private int lastShownSoundingTick;

    /**
     * String heights in 480x60 skin pixels, indexed [skin][stringCount][stringNum]; rows 0 to 3
     * hold zeros and only stringCount 4 to 8 is read by stringPosition.
     */
    protected int[][][] skinStringPos = {
        {
            {0,0,0,0}, {0,0,0,0}, {0,0,0,0}, {0,0,0,0},
            {5,21,38,55},
            {5,17,30,42,55},
            {4,14,24,34,45,55},
            {3,12,20,30,39,48,57},
            {3,10,18,26,33,41,49,57}
        }
    };
    protected int[][][] skinStringPosPad = {
        {
            {0,0,0,0}, {0,0,0,0}, {0,0,0,0}, {0,0,0,0},
            {14,47,81,114},
            {15,40,65,90,115},
            {14,33,53,74,95,115},
            {10,28,45,63,82,100,118},
            {10,25,41,56,71,87,103,118}
        }
    };
    /**
     * Horizontal middle of each fret space in 480-wide skin pixels, indexed by fret 0 to 25 in
     * fretPosition.
     */
    protected int[][] skinMiddleFretPos = {
        {3, 14, 37, 59, 81, 103, 125, 145, 164, 183, 202, 220, 239, 258, 277, 295, 312, 330, 347, 365, 383, 400, 418, 436, 453, 470, 479}
    };
    protected int[][] skinMiddleFretPosPad = {
        {6, 31, 80, 127, 174, 220, 267, 311, 351, 392, 432, 472, 512, 553, 592, 630, 667, 705, 742, 780, 818, 855, 892, 930, 968, 1005, 1023}
    };
    protected int skinWidthPad = 1024;
    protected int skinHeightPad = 128;
    
    /**
     * Drawable chosen by string count, read in setAspectToGuitarWithStringCount after the count is
     * clamped to 4..8.
     */
    protected int[] fretboardImageID = {
        0,0,0,0, R.drawable.electric_4,
        R.drawable.electric_5, R.drawable.electric_6, R.drawable.electric_7, R.drawable.electric_8
    };
    
    public void setPlayer(PlayerActivity player) {
    	this.player = player;
    }
    
    public void setLastShownTrack(Track track) {
    	lastShownTrack = track;
    }
    
    public void setInstrumentImageRect(Rect r) {
    	instrumentImageRect = r;
    }


    public Fretboard(Context context) {
        super(context);
        initVars();
    }

    public Fretboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }
    
    /**
     * Sizes the view with an 8:1 shape. An unspecified width takes the parent's measured width;
     * the height is then width/imageRatio, e.g. width 800 gives height 100. A given width with a
     * given height also forces height to width/8, while an unspecified width with a given height
     * keeps the given height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
    	int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
    	
    	int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    	int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    	
    	boolean autoAdjustWidth = (widthMode == MeasureSpec.UNSPECIFIED);
    	boolean autoAdjustHeight = (heightMode == MeasureSpec.UNSPECIFIED);
    	
    	// An auto adjusted width takes the parent's measured width. An auto
    	// adjusted height, or one with a fixed width, is derived from the
    	// width by the image ratio
    	if(autoAdjustWidth && getParent() instanceof View) {
    		desiredWidth = ((View) getParent()).getMeasuredWidth();
    	}
    	
    	// An unspecified height is the width divided by imageRatio.
    	if(autoAdjustHeight) {
    		if(getParent() instanceof View) {
    			desiredHeight = (int) (desiredWidth / imageRatio);
    		}
    	} else if(!autoAdjustWidth) {
    		// If neither width nor height are auto adjusted, just apply
    		// the image ratio
    		desiredHeight = (int) (desiredWidth / imageRatio);
    	}
    	
        setMeasuredDimension(desiredWidth, desiredHeight);
    }
    
    /**
     * Decodes instrumentImageID and scales it to exactly fill instrumentImageRect, mirroring it
     * horizontally for a left-handed guitar. With an empty rect the image stays null, which makes
     * onDraw draw nothing and the position helpers return 0. The ratio between the rect and the
     * decoded size is passed on so finger marks scale by the same factor.
     */
    protected void createNeededImages() {
    	if(instrumentImageRect.width() <= 0 || instrumentImageRect.height() <= 0) {
    		instrumentImage = null;
        	return;
    	}
    	
    	Resources res = getResources();
    	System.gc();
	    instrumentImage = BitmapFactory.decodeResource(res, instrumentImageID);
	    int originalIWi = instrumentImage.getWidth();
	    int originalIHe = instrumentImage.getHeight();
	    instrumentImage = Bitmap.createScaledBitmap(
	    		instrumentImage,
	    		instrumentImageRect.width(),
	    		instrumentImageRect.height(),
	    		true
	    );
	    
	    if(type == FretboardType.TYPE_GUITAR && leftHanded) {
		    Matrix flip = new Matrix();
		    flip.postScale(-1, 1);
		    instrumentImage = Bitmap.createBitmap(instrumentImage, 0, 0,
		              instrumentImage.getWidth(), instrumentImage.getHeight(), flip, true);
	    }
	    
	    float scaleWi = (float)instrumentImageRect.width()/ (float)originalIWi;
	    float scaleHe = (float)instrumentImageRect.height()/ (float)originalIHe;
	    
	    computeFingerMarkSize(scaleWi, scaleHe);
	    System.gc();
    }
    
    /**
     * Reloads both finger mark bitmaps and scales them by the instrument's scale factors;
     * fingerMarkSize is then the full mark's width, used to centre every mark on its computed
     * point.
     */
    protected void computeFingerMarkSize(float scaleWi, float scaleHe) {
    	Resources res = getResources();
    	fingerFullImage = BitmapFactory.decodeResource(res, R.drawable.finger_mark);
    	fingerEmptyImage = BitmapFactory.decodeResource(res, R.drawable.empty_finger_mark);
        if(scaleWi!=1.0f || scaleHe != 1.0f) {
        	fingerFullImage = Bitmap.createScaledBitmap(fingerFullImage, (int)(fingerFullImage.getWidth()*scaleWi), (int)(fingerFullImage.getWidth()*scaleHe), true);
        	fingerEmptyImage = Bitmap.createScaledBitmap(fingerEmptyImage, (int)(fingerEmptyImage.getWidth()*scaleWi), (int)(fingerEmptyImage.getWidth()*scaleHe), true);
        }
        fingerMarkSize = fingerFullImage.getWidth();
    }
    
    /**
     * On a size change the instrument rect becomes the whole view, images are rebuilt at that
     * size, and capo rectangles and finger points are recomputed because all of them were derived
     * from the old rect.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	if(changed) {
	    	frameRect.set(0, 0, r - l, b - t);
	    	setInstrumentImageRect(frameRect);
    		this.createNeededImages();
		    if(lastShownTrack != null && lastShownTrack.isStringed()) {
		    	setCapoFret(lastShownTrack.getCapo());
		    	setPartialCapoFret(lastShownTrack.getPartialCapo(), lastShownTrack.getPartialCapoMask());
		    }
		    replaceFingers();
	        postInvalidate();
    	}
    }

    /**
     * Maps a display row (0 = top row) to a y pixel: the table value plus one, scaled from the 60
     * (phone) or 128 (tablet) skin height to the rect height. Example on phone with 6 strings and
     * a rect 120 high: row 0 reads 4, so y = top + (5*120)/60 = top + 10. Counts outside 4..8 give
     * OUTSIDE.
     */
    public float stringPosition(int stringNum) {
    	if(instrumentImage==null) {
    		return 0;
    	}
        if(stringCount >= 4 && stringCount <= 8 && stringNum >= 0 && stringNum <= 8) {
        	if(PlayerActivity.deviceIsInTabletMode()) {
		        return instrumentImageRect.top + (((float) skinStringPosPad[skin][stringCount][stringNum]+1.0f) * instrumentImageRect.height()) / (float) skinHeightPad;
        	} else {
		        return instrumentImageRect.top + (((float) skinStringPos[skin][stringCount][stringNum]+1.0f) * instrumentImageRect.height()) / (float) skinHeight;
        	}
        }
        return OUTSIDE;
    }

    /**
     * Maps a fret number to the x pixel of the middle of its space, scaled from the 480 or 1024
     * skin width. Example on phone with a rect 960 wide: fret 1 reads 14, giving left +
     * (15*960)/480 = left + 30. Frets above 25 give OUTSIDE.
     */
    public float fretPosition(int fretNum) {
    	if(instrumentImage==null) {
    		return 0;
    	}
        if(fretNum >= 0 && fretNum <= 25) {
        	if(PlayerActivity.deviceIsInTabletMode()) {
		        return instrumentImageRect.left + (((float) skinMiddleFretPosPad[skin][fretNum]+1.0f) * instrumentImageRect.width()) / (float) skinWidthPad;
        	} else {
		        return instrumentImageRect.left + (((float) skinMiddleFretPos[skin][fretNum]+1.0f) * instrumentImageRect.width()) / (float) skinWidth;
        	}
        }
        return OUTSIDE;
    }

    /**
     * Resets state and preallocates every mark point at OUTSIDE so drawing needs no allocation;
     * capoWidth is turned from dp to pixels here, once per construction.
     */
    protected void initVars() {
        skin = 0;
        stringCount = 0;
        leftHanded = false;
        forcePianoKeyboard = false;
        beats = null;
        ghostBeats = null;
        lastShownTrack = null;

        empty = new PointF[MAX_EMPTY];
        fingers = new PointF[MAX_FINGERS];
        
        fingerMarkSize = DisplayMetricsHelper.dpToPixel(10.0f);
        capoWidth = (int) DisplayMetricsHelper.dpToPixel(capoWidth);
        
        for(int i = 0; i < MAX_EMPTY; i++) {
            empty[i] = new PointF(OUTSIDE, OUTSIDE);
        }

        for(int i = 0; i < MAX_FINGERS; i++) {
            fingers[i] = new PointF(OUTSIDE, OUTSIDE);
        }
        
        capoImage = null;
        partialCapoImage = null;
        
        player = PlayerActivity.getInstance();
        
        // Default aspect: six-string guitar
        setAspectToGuitarWithStringCount(6);
    }
    
    /**
     * Reapplies the aspect, capo and partial capo of the last shown track and redraws its last bar
     * and tick, forcing the update past the same-position check.
     */
    public void refresh() {
        if(lastShownTrack != null) {
	        if(lastShownTrack.isStringed()) {
		        setAspectToGuitarWithStringCount(lastShownTrack.stringCount());
		        setCapoFret(lastShownTrack.getCapo());
		        setPartialCapoFret(lastShownTrack.getPartialCapo(), lastShownTrack.getPartialCapoMask());
	        } else if(lastShownTrack.isPitched()) {
	        	setAspectToKeyboard();
	        }
	        showBeatsOfTrack(lastShownTrack, lastShownBarIndex, lastShownSoundingTick, true);
        }
    }
    
    /**
     * Collects, across every staff and voices 0 to 3 of the bar, the beats whose sounding span
     * [start, start+duration) contains soundingTick; all other beats of the bar become ghost
     * beats. Example: start 960 and duration 480 make ticks 960..1439 current. Marks are rebuilt
     * only for stringed or pitched tracks.
     */
    public void showBeatsOfTrack(Track track, int barIndex, int soundingTick, boolean forceToRefresh)  {
    	
    	if(forceToRefresh==false && track == currentlyShownTrack && barIndex == currentlyShownBarIndex && soundingTick == currentlyShownSoundingTick ) {
    		return; // not required, same track, bar, sounding time
    	}
    	currentlyShownTrack = track;
    	currentlyShownBarIndex = barIndex;
    	currentlyShownSoundingTick = soundingTick;
    	
    	int staffCount = track.getStaffCount();
        ArrayList<Beat> b = new ArrayList<Beat>(), ghostB = new ArrayList<Beat>();
	    for(int i=0; i<staffCount; i++) {
	        Bar bar = track.getBarAtIndexAndStaffIndex(barIndex, i);
	    	for(int j = 0; j < 4; j++) {
	    		Voice voice = bar.getVoiceAtIndex(j);
	    		if( voice==null )
	    			continue;

	            for(Beat beat : voice.getBeats()) {
	                int beatSoundingBeginning = beat.getSoundingTime();
	                int beatSoundingDuration = beat.getSoundingDuration();
	                int beatSoundingEnding = beatSoundingBeginning+beatSoundingDuration;
	                if(soundingTick >= beatSoundingBeginning && soundingTick < beatSoundingEnding) {
	                    b.add(beat);
	                } else {
	                    ghostB.add(beat);
	                }
	            }
	    	}
	    }
	    
	    lastShownTrack = track;
	    lastShownBarIndex = barIndex;
	    lastShownSoundingTick = soundingTick;
	    if(track.isStringed() || track.isPitched()) {
	    	showBeats(b);
	        showGhostBeats(ghostB);
	        
	        replaceFingers();
	    }
	    postInvalidate();
    }

    /**
     * A forced piano switches to the keyboard instead. Otherwise counts below 4 become 6 and above
     * 8 become 8 (3 gives 6, 10 gives 8); the image is reloaded and capos cleared only when the
     * type or count actually changes.
     */
    public void setAspectToGuitarWithStringCount(int numString) {
    	if(forcePianoKeyboard) {
    		setAspectToKeyboard();
    		return;
    	}
    	
        if(numString < 4)
            numString = 6;
        if(numString > 8)
            numString = 8;
        
        if(type != FretboardType.TYPE_GUITAR || stringCount != numString) {
        	stringCount = numString;
        	type = FretboardType.TYPE_GUITAR;
        	capo = 0;
            partialCapo = 0;
            partialCapoMask = 0;
        	capoImage = null;
        	partialCapoImage = null;
        	instrumentImageID = fretboardImageID[stringCount];
        	createNeededImages();
        }
    }

    /**
     * Sets a full capo and clears any partial capo. The capo rectangle is capoWidth wide, centred
     * on the capo fret's middle, inset 2 pixels top and bottom, and mirrored for left-handed play;
     * fret 0, or a forced piano, leaves no rectangle.
     */
    public void setCapoFret(int i_capo) {
        capo = i_capo;
        partialCapo = 0;
        partialCapoMask = 0;
        if(capoImage != null)
        	capoImage.setEmpty();
        if(i_capo == 0) {
            return;
        }
        
        if(forcePianoKeyboard) {
        	return;
        }

        int w = capoWidth;
        int h = instrumentImageRect.height()-2*2;

        // x is computed for right-handed layout first and mirrored afterwards, the same order used
        // for finger marks.
        float x = fretPosition(i_capo)-w/2.0f; // => left
        float y = instrumentImageRect.top + 2; // => top
        if(leftHanded) {
            // Mirrors around the rect's centre: with left 0 and right 960, x 30 becomes 929.
            x = instrumentImageRect.left + instrumentImageRect.right - x - 1;
        }
        capoImage = new RectF(x, y, x+w, y+h); // left, top, right, bottom
    }

    /**
     * Bit i of the mask marks string i as covered, drawn on row stringCount-1-i. The rectangle is
     * 8 pixels wide at fret capo+partialCapo and spans the covered rows, with y at the top row and
     * h its height. A partial capo of 0 leaves earlier state untouched.
     */
    public void setPartialCapoFret(int i_partialCapo, int i_partialCapoMask) {
        if(i_partialCapo == 0) {
            return;
        }
        partialCapo = i_partialCapo;
        partialCapoMask = i_partialCapoMask;

        int h = 0, min = -1;
        float y = 0;
        
        // looks for consecutive partial capo strings,
        // to create a single big capo image for them,
        // instead of one minicapo image for each string
        for(int i=0; i<stringCount; i++) {
            // Example with 6 strings and mask 0b000110: at i=1 y takes row 4's height; at i=2 the
            // run continues; at i=3 the run ends, top is row 3, h = row4 - row3 and y = row3. Each
            // later run overwrites y and h, so the final run decides the rectangle.
            if((1<<i & i_partialCapoMask) != 0) {
                if(min == -1) {
                    y = (int) stringPosition(stringCount-1-i);
                    min = i;
                }
            } else {
                if(min != -1) {
                    float top = stringPosition(stringCount-1-(i-1));
                    h = (int) (y - top);
                    y = top;
                    min = -1;
                }
            }
        }
        // A run still open after the loop reaches the highest string, drawn on row 0, so that row
        // bounds the top.
        if(min != -1) {
            float top = stringPosition(0);
            h = (int) (y - top);
            y = top;
        }

        int w = 8;
        float x = fretPosition(capo+i_partialCapo)-w/2.f;
        if(leftHanded) {
            x = instrumentImageRect.left + instrumentImageRect.right - x - 1;
        }
        partialCapoImage = new RectF(x, y, x+w, y+h); // left, top, right, bottom
    }

    /**
     * Switches to the keyboard picture only when not already shown; capos have no meaning on it
     * and are cleared.
     */
    public void setAspectToKeyboard() {
    	if(type != FretboardType.TYPE_KEYBOARD) {
    		type = FretboardType.TYPE_KEYBOARD;
    		instrumentImageID = R.drawable.keyboard;
    		createNeededImages();
    		capoImage=null;
    		partialCapoImage=null;
    		capo = 0;
    		partialCapo = 0;
    		partialCapoMask = 0;
    	}
    }
    
    /**
     * Paint order is instrument, capo, partial capo, empty marks, then full marks, so marks for
     * sounding notes cover ghost marks and both cover the capos.
     */
    @Override
    protected void onDraw(Canvas canvas) {
		if(instrumentImage == null) {
			return;
		}
		
    	canvas.drawBitmap(instrumentImage, 0f, 0f, paint);
    	if(capoImage != null) {
    		paint.setColor(Color.WHITE);
    		paint.setAntiAlias(true);
        	canvas.drawRoundRect(capoImage, 5, 5, paint);
    	}
    	if(partialCapoImage != null) {
    		paint.setColor(Color.WHITE);
    		paint.setAntiAlias(true);
        	canvas.drawRoundRect(partialCapoImage, 2, 2, paint);
    	}
    	
    	// disable antialiasing when drawing fingers
    	final PointF[] fingersToBeDrawn = fingers;
    	paint.setAntiAlias(false);

    	for(PointF point : empty) {
    		if(point.x != OUTSIDE)
	    		canvas.drawBitmap(fingerEmptyImage, point.x, point.y, paint);
    	}
        
        for(PointF point : fingersToBeDrawn) {
        	if(point.x != OUTSIDE)
        		canvas.drawBitmap(fingerFullImage, point.x, point.y, paint);
        }
    }
    
    /**
     * Places a full mark for each note of the sounding beats, then an empty mark for each
     * ghost-beat note. The flag array is cleared once before both loops, so a ghost note at a spot
     * already taken by a sounding note gets no mark. Notes are placed by string and fret only.
     */
    private void replaceFingersOnGuitar() {
    	int fingerIndexForPlaying = 0;
        int fingerIndexForPreparation = 0;

        for(int i=0; i<MAX_FRETS*MAX_STRINGS; i++) {
            something[i] = false;
        }
    	if(beats==null) {
    		return;
    	}
        for(Beat beat : beats) { // a beat is an array of notes
        	
            for(Note note : beat.getNotes()) {
                // On a partial-capo string, a fret below the partial capo is raised to it. Example
                // with capo 2 and partialCapo 3: fret 1 adds 2 more, landing at 1+4 = 5 =
                // capo+partialCapo; fret 0 adds 3, also landing at 5; fret 3 or higher keeps capo
                // 2.
                int effectiveCapo = capo;
                if((1<<note.getString() & partialCapoMask) != 0) {
                    if(note.getFret() == 0) {
                        effectiveCapo += partialCapo;
                    } else if(note.getFret() < partialCapo) {
                        effectiveCapo += partialCapo-note.getFret();
                    }
                }
                if(note.getString() >= 0 && note.getString() <= 8 && note.getFret() >= 0 && note.getFret() <= 39 && !something[note.getString()*MAX_FRETS+note.getFret()]) {
                    something[note.getString()*MAX_FRETS+note.getFret()] = true;
                    
                    float x = fretPosition(note.getFret()+effectiveCapo);
                    // String numbers count from the opposite side to display rows, hence the
                    // stringCount-1 reversal.
                    float y = stringPosition(stringCount-1-note.getString());

                    if(leftHanded)
                        x = instrumentImageRect.left + instrumentImageRect.right - (x) - 1;

                    // Points are reused, not allocated; the mark's top-left corner is offset by
                    // half the mark size so it is centred on the string-fret crossing.
                    PointF point = fingers[fingerIndexForPlaying];
                    point.set(
                    	x-fingerMarkSize/2.0f,
            			y-fingerMarkSize/2.0f
        			);
                    fingerIndexForPlaying++;
                }
            }

        }

        if(ghostBeats==null) {
        	return;
        }
        // Same placement as above, written into the empty-mark array and sharing the flags set by
        // the sounding pass.
        for(Beat beat : ghostBeats) {
        	
            for(Note note : beat.getNotes()) {
                int effectiveCapo = capo;
                if((1<<note.getString() & partialCapoMask) != 0) {
                    if(note.getFret() == 0) {
                        effectiveCapo += partialCapo;
                    } else if(note.getFret() < partialCapo) {
                        effectiveCapo += partialCapo-note.getFret();
                    }
                }
                if(note.getString() >= 0 && note.getString() <= 8 && note.getFret() >= 0 && note.getFret() <= 39 && !something[note.getString()*MAX_FRETS+note.getFret()]) {
                    something[note.getString()*MAX_FRETS+note.getFret()] = true;

                    float x = fretPosition(note.getFret()+effectiveCapo);
                    float y = stringPosition(stringCount-1-note.getString());

                    if(leftHanded)
                        x = instrumentImageRect.left + instrumentImageRect.right - (x) - 1;
                    
                    
                    PointF point = empty[fingerIndexForPreparation];
                    point.set(
                    	x-fingerMarkSize/2.0f,
            			y-fingerMarkSize/2.0f
        			);
                    fingerIndexForPreparation++;
                }
            }

        }
    }
    
    /**
     * Places marks on the keyboard picture. Positions are computed in phone (480x60) or tablet
     * (1024x128) skin units, six octaves wide, then scaled to the rect. For stringed tracks the
     * pitch is rebuilt from tuning, fret and effective capo rather than read from the note.
     */
    private void replaceFingersOnKeyboard() {
    	float croppedWidth=480.0f, croppedHeight=60.0f;
    	if(PlayerActivity.deviceIsInTabletMode()) {
    		croppedWidth = 1024.0f;
    		croppedHeight = 128.0f;
		}
    	// Six octaves span the skin: 80 units each on phone, 1024/6 on tablet; startX and startY
    	// then give the offset of each of the 12 tones inside an octave.
    	float octaveWidth = croppedWidth/6.0f;
		float[] startX = {5.5f, 11.0f, 17.5f, 23.0f, 28.5f, 40.0f, 46.0f, 51.0f, 57.5f, 63.0f, 69.0f, 74.0f};
		float[] startY = {45.0f, 22.0f, 45.0f, 22.0f, 45.0f, 45.0f, 22.0f, 45.0f, 22.0f, 45.0f, 22.0f, 45.0f};
		float[] widthPad = {11.5f, 23.5f, 37.0f, 49.0f, 60.5f, 85.0f, 98.0f, 109.0f, 122.5f, 134.0f, 147.0f, 158.0f};
    	if(PlayerActivity.deviceIsInTabletMode()) {
    		startX = widthPad;
    	}
    	
    	float[] startYPad = {100.0f, 40.0f, 100.0f, 40.0f, 100.0f, 100.0f, 40.0f, 100.0f, 40.0f, 100.0f, 40.0f, 100.0f};
    	if(PlayerActivity.deviceIsInTabletMode()) {
    		startY = startYPad;
    	}

        if(beats==null) {
        	return;
        }
        int fingerIndexKeyboard = 0;
    	for(Beat beat : beats) {
    		for(Note note : beat.getNotes()) {
    			int octave = note.getOctave();
    			int discrete = note.getTone();
    			
    			// non-synthesized stringed tracks section
    			if(lastShownTrack != null && lastShownTrack.isStringed() && lastShownTrack == beat.getParentVoice().getParentBar().getParentTrack()) {
	    			List<Integer> tunings = lastShownTrack.getTuning();
	    	    	int effectiveCapo = capo;
	    	        if((1<<note.getString() & partialCapoMask) != 0) {
	    	            if(note.getFret() == 0) {
	    	                effectiveCapo += partialCapo;
	    	            } else if(note.getFret() < partialCapo) {
	    	                effectiveCapo += partialCapo-note.getFret();
	    	            }
	    	        }
	    			int p = tunings.get(note.getString());
					p += note.getFret();
					p += effectiveCapo;
	    			// Example: tuning 40, fret 3, capo 0 gives p = 43, so tone 7 and octave 3.
	    			discrete = p%12;
	    			octave = p/12;
    			}
    			
    			if(discrete < 0 || discrete >= 12)
    				continue;
    			// Octave numbers are shifted down by 2 so the six drawn octaves cover 2 to 7;
    			// notes outside are skipped. Continuing the example, octave 3 becomes 1 and on
    			// phone x = 80 + 46 = 126, y = 22 skin units before scaling.
    			octave-=2;
    			if(octave < 0 || octave >= 6)
    				continue;

    			float x = octave*octaveWidth + startX[discrete];
    			float y = startY[discrete];
    			PointF point = fingers[fingerIndexKeyboard];
    			point.set(
    				instrumentImageRect.left+(x*instrumentImageRect.width())/croppedWidth-fingerMarkSize/2.0f,
    				instrumentImageRect.top+(y*instrumentImageRect.height())/croppedHeight-fingerMarkSize/2.0f
    			);
    			fingerIndexKeyboard++;
    		}
    	}

        if(ghostBeats==null) {
        	return;
        }
        int fingerIndexKeyboardGhost = 0;
    	// Same computation for ghost beats, filling the empty-mark array from its own index.
    	for(Beat beat : ghostBeats) {
    		for(Note note : beat.getNotes()) {
    			int octave = note.getOctave();
    			int discrete = note.getTone();
    			
    			// non-synthesized stringed tracks section
    			if(lastShownTrack != null && lastShownTrack.isStringed() && lastShownTrack == beat.getParentVoice().getParentBar().getParentTrack()) {
	    			List<Integer> tunings = lastShownTrack.getTuning();
	    	    	int effectiveCapo = capo;
	    	        if((1<<note.getString() & partialCapoMask) != 0) {
	    	            if(note.getFret() == 0) {
	    	                effectiveCapo += partialCapo;
	    	            } else if(note.getFret() < partialCapo) {
	    	                effectiveCapo += partialCapo-note.getFret();
	    	            }
	    	        }
	    			int p = tunings.get(note.getString());
					p += note.getFret();
					p += effectiveCapo;
	    			discrete = p%12;
	    			octave = p/12;
    			}
    			
    			if(discrete < 0 || discrete >= 12)
    				continue;
    			octave-=2;
    			if(octave < 0 || octave >= 6)
    				continue;

    			float x = octave*octaveWidth + startX[discrete];
    			float y = startY[discrete];
    			PointF point = empty[fingerIndexKeyboardGhost];
    			point.set(
    				instrumentImageRect.left+(x*instrumentImageRect.width())/croppedWidth-fingerMarkSize/2.0f,
    				instrumentImageRect.top+(y*instrumentImageRect.height())/croppedHeight-fingerMarkSize/2.0f
    			);
    			fingerIndexKeyboardGhost++;
    		}
    	}
    }

    /**
     * Moves every point back to OUTSIDE before placing new ones, so marks from earlier beats
     * vanish; the drum kit type places none.
     */
    public void replaceFingers() {
    	for(int i=0; i<fingers.length; i++) {
    		fingers[i].set(OUTSIDE, OUTSIDE);
    	}
    	for(int i=0; i<empty.length; i++) {
    		empty[i].set(OUTSIDE, OUTSIDE);
    	}
    	
		if(type == FretboardType.TYPE_GUITAR) {
			replaceFingersOnGuitar();
		}
		if(type == FretboardType.TYPE_KEYBOARD) {
			replaceFingersOnKeyboard();
		}
	    postInvalidate();
    }


    /**
     * Keeps the given list as the sounding beats; null is ignored. A list equal to the current one
     * keeps the current one.
     */
    public void showBeats(ArrayList<Beat> b) {
    	if(b == null) {
    		return;
    	}
    	if(beats == null) {
    		beats = b;
    	} else if(!b.equals(beats)) {
    		beats.clear();
    		beats = b;
    	}
    }

    /**
     * Same handling as showBeats, for the ghost-beat list.
     */
    public void showGhostBeats(ArrayList<Beat> b) {
    	if(b == null) {
    		return;
    	}
    	if(ghostBeats == null) {
    		ghostBeats = b;
    	} else if(!b.equals(ghostBeats)) {
    		ghostBeats.clear();
    		ghostBeats = b;
    	}
    }

    /**
     * Rebuilds the images so the picture is mirrored or unmirrored at once; capo rectangles and
     * marks move only on their next recompute.
     */
    public void setLeftHanded(boolean left) {
        leftHanded = left;
        this.createNeededImages();
    }

    /**
     * Takes effect on the next setAspectToGuitarWithStringCount or setCapoFret call; the current
     * picture is not changed here.
     */
    public void setForcePianoKeyboard(boolean force) {
        forcePianoKeyboard = force;
    }

    /**
     * Clears both beat lists and every mark, and forgets the current track so the next
     * showBeatsOfTrack call redraws even for the same track, bar and tick.
     */
    public void resetFingers() {
        showBeats(new ArrayList<Beat>());
        showGhostBeats(new ArrayList<Beat>());
        replaceFingers();
        currentlyShownTrack = null;
    }
    
    /**
     * In phone mode a touch down toggles the player's controls; every event is then reported as a
     * click, and its result is returned as handled.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(PlayerActivity.deviceIsInPhoneMode()) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				player.toggleControls();
			}
    	}
    	return performClick();
    }
    
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean performClick() {
    	return super.performClick();
    }
}
