package com.prilevio.guitarpro.scorestructure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ordered beats of one voice. Each beat's index and sibling links are expected to match
 * its position in the beats list.
 */
public class Voice implements Cloneable, Externalizable{

	private static final long serialVersionUID = -2560509945619475069L;

	private Bar parentBar = null;
	private List<Beat> beats = new ArrayList<>();
	private int index = 0;

	public Voice() {

	}

	public Bar getParentBar() {
		return parentBar;
	}

	public void setParentBar(Bar parentBar) {
		this.parentBar = parentBar;
	}

	public List<Beat> getBeats() {
		return beats;
	}

	public Beat firstBeat(){
		if(beats==null||beats.size()==0){
			return null;
		}
		return beats.get(0);
	}

	public Beat lastBeat(){
		if(beats==null||beats.size()==0){
			return null;
		}
		return beats.get(beats.size()-1);
	}

	public void setBeats(List<Beat> beats) {
		this.beats = beats;
	}

	public int beatCount(){
		return beats.size();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Beat getBeatAtIndex(int index){
		if(index>=beats.size()){
			return null;
		}
		return beats.get(index);
	}

	/**
	 * A null beat is ignored. A clone of the beat is stored, so the caller's object is never
	 * linked into the voice.
	 */
	public void addBeat(Beat beat){
		if(beat==null){
			return;
		}
		Beat copy = null;
		try {
			copy = beat.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
			System.exit(0);
		}

		if(beats == null){
			beats = new ArrayList<>();
		}
		// The clone is linked to the current last beat before it is appended, so the sibling chain
		// stays in list order.
		if(beatCount()!=0){
			Beat last = beats.get(beatCount()-1);
			last.setNextSibiling(copy);
			copy.setPrevSibiling(last);
		}

		// The index is read before the add, so the first beat gets 0 and later beats get the list
		// size at the time they are added.
		copy.setIndex(beatCount());
		copy.setParentVoice(this);

		beats.add(copy);
	}

    /**
     * Finds the nearest beat to the given position using drawing timing
     */
	public Beat findNearestBeatOfDrawingTick(int position){
        if(beatCount()==0){
            return null;
        }
        // Walks the sibling chain from the first beat. An exact match is returned. Otherwise the
        // beat before the first later beat is returned, or the first beat if the position comes
        // before it. Returns null past the last beat. With times 0, 480 and 960, position 500
        // gives the 480 beat and position 2000 gives null.
        Beat cur = beats.get(0);
        while(cur != null){
            if(cur.getDrawingTime()==position){
                return cur;
            }
            else if(cur.getDrawingTime()>position) {
                if(cur.getPrevSibiling()!=null){
                    return cur.getPrevSibiling();
                }else{
                    return cur;
                }
            }
            cur=cur.getNextSibiling();
        }
        return null;
    }

     /**
     * Finds the nearest beat to the given position using sounding timing
     */
    public Beat findNearestBeatOfSoundingTick(int position){
        if(beatCount()==0){
            return null;
        }
        // Same search as the drawing-tick version, but it compares sounding times.
        Beat cur = beats.get(0);
        while(cur != null){
            if(cur.getSoundingTime()==position){
                return cur;
            }
            else if(cur.getSoundingTime()>position) {
                if(cur.getPrevSibiling()!=null){
                    return cur.getPrevSibiling();
                }else{
                    return cur;
                }
            }
            cur=cur.getNextSibiling();
        }
        return null;
    }

	public void insertBeatAtIndex(Beat beat, int index){
		// An index equal to the size appends. Any other out-of-range index is ignored without
		// notice.
		if(index<0||index>beats.size()){
			return;
		}

		Beat copy = null;
		try {
			copy = beat.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
			System.exit(0);
		}

		if(beats == null){
			beats = new ArrayList<>();
		}

		copy.setParentVoice(this);
		beats.add(index, copy);
		// The insert shifts every later beat, so all indexes and links are rebuilt.
		fixIndexesAndSiblings();
	}

	public void removeBeatAtIndex(int index){
		// An out-of-range index throws from List.remove.
		beats.remove(index);
		fixIndexesAndSiblings();
	}

	/**
	 * Rebuilds prev, next and index for every beat from list order. The list decides the order.
	 */
	public void fixIndexesAndSiblings(){
		for(int i = 0; i< beatCount(); i++){
			Beat next, prev;
			Beat beat = beats.get(i);
			next = null;
			prev = null;
			if(i>0){
				prev = beats.get(i-1);
			}
			if(i<beatCount()-1){
				next = beats.get(i+1);
			}
			beat.setNextSibiling(next);
			beat.setPrevSibiling(prev);
			beat.setIndex(i);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The beats are cloned one by one and repointed to the copy. The parent bar is shared, not
		// cloned.
		Voice copy = new Voice();

		copy.parentBar = parentBar;
		copy.index = index;

		if(beats!=null){
			copy.beats=new ArrayList<Beat>();
			Beat prevCopy = null;
			for(Beat _beat:beats){
				Beat beat = _beat.clone();
				copy.beats.add(beat);
				beat.setParentVoice(copy);
				beat.setPrevSibiling(prevCopy);
				beat.setNextSibiling(null);
				if(prevCopy!=null){
					prevCopy.setNextSibiling(beat);
				}
				prevCopy = beat;
				// Keeps each beat's stored index instead of renumbering.
				beat.setIndex(_beat.getIndex());
			}
		}
		return copy;
	}

	/**
     * The object implements the readExternal method to restore its
     * contents by calling the methods of DataInput for primitive
     * types and readObject for objects, strings and arrays.  The
     * readExternal method must read the values in the same sequence
     * and with the same types as were written by writeExternal.
     *
     * @param in the stream to read data from in order to restore the
     * object
     * @throws IOException    if I/O errors occur
     * @throws ClassNotFoundException If the class for an object being
     *                                restored cannot be found.
     */
	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	// Must read in the order writeExternal writes: index, then beats. The parent bar is not
    	// stored, so it stays null until set.
    	index =in.readInt();
    	beats=(List<Beat>)in.readObject();
    	for(Beat beat:beats){
    		beat.setParentVoice(this);
    	}
	}

	/**
     * The object implements the writeExternal method to save its contents
     * by calling the methods of DataOutput for its primitive values or
     * calling the writeObject method of ObjectOutput for objects, strings,
     * and arrays.
     *
     * @param out the stream to write the object to
     * @throws IOException Includes any I/O exceptions that may occur
     * @serialData Overriding methods should use this tag to describe
     * the data layout of this Externalizable object.
     * List the sequence of element types and, if possible,
     * relate the element to a public/protected field and/or
     * method of this Externalizable class.
     */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(index);
		out.writeObject(beats);
	}

    public void description(ObjectOutputStream oos) throws IllegalAccessException, IOException{
    	// getDeclaredFields gives no guaranteed order, so the field order in this output may vary.
    	Field fields[]=this.getClass().getDeclaredFields();
    	for(Field field:fields){
    		// The parent bar is left out. Beats are written through their own description method.
    		if(field.getName().equalsIgnoreCase("serialVersionUID")||field.getName().equalsIgnoreCase("parentBar")){
    			continue;
    		}
    		else if(field.getName().equalsIgnoreCase("beats")){
    			for(Beat beat:beats){
    				beat.description(oos);
    			}
    		}
    		else{
    			// Every other field is written as one "name, value" line.
    			oos.writeObject(field.getName()+", "+field.get(this)+"\n");
    		}
    	}
	}
}
