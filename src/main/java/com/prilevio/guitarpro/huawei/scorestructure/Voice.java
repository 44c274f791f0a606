/*
 * Holds the ordered beats of one voice inside a bar and keeps them linked as a doubly linked
 * chain. Each Beat carries its list position, its previous and next sibling, and a back reference
 * to this Voice. addBeat and insertBeatAtIndex store clones rather than the caller's beat, and
 * insertBeatAtIndex and removeBeatAtIndex rely on fixIndexesAndSiblings to rebuild links and
 * indexes afterwards. The tick lookups walk the sibling chain from the first beat rather than the
 * list. Serialization writes only the index and the beats, so the parent bar has to be set again
 * after reading.
 */
package com.prilevio.guitarpro.huawei.scorestructure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Voice implements Cloneable, Externalizable
{
   private static final long serialVersionUID = -2560509945619475069L;
   /**
    * Not written by writeExternal, and clone shares this same reference rather than copying the
    * bar.
    */
   private Bar parentBar = null;
   private List<Beat> beats = new ArrayList<>();
   private int index = 0;

   public Bar getParentBar()
   {
      return parentBar;
   }

   public void setParentBar(Bar parentBar)
   {
      this.parentBar = parentBar;
   }

   public List<Beat> getBeats()
   {
      return beats;
   }

   /**
    * Returns null for a null or empty list instead of throwing, and lastBeat below behaves the
    * same way.
    */
   public Beat firstBeat() {
      if (beats == null || beats.size() == 0) {
         return null;
      } else {
         return beats.get(0);
      }
   }

   public Beat lastBeat() {
      if (beats == null || beats.size() == 0) {
         return null;
      } else {
         return beats.get(beats.size() - 1);
      }
   }

   public void setBeats(List<Beat> beats)
   {
      this.beats = beats;
   }

   public int beatCount()
   {
      return beats.size();
   }

   public int getIndex()
   {
      return index;
   }

   public void setIndex(int index)
   {
      this.index = index;
   }

   /**
    * Returns null when newIndex is at or past the end, for example 4 in a list of 4 beats.
    */
   public Beat getBeatAtIndex(int newIndex)
   {
      if (newIndex >= beats.size()) {
         return null;
      }
      return beats.get(newIndex);
   }

   /**
    * Stores a clone of beat at the end of the list and links it after the current last beat. Its
    * index is the count before the add, so the first beat gets 0 and the next gets 1. A null beat
    * is ignored.
    */
   public void addBeat(Beat beat) {
      if (beat == null) {
         return;
      }
      Beat newBeat = null;
      try
      {
         newBeat = (Beat)beat.clone();
      }
      catch (CloneNotSupportedException e)
      {
         e.printStackTrace();
         System.exit(0);
      }
      if (beats == null) {
         beats = new ArrayList<>();
      }
      if (beatCount() != 0)
      {
         Beat previousBeat = beats.get(beatCount() - 1);
         previousBeat.setNextSibiling(newBeat);
         newBeat.setPrevSibiling(previousBeat);
      }
      newBeat.setIndex(beatCount());
      newBeat.setParentVoice(this);
      beats.add(newBeat);
   }

   /**
    * Walks next-sibling links from the first beat and returns the beat whose drawing time equals
    * tick, or else the beat just before the first one later than tick. With drawing times 0, 480
    * and 960, tick 600 gives the beat at 480, tick -10 gives the first beat, and tick 2000 gives
    * null because no beat is later. Assumes the sibling chain is in ascending time order.
    */
   public Beat findNearestBeatOfDrawingTick(int tick) {
      if (beatCount() == 0)
      {
         return null;
      }

      Beat beat = beats.get(0);
      while (beat != null)
      {
         if (beat.getDrawingTime() == tick)
         {
            return beat;
         }
         if (beat.getDrawingTime() > tick)
         {
            if (beat.getPrevSibiling() != null)
            {
               return beat.getPrevSibiling();
            }
            return beat;
         }
         beat = beat.getNextSibiling();
      }
      return null;
   }

   /**
    * Same search as findNearestBeatOfDrawingTick, but it compares sounding time instead of drawing
    * time.
    */
   public Beat findNearestBeatOfSoundingTick(int tick)
   {
      if (beatCount() == 0)
      {
         return null;
      }

      Beat beat = beats.get(0);
      while (beat != null)
      {
         if (beat.getSoundingTime() == tick)
         {
            return beat;
         }
         if (beat.getSoundingTime() > tick)
         {
            if (beat.getPrevSibiling() != null)
            {
               return beat.getPrevSibiling();
            }
            return beat;
         }
         beat = beat.getNextSibiling();
      }
      return null;
   }


   /**
    * Accepts positions 0 through the current size, where size appends, and ignores any other
    * position. The clone is inserted, and then every beat's index and sibling links are recomputed
    * from list order.
    */
   public void insertBeatAtIndex(Beat beat, int newIndex)
   {
      if (newIndex < 0 || newIndex > beats.size()) {
         return;
      }
      Beat newBeat = null;
      try
      {
         newBeat = (Beat)beat.clone();
      }
      catch (CloneNotSupportedException e)
      {
         e.printStackTrace();
         System.exit(0);
      }
      if (beats == null) {
         beats = new ArrayList<>();
      }
      newBeat.setParentVoice(this);
      beats.add(newIndex, newBeat);
      fixIndexesAndSiblings();
   }

   public void removeBeatAtIndex(int beatIndex)
   {
      // Removing shifts later beats down by one, so the full relink below is needed to keep
      // indexes and sibling links matching list positions.
      beats.remove(beatIndex);

      fixIndexesAndSiblings();
   }

   /**
    * Rebuilds every beat's previous link, next link and index from its list position. The first
    * beat gets a null previous link and the last beat a null next link.
    */
   public void fixIndexesAndSiblings() {
      for (int i = 0; i < beatCount(); i++)
      {
         Beat beat = beats.get(i);
         Beat previousBeat = null;
         Beat nextBeat = null;
         if (i > 0)
         {
            previousBeat = beats.get(i - 1);
         }
         if (i < beatCount() - 1)
         {
            nextBeat = beats.get(i + 1);
         }
         beat.setNextSibiling(nextBeat);
         beat.setPrevSibiling(previousBeat);
         beat.setIndex(i);
      }
   }

   @Override
   public Object clone() throws CloneNotSupportedException
   {
      // Deep copies the beats through Beat.clone and then relinks them, so sibling references stay
      // inside the new list. parentBar is shared rather than copied.
      Voice result = new Voice();

      result.parentBar = parentBar;
      result.index = index;
      if (beats != null) {
         result.beats = new ArrayList<>();
         for (Beat beat: beats) {
            Beat newBeat = (Beat)beat.clone();
            result.beats.add(newBeat);
            newBeat.setParentVoice(result);
            newBeat.setIndex(beat.getIndex());
         }
         result.fixIndexesAndSiblings();
      }

      return result;
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
   {
      index = in.readInt();
      // Reads in the same order writeExternal writes, index first and then the beat list. Each
      // beat is pointed back at this voice because the parent is not part of the stream.
      beats = (List<Beat>)in.readObject();
      for (Beat beat: beats) {
         beat.setParentVoice(this);
      }
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException
   {
      out.writeInt(index);
      out.writeObject(beats);
   }

   /**
    * Writes one text line per declared field as name and value, skipping serialVersionUID and
    * parentBar. The beats field is handed to each Beat's own description instead.
    */
   public void description(ObjectOutputStream oos) throws IllegalAccessException, IOException {
      for (Field field : getClass().getDeclaredFields()) {
         if (!field.getName().equalsIgnoreCase("serialVersionUID")) {
            if (!field.getName().equalsIgnoreCase("parentBar")) {
               if (field.getName().equalsIgnoreCase("beats")) {
                  for (Beat beat: beats) {
                     beat.description(oos);
                  }
               }
               else {
                  oos.writeObject(field.getName() + ", " + field.get(this) + "\n");
               }
            }
         }
      }
   }
}
