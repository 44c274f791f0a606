/*
 * Represents one master bar in a doubly linked chain, with repeat start and end flags, a repeat
 * count, a play-list flag and a bitmask of alternate ending numbers. The previous links let a bar
 * find the alternate endings that apply to it by walking back to the nearest bar with endings,
 * stopping at a repeat start.
 */
package com.prilevio.guitarpro.rse;

public class GPMasterBar
{
    // Attributes & properties
    private final int _index;
    private GPMasterBar _previous = null;
    private GPMasterBar _next = null;

    private boolean _repeatStart = false;
    private boolean _repeatEnd = false;
    /**
     * Stays 1 until setRepeatCount changes it.
     */
    private int _repeatCount = 1;
    private int _alternateEndings = 0;
    private boolean _isInPlayList;


    // Constructors
    public GPMasterBar(int index)
    {
        _index = index;
        _isInPlayList = false;
    }

    // Methods
    public int index()
    {
        return _index;
    }

    public void setPreviousMasterBar(GPMasterBar m)
    {
        _previous = m;
    }

    public void setNextMasterBar(GPMasterBar m)
    {
        _next = m;
    }

    public GPMasterBar previousMasterBar()
    {
        return _previous;
    }

    public GPMasterBar nextMasterBar()
    {
        return _next;
    }

    public boolean hasRepeatStart()
    {
        return _repeatStart;
    }

    public boolean hasRepeatEnd()
    {
        return _repeatEnd;
    }

    public boolean hasAlternateEndings()
    {
        return _alternateEndings != 0;
    }

    public int repeatCount()
    {
        return _repeatCount;
    }

    public void setRepeatStart(boolean repeatStart)
    {
        _repeatStart = repeatStart;
    }

    public void setRepeatEnd(boolean repeatEnd)
    {
        _repeatEnd = repeatEnd;
    }

    public void setRepeatCount(int nbRepeats)
    {
        _repeatCount = nbRepeats;
    }

    public boolean isAlternateEndingSet(int index)
    {
        // Ending n uses bit n-1, so endings 1 and 3 give mask 5; numbers start at 1, since index 0
        // would shift by -1, which Java treats as a shift by 31.
        return ((1 << (index - 1)) & _alternateEndings) != 0;
    }

    public void setAlternateEndingsMask(int mask)
    {
        _alternateEndings = mask;
    }

    public void setAlternateEndings(int index, boolean set)
    {
        if (set)
            _alternateEndings |= (1 << (index - 1));
        else
            _alternateEndings &= (~(1 << (index - 1)));
    }

    public void setAlternateEndings(int index)
    {
        setAlternateEndings(index, true);
    }

    public boolean isExtendedAlternateEndingSet(int index)
    {
        // A bar's own endings are checked before its repeat start, so a bar with both answers from
        // its own mask, while a bar with only a repeat start ends the search with false.
        GPMasterBar m = this;
        while (m != null)
        {
            if (m.hasAlternateEndings())
            {
                return m.isAlternateEndingSet(index);
            }
            else if (m.hasRepeatStart())
            {
                break;
            }
            m = m.previousMasterBar();
        }
        return false;
    }

    public boolean hasExtendedAlternateEndings()
    {
        GPMasterBar m = this;
        while (m != null)
        {
            if (m.hasAlternateEndings())
            {
                boolean isRepeatStart = m.hasRepeatStart();

                GPMasterBar p = m.previousMasterBar();
                boolean isAfterRepeatEnd = (p != null) && p.hasRepeatEnd();

                // False only when the bar holding the endings also starts a repeat and directly
                // follows a bar that ends one; endings on a bar without a repeat start give true.
                return !isAfterRepeatEnd || !isRepeatStart;
            }
            else if (m.hasRepeatStart())
            {
                break;
            }
            m = m.previousMasterBar();
        }
        return false;
    }

    public void setInPlayList(boolean b)
    {
        this._isInPlayList = b;
    }

    public boolean isInPlayList()
    {
        return this._isInPlayList;
    }
}
