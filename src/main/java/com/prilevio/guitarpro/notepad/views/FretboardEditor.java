package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadConstants;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.views.Fretboard;

public class FretboardEditor extends Fretboard {
	
	// number of bends height ( 0.25, 1/2, full )
	// Float array that contains no bend and after for each height listed above
	private static final float[] bendsHeight = {0f,0.25f,0.5f,1.0f,1.5f,2.0f,2.5f,3.0f};
	private static final float[] bendsHeightInView = {0f,10f,18f,26f,34f,42f,50f,58f};
	private static final int INVALID_POINTER_ID = -1;
	public static enum EffectOccured {NONE //No effect at all has occured
		,BEND //Bend has occured using a simple swipe vertically on the fretboard
		,VIBRATO //Not used yet
		,SLIDE //Slide has occured using one finger moving horizontally on the fretboard
		,HOPO //Hammer on / Pull off has occured using a second finger on another fret
		,BRUSH //Brush up or brush down has occured using two fingers moving vertically on the fretboard
		,PM //Not used yet
		,DEADNOTE //Not used yet
	}//end EffectOccured
	
	private onEventHappenedListener mListener;
	private EffectOccured currentEffect;
	
	private int primaryPointId = INVALID_POINTER_ID;
	private int secondaryPointId = INVALID_POINTER_ID;
	private boolean touchMovedHappened;
	private boolean existingNote;
	private PointF firstStartingTouch;
	private PointF secondStartingTouch;
	private PointF previousMovedLocation;
	private boolean verticalTouch;
	private int currentStringIndex;
	private int currentFretIndex;
	private boolean enableEffects;
	private EffectInfoView effectInfoView;
	
	private boolean sndPointerUpOccurred;
	private volatile int touchCount;
	private volatile boolean firstTouchBeganOccured;
	// Set when the last touch landed before the capo; such touches are ignored
	private boolean beforeCapo = false;

	public interface onEventHappenedListener {
		public void shouldDeleteNote();
		public void hasTappedOnFretBoard(int whichFret, int whichString, boolean onTab);
		public void hasBendedOnFretBoard(float whichBendHeight);
		public void hasSlidedOnFretBoardUntilFret(int fret);
		public void hasPerformHopoOnFretBoard(int toFret);
		public void hasPerformBrushOnFretBoard(boolean isUpStroke);
		public void effectWasPerformed();
		public void hasPressedDown();
	}
	
	public FretboardEditor(Context context) {
		super(context);
	}
	
	public FretboardEditor(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	protected void buildStringPosPad() {
		// Indexed [skin][stringCount][stringIndex] in design units of the 220-high skin. Only skin
		// 0 exists, and the zero rows for 0 to 3 strings are never read because stringPosition
		// rejects those counts.
		skinStringPosPad = 
				new int[][][] {					
				{{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{19,79,140,200},{19,64,109,155,200},{19,57,92,128,163,200},{19,49,80,110,140,170,200},{19,45,71,97,124,148,174,200}}					
		};		
	}
	
	protected void buildMiddleFretPosPad() {
		
		// One middle-of-fret x per fret from 0 to 25, in design units of the 1500-wide skin. Only
		// skin 0 exists.
		skinMiddleFretPosPad = new int[][] {
				{19 ,66,132,201,268,335,403,466,525,584,642,699,756,814,871,927,981,1034,1089,1144,1199,1254,1307,1362,1416,1471}				
				};		
	}
	
	protected void buildFretboardImageID() {
		// Indexed by string count. Only 4 to 8 strings have an image.
		fretboardImageID = new int[] {0, 0, 0, 0, 
				                      R.drawable.electric_notepad_4,
				                      R.drawable.electric_notepad_5,
				                      R.drawable.electric_notepad_6,
				                      R.drawable.electric_notepad_7,
				                      R.drawable.electric_notepad_8};
	}
	
	@Override
	public void setInstrumentImageRect(Rect rect) {
		// The rect passed in is ignored. The image always fills the fixed notepad size from the
		// origin.
		instrumentImageRect.set(0, 0, NotePadConstants.FRETBOARD_WIDTH, NotePadConstants.FRETBOARD_HEIGHT);
	}
	
	@Override
	protected void initVars() {
		buildFretboardImageID();
		buildMiddleFretPosPad();
		buildStringPosPad();
		skinWidthPad = 1500;
		skinHeightPad = 220;
		capoWidth = 20;
		super.initVars();  
		// resetVars runs before effectInfoView is created, which is why setCurrentEffect checks it
		// for null.
		resetVars();
		this.effectInfoView = new EffectInfoView(getContext());
		//-- Initialisation
		this.firstTouchBeganOccured = false;
		// PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD holds the effects switch and defaults to on. setEnableEffects writes it back.
		this.enableEffects = GlobalSettings.getInstance(getContext()).readBool(GlobalSettings.PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD, true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(NotePadConstants.FRETBOARD_WIDTH, NotePadConstants.FRETBOARD_HEIGHT);
	}
	
	// Returns the Y position of the given string
	@Override
	public float stringPosition(int stringIndex) {		
		if (stringCount<4 || stringCount>8 || stringIndex < 0 || stringIndex > 8)
			return -1000;					
		// stringIndex must also stay below stringCount, the row length for that count. Outside 4
		// to 8 strings, -1000 puts the string off view.
		return instrumentImageRect.top + (skinStringPosPad[skin][stringCount][stringIndex]+1f)*instrumentImageRect.height()/(float)skinHeightPad;
	}
	
	// Returns the X position of the middle of the given fret
	@Override
	public float fretPosition(int fret) {
		if (fret < 0 || fret > 25)
			return -1000;		
		// Fret 1 (66), with an image as wide as skinWidthPad, lands 67 px right of left.
		return instrumentImageRect.left + (skinMiddleFretPosPad[skin][fret]+1f)*instrumentImageRect.width()/(float)skinWidthPad;		
	}
	
	// Returns the Y position of the given bend height
	public float bendHeightPosition(int bendValue) {
		// bendValue must be 0 to 7, and nothing checks it.
		return instrumentImageRect.top + (bendsHeightInView[bendValue]+1)*instrumentImageRect.height()/skinHeightPad;
	}
	
	
	@Override
	protected void computeFingerMarkSize(float widthScaleFactor, float heightScaleFactor) {
		// Finger marks are used at their native size
		Resources res = getResources();
		fingerFullImage = BitmapFactory.decodeResource(res, R.drawable.finger_mark);
		fingerEmptyImage = BitmapFactory.decodeResource(res, R.drawable.empty_finger_mark);
		// The scale factors are ignored, so marks keep the bitmap's own size.
		fingerMarkSize = fingerFullImage.getWidth();
	}
	
	@Override
	public void setPlayer(PlayerActivity ply) {
		super.setPlayer( ply);
		if (ply == null)
			return;
		try {
        	// The player must implement onEventHappenedListener or this throws. The effect view
        	// joins its content view only after that check.
        	mListener = (onEventHappenedListener) ply;
		} catch (ClassCastException e) {
		    throw new ClassCastException(ply.toString() + " must implement onEventHappenedListener");
        }
		if (this.effectInfoView!=null)
			ply.getContentView().addView(this.effectInfoView);
	}
	
	public void setCurrentEffect(EffectOccured e) {
		currentEffect = e;
		if (this.effectInfoView!=null)
			this.effectInfoView.setCurrentEffect(e);
	}
	
	@Override
	public void setLeftHanded(boolean enabled) {
		// Left-handed mode is not supported in the editor
	}
	
	// The piano keyboard is never forced in the editor
	@Override
	public void setForcePianoKeyboard(boolean enabled) {
		forcePianoKeyboard = false;
	}
	
	public void setEnableEffects( boolean b) {
		enableEffects = b;
		//-- Persist the enable effects setting
		GlobalSettings.getInstance(getContext()).writeBool(GlobalSettings.PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD, enableEffects);
	}


	public void hasPressedDown() {
		mListener.hasPressedDown();
	}
	
	// Handle touches in FretBoard
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
        // Called first only for its beforeCapo side effect, which decides whether the event is
        // dropped.
        fretReached(event.getX());
        
		// Is the touch before the Capo? We do not process the touch, but a release still ends the gesture.
		if (beforeCapo && (action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP)
			return true;

		int pointerIndex;
		int pointerId;
		int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode) {
	    	case MotionEvent.ACTION_DOWN:
	    		touchMovedHappened = false;
	            this.firstStartingTouch = new PointF(event.getX(), event.getY());
	            
	            this.hasPressedDown();
	            
				// For ACTION_DOWN the pointer index in these bits is always 0.
				pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	    		pointerId = event.getPointerId(pointerIndex);
	    		
	            this.firstStartingTouch = new PointF(event.getX(), event.getY());
	            this.hasTappedOnAFret(event);

				firstTouchBeganOccured = true;
	    		primaryPointId = pointerId;
	    		touchCount = 1;
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		int index = event.findPointerIndex(primaryPointId);
	    		// primaryPointId is invalid after ACTION_CANCEL or a reset, so the index is -1 and
	    		// the gesture ends without reporting anything.
	    		if (index==-1) {
	    			//-- error, cancel the current operation
	    			firstTouchBeganOccured = false;
	    			resetVars();
	    			effectInfoView.hide();
	    			break;
	    		}
	    	    PointF currentPoint = new PointF(event.getX(index),event.getY(index));
	            // After a hammer-on the animation already ran when the second finger lifted, so it
	            // is not repeated.
	            if ((currentEffect != EffectOccured.NONE) && !sndPointerUpOccurred)
	            	effectInfoView.performAnimation();
	            	
	    		if (currentEffect == EffectOccured.SLIDE) {
	    			mListener.hasSlidedOnFretBoardUntilFret(fretReached(currentPoint.x));
	    		}
	    		
				if (currentEffect == EffectOccured.BRUSH) {
					mListener.hasPerformBrushOnFretBoard(isBrushUp(currentPoint));
				}
					
	            // Only a plain tap on the note already at that fret deletes it: no effect, no
	            // movement and no finished hammer-on.
	            if ((currentEffect == EffectOccured.NONE) && existingNote && !touchMovedHappened && !sndPointerUpOccurred)
	            	mListener.shouldDeleteNote();
	    		
	    		if ((currentEffect == EffectOccured.BEND) || (currentEffect == EffectOccured.BRUSH))
	    			mListener.effectWasPerformed();
	    		
				//finished processing. being a new tap sequence
				if (!sndPointerUpOccurred)
					firstTouchBeganOccured = false;
				else
					effectInfoView.hide();
				resetVars();
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		pointerIndex = event.findPointerIndex(primaryPointId);
		    	if (previousMovedLocation == null)                        
		            previousMovedLocation = new PointF(event.getX(pointerIndex),event.getY(pointerIndex));
		    	// With effects off, only the first point is recorded, and later moves never update
		    	// previousMovedLocation.
		    	if (!enableEffects)
		    		return true;
	    		
	    		// While a hammer-on is held, moves are ignored so it cannot turn into a slide,
	    		// bend or brush.
	    		if (currentEffect != EffectOccured.HOPO) {
	    			if (touchCount == 1) hasSimpleSwipOn(event); else
	    			if (touchCount == 2) hasDoubleSwipOn(event);
	    		}  
		    	//- - - - - - - - - - - - - ending 
		    	if (pointerIndex != INVALID_POINTER_ID){
		            previousMovedLocation = new PointF(event.getX(pointerIndex),event.getY(pointerIndex));
		    	}
	    		break;
	    	case MotionEvent.ACTION_POINTER_DOWN: 
	    		if (!enableEffects)
	    			break;

				//--------------------------------------------------
	    		if (touchMovedHappened && firstTouchBeganOccured)
	    			break;
	    		
	    		touchCount = 2;
			   	pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				this.secondStartingTouch = new PointF(event.getX(pointerIndex),event.getY(pointerIndex));
				
			    FretboardScrollView scroller = (FretboardScrollView) this.getParent();
			    RectF scrollerFrame = new RectF(scroller.getScrollX(),scroller.getScrollY(),scroller.getScrollX()+scroller.getWidth(),scroller.getScrollY()+scroller.getHeight());
			    // Touch coordinates are in fretboard space, so the visible window is the
			    // scroller's frame shifted by its scroll. A second finger outside it returns
			    // before its pointer id is stored, so its release completes no hammer-on.
			    if (!scrollerFrame.contains(this.secondStartingTouch.x, this.secondStartingTouch.y)) {
			    	//-- Not in fret range
			    	return true;
			    }
				int secondFret = fretReached(this.secondStartingTouch.x);
				// A second finger on the same fret starts no hammer-on. A vertical two-finger move
				// can then become a brush.
				if (fretReached(this.firstStartingTouch.x) != secondFret) {
					this.setCurrentEffect(EffectOccured.HOPO);
					effectInfoView.setEffectImageViewID(R.drawable.label_hammeron);
					showTextEffectAtPointWithValue(this.secondStartingTouch,fretReached(this.secondStartingTouch.x));
				}
		    	secondaryPointId = event.getPointerId(pointerIndex);

	    		break;
	    	case MotionEvent.ACTION_POINTER_UP:
    			if (!enableEffects)
    				break;
	    		// Only the second finger's release completes a hammer-on. It reports the fret
	    		// where that finger landed.
	    		if (event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT) == secondaryPointId) {
		    		if (currentEffect == EffectOccured.HOPO) {
						mListener.hasPerformHopoOnFretBoard(fretReached(this.secondStartingTouch.x));
		    			effectInfoView.performAnimation();
		    			effectInfoView.requestLayout();
						setCurrentEffect(EffectOccured.NONE);
						// This makes the coming ACTION_UP skip the animation and the delete, and
						// leave firstTouchBeganOccured set.
						sndPointerUpOccurred = true;
		    		}
	    		}
	    		// Any finger lifting returns the remaining one to single-finger handling.
	    		touchCount = 1;
				break;
	    	case MotionEvent.ACTION_CANCEL:
	    		primaryPointId = INVALID_POINTER_ID;
	    		touchCount = 0;
	    		break;
	    }      

		return true;
		
	}	
	
	/**
	 * The start point is dropped too, so brush and slide have nothing to compare against until the
	 * next ACTION_DOWN.
	 */
	public void cancelAnyOperation() {
		resetVars();
		effectInfoView.hide();
		firstTouchBeganOccured = false;
		firstStartingTouch = null;
	}
	
	/**
	 * Converts y to design units and picks the nearest string. Strings count from the row's last
	 * entry: with 6 strings, design y 95 is nearest 92 at index 2 and gives string 3. Ties keep
	 * the lower string number.
	 */
	public int stringReached(float GtpYPos) {
		GtpYPos = instrumentImageRect.top + GtpYPos*skinHeightPad/instrumentImageRect.height(); //compute current Gtp coordinates
		int string=0; // idx of returned string
		int minDeltaGtp = skinStringPosPad[0][stringCount][stringCount-1]; 			
		int index;
		for (index=stringCount-1; index>=0; index--) {
			if (Math.abs(GtpYPos - minDeltaGtp) > Math.abs(GtpYPos - skinStringPosPad[0][stringCount][index])) {
				minDeltaGtp = skinStringPosPad[0][stringCount][index];
				string = stringCount-1 - index;			
			}
		}		
		return string;
	}
	
	//renvoi la fret la plus proche de la touch par rapport aux position en pixel de cette fret trouvé dans le document gtp de conception
	public int fretReached(float x) {
		float GtpXPos = instrumentImageRect.left + x*skinWidthPad/instrumentImageRect.width(); //compute current Gtp coordinates     
		int fret=0; // idx of returned fret
		int minDeltaGtp = skinMiddleFretPosPad[0][0];
		// This finds the nearest middle of fret in design units, and a tie keeps the lower fret.
		// Design x 300 is 32 from fret 4 (268) and 35 from fret 5 (335), so fret 4 wins.
		for (int index=1; index<26; index++) {
			if (Math.abs(GtpXPos - minDeltaGtp) > Math.abs(GtpXPos - skinMiddleFretPosPad[0][index]) ) {
				minDeltaGtp = skinMiddleFretPosPad[0][index];
				fret = index;				
			}
		}
		// Every call updates beforeCapo, including calls made only to label an effect.
		this.beforeCapo = (fret < this.capo);
		// The result is capo-relative and never negative. With capo 2, the nearest fret 5 gives 3,
		// and the nearest fret 1 sets beforeCapo and gives 0.
		fret = fret - capo ;
		
		return (fret >= 0) ? fret : 0;
	}
	
	/**
	 * Screen y grows downward, so ending at or below the start is an up stroke. Without a start
	 * point it is a down stroke.
	 */
	private boolean isBrushUp(PointF currentPoint ) {
		//-- If no first touch point, return down stroke, else down touch is first and currentpoint is up
		return ( (this.firstStartingTouch != null) ? (this.firstStartingTouch.y <= currentPoint.y) : false );
	}
	
	private void resetVars() {
		currentFretIndex = 0;
		currentStringIndex = 0;
		touchMovedHappened = false;
		verticalTouch = false;
		setCurrentEffect(EffectOccured.NONE);
		existingNote = false;
		primaryPointId = INVALID_POINTER_ID;
		sndPointerUpOccurred = false;
	}

	private void hasTappedOnAFret(MotionEvent event) {
        PointF startingTouch = new PointF(event.getX(),event.getY());
    	currentFretIndex = this.fretReached(startingTouch.x);
    	currentStringIndex = this.stringReached(startingTouch.y);
    	// mListener must be a NotePadActivity, set through setPlayer before the first touch.
    	NotePadActivity notePad = ((NotePadActivity)mListener);
    	if (notePad.isPlaying()) {
    		//-- While we are playing and the user tap on the fretboard, just pause the conductor
    		notePad.pauseConductorAfterTap();
    		// existingNote stays false, so releasing this tap deletes nothing.
    		return;
    	}
    	Beat selectedBeat = notePad.getCurrentBeat();
    	Note note = selectedBeat.noteAtStringIndex(this.currentStringIndex);
    	// A tap on the note already at this fret only moves the edit cursor. ACTION_UP decides
    	// whether it is deleted.
    	if ((note != null) && (note.getFret() == this.currentFretIndex)) {
    		this.existingNote = true;
    		notePad.moveEditCursorAtBeatOnString(selectedBeat, this.currentStringIndex, false, true);
    	}else
    		mListener.hasTappedOnFretBoard(this.currentFretIndex, this.currentStringIndex, false);
    	notePad.hideAllPopupMenus();
	}
	
	private void hasDoubleSwipOn(MotionEvent event) {
		if (this.firstStartingTouch == null)
			return;
        PointF currentPoint = new PointF(event.getX(),event.getY());
		// A brush needs a vertical run longer than BRUSH_HAPPENED_LENGHT with under 22 px of
		// horizontal drift.
		if (Math.abs(this.firstStartingTouch.y - currentPoint.y) > NotePadConstants.BRUSH_HAPPENED_LENGHT)
			if (Math.abs(this.firstStartingTouch.x - currentPoint.x) < 22) {
				touchMovedHappened = true;
				// The label is chosen once, but the direction reported at ACTION_UP is recomputed
				// from the release point.
				if (this.currentEffect == EffectOccured.NONE) {
					//-- Occuring from nothing to brush
					this.setCurrentEffect(EffectOccured.BRUSH);
					//-- Set the label
					effectInfoView.setEffectImageViewID( (isBrushUp(currentPoint)==true) ? R.drawable.label_upstroke : R.drawable.label_downstroke );
				}
                this.showTextEffectAtPointWithValue(currentPoint,-1);
        	}
	}
	
	private void hasSimpleSwipOn(MotionEvent event) {
        PointF currentPoint = new PointF(event.getX(),event.getY());	        
        // On effectue le test des effect sur une simple touche uniquement
        float verticalDeltaTouch = Math.abs(currentPoint.y-(getHeight()-this.stringPosition(currentStringIndex)));
        // currentFretIndex is capo-relative while fretPosition takes the absolute fret, so the
        // capo is added back.
        float horizontalDeltaTouch = Math.abs(currentPoint.x-this.fretPosition(currentFretIndex+Math.max(capo,0)));
        float previousDeltaTouch = Math.abs(previousMovedLocation.y-(getHeight()-this.stringPosition(currentStringIndex)));
        if ( (horizontalDeltaTouch < NotePadConstants.EFFECT_MARGIN) & (verticalDeltaTouch < NotePadConstants.EFFECT_MARGIN) )
        	return;
	        
        // The direction is fixed on the first move leaving the EFFECT_MARGIN box, so one gesture
        // stays a bend or a slide even if the finger drifts later.
        if (!touchMovedHappened) {
        	touchMovedHappened = true;
        	verticalTouch = verticalDeltaTouch > horizontalDeltaTouch;
        }

        if (verticalTouch) {
        	if (verticalDeltaTouch > NotePadConstants.BEND_HAPPENED_LENGHT) {
        		
        		// Check if the current move is just the same height 
        		// as the previous
        		// If so, we do nothing
        		// a) Compute the bends delta for current and previous
        		// The kBEND_HAPPENED_LENGHT must be "passed" before
        		// the first bend value
        		float bendDelta = verticalDeltaTouch - NotePadConstants.BEND_HAPPENED_LENGHT;
        		float previousBendDelta = previousDeltaTouch - NotePadConstants.BEND_HAPPENED_LENGHT;
        		// b) Compute the closest intervals
        		float bendValue = bendsHeight[0];
        		float previousBendValue = bendValue;
        		// Thresholds rise with i, so the last one passed wins. With top 0 and height 220,
        		// a delta of 20 passes 19 but not 27 and gives 0.5.
        		for (int i = 0; i <= 7; i++) 
        			if (bendDelta >= bendHeightPosition(i))
        				bendValue = bendsHeight[i];
        		
        		// The previous move is quantised the same way, so the listener hears only step
        		// changes.
        		for (int i = 0; i <= 7; i++) 
        			if (previousBendDelta >= bendHeightPosition(i))
        				previousBendValue = bendsHeight[i];
        		// c) If value is above 0, we can trigger the event
        		if (bendValue > 0) {
    				// The label updates for every step above 0, but the effect and image are set
    				// only on the first.
    				showTextEffectAtPointWithValue(currentPoint,bendValue);
    				if (this.currentEffect == EffectOccured.NONE) {
    					// First time the change occurred... set the current effect and set the effect image
    					this.setCurrentEffect(EffectOccured.BEND);
    					effectInfoView.setEffectImageViewID(R.drawable.label_bend);
    				}
        		} 
        		// Only trigger an event if different than default
        		if (previousBendValue != bendValue)
            		mListener.hasBendedOnFretBoard(bendValue);
        	} else {
        		// Back under BEND_HAPPENED_LENGHT the bend is cleared and 0 is reported on every
        		// such move.
        		effectInfoView.hide();
        		setCurrentEffect(EffectOccured.NONE);
        		mListener.hasBendedOnFretBoard(0f);
        	}       
        } else {
    		if (horizontalDeltaTouch > NotePadConstants.SLIDE_HAPPENED_LENGHT) {
    			// The start fret fills the first label once, while the reached fret updates on
    			// each move.
    			if ((currentEffect == EffectOccured.NONE) && (this.firstStartingTouch != null) ){
    				setCurrentEffect(EffectOccured.SLIDE);
    				effectInfoView.drawTextFirstLabel( String.valueOf((fretReached(this.firstStartingTouch.x))));
    				effectInfoView.setEffectImageViewID(R.drawable.label_legatoslide);
        		}
				showTextEffectAtPointWithValue(currentPoint,this.fretReached(currentPoint.x));
    		} else{
    			// Falling back within SLIDE_HAPPENED_LENGHT cancels the slide.
    			effectInfoView.hide();
    			setCurrentEffect(EffectOccured.NONE);
    		}
    	}	
	}  

	
	// Valeur de l'effet -1 si pas de valeur
	public void showTextEffectAtPointWithValue(PointF centerPoint, float value) {
		if (this.effectInfoView == null)
			return;

		float frameHeight = this.effectInfoView.getFrame().height();
		float frameWidth = this.effectInfoView.getFrame().width();
		float halfFrameWidth = frameWidth / 2;
		float halfFrameHeight = frameHeight / 2;
		
		PointF positionOrigin = new PointF(centerPoint.x-halfFrameWidth,centerPoint.y-halfFrameHeight);
		// -1, as a brush passes, means no value. The frame is still placed and shown.
		if ( value  != -1 ) {
			if (this.currentEffect == EffectOccured.BEND)  
				this.effectInfoView.drawTextFirstLabel(returnBendHeight(value));
			else if ((this.currentEffect == EffectOccured.SLIDE) || (this.currentEffect == EffectOccured.HOPO)) 
				{this.effectInfoView.drawTextSecondLabel(String.valueOf((int)value));

				//-- The reached fret is always specified as the second label
				if ( (this.currentEffect == EffectOccured.HOPO) && (this.firstStartingTouch != null ) )
					this.effectInfoView.drawTextFirstLabel(String.valueOf((fretReached(this.firstStartingTouch.x))));//-- If effect is a HO, add label for first fret
			}
		}

		// Offset 20 px up and left before the hammer-on adjustment.
		positionOrigin.x -= 20f;
		positionOrigin.y -= 20f;
		
		// With origin x 300 and the first touch at 100, the label moves to 200.
		if ( (this.currentEffect == EffectOccured.HOPO) && (this.firstStartingTouch != null ) ) {
			//-- Move the label halfway towards the first touch.
			positionOrigin.x -= (positionOrigin.x - this.firstStartingTouch.x) / 2;
		}
		// player must be a NotePadActivity. The point moves from fretboard space to root-view
		// space: add this view's root offset, then remove the scroll.
		PointF rootPoint = ((NotePadActivity)player).getCoordinateInRootView(this);
		
		FretboardScrollView scrollView = (FretboardScrollView)this.getParent();
		positionOrigin.x += rootPoint.x - ((scrollView!= null) ? scrollView.getScrollX() : 0) ;
		positionOrigin.y += rootPoint.y - ((scrollView!= null) ? scrollView.getScrollY() : 0) ;

		// With a half width of 40, any x up to 40 becomes 44.
		if (positionOrigin.x - halfFrameWidth <= 0)	//-- make sure that the effect is not going below 0 in X axis
			positionOrigin.x = halfFrameWidth + 4 ; 
		
		this.effectInfoView.setFrame(new RectF(positionOrigin.x-halfFrameWidth, positionOrigin.y-halfFrameHeight,positionOrigin.x+halfFrameWidth, positionOrigin.y+halfFrameHeight) );
		this.effectInfoView.show();
		this.effectInfoView.adjustContentSize();
		effectInfoView.requestLayout();
	}
	
	private String returnBendHeight(float height) {
		String returnHeight = "";
		
		// Exact equality holds because values come straight from bendsHeight. For 0 or any other
		// value the label stays empty.
		if (height == 0.25f) 
			returnHeight = "1/4";
		else if (height == 0.5f)
			returnHeight = "1/2";
		else if (height ==  1.0f)
			returnHeight = "full";
		else if (height == 1.5f)
			returnHeight = "1.5";
		else if (height == 2.0f)
			returnHeight = "2";
		else if (height == 2.5f)
			returnHeight = "2.5";
		else if (height == 3.0f)
			returnHeight = "3";
		
		return returnHeight;
	}
	
}
