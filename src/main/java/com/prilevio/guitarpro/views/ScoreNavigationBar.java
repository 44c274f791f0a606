/*
 * A horizontal strip that summarizes the whole score: it draws the custom loop range, section
 * boundaries with their markers, and a playback cursor, and turns touches into scrolling, seeking
 * or jumps to a section. Every position is mapped to a fraction from 0 to 1 across the view's
 * width. In phone mode the fraction comes from horizontal scroll coordinates of the associated
 * scroll view's first child. Otherwise it comes from the cumulative bar widths that buildCache
 * stores. The score, conductor and scroll view must be set through the setters before drawing does
 * anything, and the non-phone lookups need buildCache to run after the renderer has bar
 * rectangles.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.player.ScoreScrollViewPhone;
import com.prilevio.guitarpro.player.ScoreScrollViewTablet;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.Stylesheet;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Section;

import java.util.ArrayList;

public class ScoreNavigationBar extends View
{
    /**
     * Shared by every drawing step, so each step sets the colour, stroke and style it needs;
     * drawSectionTextAtPercentIfWidthAvailable calls reset, so nothing set before a marker carries
     * over to later steps.
     */
    private final Paint paint = new Paint();

    private Score associatedScore;

    private FrameLayout associatedScrollView;
    private Conductor associatedConductor;

    /**
     * Static, so these three are shared by all instances and are overwritten from Stylesheet each
     * time an instance is constructed.
     */
    private static float textHeight = 0;
    private static float offset = 0;
    private static float cursorWidth = 0;
    /**
     * Non-null only while a delayed tap is pending after a down; ACTION_UP reads that to tell a
     * quick tap from a drag.
     */
    private Handler tapHandler;
    /**
     * Runs 150 ms after a down that was not resolved earlier: it drops the handler, then replays
     * the stored down as a scroll.
     */
    private final Runnable tapRunnable = () -> {
        resetHandler();
        executePendingTouchesBegan();
    };
    /**
     * A copy made with MotionEvent.obtain of the latest down, kept until the tap is resolved,
     * replayed or cancelled.
     */
    private MotionEvent pendingTouches;
    /**
     * Sum of the widths of every bar that has a rectangle; it is the divisor for the non-phone
     * fractions.
     */
    private float totalWidth;

    /**
     * Cumulative left x of each bar that had a rectangle in buildCache; entries match bar indexes
     * only when no bar was skipped.
     */
    private ArrayList<Float> barVirtualX;
    /**
     * Set on a down that is not consumed by the notepad pause, and cleared on up or cancel.
     */
    private boolean isTouchStateDown;

    public ScoreNavigationBar(Context context)
    {
        super(context);
        initVars();
    }

    public ScoreNavigationBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initVars();
    }

    @Override
    public boolean isInEditMode()
    {
        return true; // fake
    }

    public ScoreScrollViewTablet getTabletProxy()
    {
        return (ScoreScrollViewTablet) associatedScrollView;
    }

    public ScoreScrollViewPhone getPhoneProxy()
    {
        return (ScoreScrollViewPhone) associatedScrollView;
    }

    /**
     * Picks the proxy by device mode; the cast in either getter throws ClassCastException if the
     * stored scroll view is not of the matching type.
     */
    public ScoreRenderer getScoreRenderer()
    {
        if (PlayerActivity.deviceIsInPhoneMode())
        {
            return getPhoneProxy().getScoreRenderer();
        } else
        {
            return getTabletProxy().getScoreRenderer();
        }
    }

    public boolean isTouchStateDown()
    {
        return isTouchStateDown;
    }

    /*
     * Measuring
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the sizes from both specs as given, whatever their mode, so the parent layout
        // decides the size of the bar.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /*
     * Drawing
     */

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until the score, conductor and scroll view have all been set.
        if (associatedScore == null || associatedConductor == null || associatedScrollView == null)
        {
            return;
        }

        // the loop
        if (associatedConductor.hasCustomLoop())
        {
            int beginIndex = associatedConductor.getLoopBegin();
            int endIndex = associatedConductor.getLoopEnd();
            Beat beginBeat = associatedConductor.getLoopBeatBegin();
            Beat endBeat = associatedConductor.getLoopBeatEnd();
            if (!(beginBeat == null || endBeat == null))
            {
                // When the loop ends on the last beat of the last bar, the highlight is forced to
                // the right edge instead of stopping at that beat's start.
                boolean shouldForceEndReachingScoreEnd = (endBeat.isLast() && endIndex == associatedScore.barCount() - 1);
                float barXBegin = percentInNavigationBarOfBarIndex(beginIndex, beginBeat);

                float barXEnd;
                if (!shouldForceEndReachingScoreEnd)
                {
                    barXEnd = percentInNavigationBarOfBarIndex(endIndex, endBeat);
                } else
                {
                    barXEnd = 1.0f;
                }
                RectF rect = sectionRectFromPercentToPercent(barXBegin, barXEnd);

                // fix adjustments
                rect.left -= 2;
                rect.right += 6;
                // left plus width equals right, so this clamps the right side to the view width.
                if (rect.left + rect.width() >= getWidth())
                {
                    rect.right = getWidth();
                }
                if (rect.left < 0)
                {
                    rect.left = 0;
                }

                paint.setStrokeWidth(1);
                paint.setColor(getResources().getColor(R.color.colorPrimaryLight));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
            }
        }

        // the sections
        int sectionCount = associatedScore.sectionCount();
        // Each section spans from its own bar to the next section's bar; the last one runs to 1.0.
        // For example, on a non-phone device, with 16 bars of equal width and sections at bars 0
        // and 8, the spans are 0 to 0.5 and 0.5 to 1.
        for (int i = 0; i < sectionCount; i++)
        {
            Section section = associatedScore.getSections().get(i);
            if (section != null)
            {
                float barX = percentInNavigationBarOfBarIndex(section.getBarIndex(), null);
                float barXAfter;
                if (i != sectionCount - 1)
                {
                    int nextBarIndex = associatedScore.getSections().get(i + 1).getBarIndex();
                    barXAfter = percentInNavigationBarOfBarIndex(nextBarIndex, null);
                } else
                {
                    barXAfter = 1.0f;
                }

                RectF rect = sectionRectFromPercentToPercent(barX, barXAfter);

                // fix adjustments
                if (rect.left == 0)
                {
                    rect.left = 1;
                }

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(2);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setStyle(Paint.Style.STROKE);
                // The boundary line starts at the top of a text band centred vertically, (height -
                // textHeight) / 2, and runs to the bottom.
                canvas.drawLine(rect.left, rect.top + ((rect.height() - textHeight) / 2), rect.left, rect.bottom, paint);

                // Only non-empty markers are passed on, and the drawing method skips any that do
                // not fit within the section's pixel width.
                if (section.getMarker() != null && section.getMarker().length() > 0)
                {
                    float percentWidth = barXAfter - barX;
                    float availableWidth = pixelWidthOfPercentDiff(percentWidth);
                    drawSectionTextAtPercentIfWidthAvailable(canvas, section.getMarker(), barX, availableWidth);
                }
            }
        }

        // the bar cursor
        if (!associatedConductor.hasCustomLoop())
        {
            float cursorTickPosition;
            int barIndex;
            float ratio;
            int tickIndex;
            float barStart;
            float nextBarStart;

            // This is the full view width, used as the pixel scale for fractions, not the width of
            // the cursor.
            float currentCursorWidth = getWidth();
            paint.setColor(getResources().getColor(R.color.colorPrimaryLight));
            paint.setStyle(Paint.Style.STROKE);

            if (PlayerActivity.deviceIsInPhoneMode())
            {
                ScoreRenderer proxy = getScoreRenderer();
                float scrollX = associatedScrollView.getScrollX();
                float scrollWidth = associatedScrollView.getWidth();
                float currentScrollPercent = scoreCoordinateToPercent(scrollX);
                // The view width times visible width divided by the scrollable span, which is the
                // width the visible window takes on the bar. For example, a 400 px bar, a 1000 px
                // scroll view and a 4000 px span give 100 px.
                float currentCursorWidthFactor = currentCursorWidth / ((associatedScrollView.getChildAt(0).getWidth() - proxy.firstBarOffset() - (scrollWidth - proxy.getCursorOffset())) / scrollWidth);
                int dotXBegin = (int) Math.floor(currentScrollPercent * currentCursorWidth);
                // A window narrower than the cursor stroke is drawn as a single line; otherwise
                // the visible window is outlined as a rectangle inset by half the stroke.
                if (currentCursorWidthFactor <= cursorWidth)
                {
                    paint.setStrokeWidth(cursorWidth);
                    canvas.drawLine(dotXBegin, 0, dotXBegin, getHeight(), paint);
                } else
                {
                    paint.setStrokeWidth(cursorWidth / 2);
                    canvas.drawRect(dotXBegin, cursorWidth / 2, dotXBegin + currentCursorWidthFactor, getHeight() - (cursorWidth / 2), paint);
                }
            } else
            {
                // Uses the conductor's delayed bar and tick while playing, and its current
                // position otherwise.
                if (associatedConductor.isPlaying())
                {
                    barIndex = associatedConductor.getDelayedBarIndex();
                    tickIndex = associatedConductor.getDelayedInBarPositionSoundingTick();
                } else
                {
                    barIndex = associatedConductor.getCurrentBarIndex();
                    tickIndex = associatedConductor.getCurrentInBarPositionSoundingTick();
                }
                // Clamps the bar index into the score's range before the master bar is looked up.
                if (barIndex < 0)
                {
                    barIndex = 0;
                }
                if (barIndex >= associatedScore.barCount())
                {
                    barIndex = associatedScore.barCount() - 1;
                }
                MasterBar masterBar = associatedScore.getMasterBarByIndex(barIndex);
                // Position within the bar as tick / bar length, clamped to 0 to 1; a bar of zero
                // length gives 0 to avoid dividing by zero.
                if (masterBar.lengthInTicks() != 0)
                {
                    ratio = (float) tickIndex / masterBar.lengthInTicks();
                } else
                {
                    ratio = 0;
                }
                if (ratio < 0)
                {
                    ratio = 0;
                }
                if (ratio > 1)
                {
                    ratio = 1;
                }
                barStart = percentInNavigationBarOfBarIndex(barIndex, null);
                nextBarStart = percentInNavigationBarOfBarAfterBarIndex(barIndex, null);
                // Interpolates between this bar's start and the next bar's start. For example,
                // starts at 0.25 and 0.5 with tick 960 of 1920 give 0.375 times the width, and
                // then half the stroke is added.
                cursorTickPosition = ((barStart + ((nextBarStart - barStart) * ratio)) * currentCursorWidth);
                cursorTickPosition += cursorWidth / 2;
                paint.setStrokeWidth(cursorWidth);
                canvas.drawLine(cursorTickPosition, 0, cursorTickPosition, getHeight(), paint);
            }
        }
    }

    /**
     * Rebuilds the cumulative x cache that non-phone fraction lookups read; with no score it
     * leaves the cache empty. It needs the scroll view to be set, because getScoreRenderer reads
     * it.
     */
    public void buildCache()
    {
        barVirtualX.clear();
        if (null == associatedScore)
        {
            return;
        }
        int nbBars = associatedScore.barCount();
        float currentX = 0;
        ScoreRenderer renderer = getScoreRenderer();
        for (int i = 0; i < nbBars; i++)
        {
            // Bars with no rectangle are skipped: they add no entry and no width.
            RectF data = renderer.absoluteRectOfBar(i);
            if (data != null)
            {
                barVirtualX.add(currentX);
                currentX += data.width();
            }
        }
        totalWidth = currentX;
    }

    /**
     * Clears the associations and reloads the static text and cursor metrics from Stylesheet.
     */
    private void initVars()
    {
        associatedScore = null;
        associatedScrollView = null;
        tapHandler = null;
        pendingTouches = null;
        totalWidth = 0;
        barVirtualX = new ArrayList<>();

        this.setBackgroundColor(Color.rgb(54, 54, 54));

        DisplayMetrics metrics = new DisplayMetrics();

        PlayerActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        textHeight = Stylesheet.sectionFontSize();
        offset = Stylesheet.sectionXOffset();
        cursorWidth = Stylesheet.navigationBarCursorWidth();
    }

    /**
     * Phone mode: the span is the child width, minus the first bar offset, minus the part of the
     * scroll view beyond the cursor offset, and the coordinate is shifted by the first bar offset
     * first. Otherwise a vertical coordinate is divided by the child height minus the header
     * offset. The result is clamped to 0 to 1, and it is 0 when no scroll view is set.
     */
    protected float scoreCoordinateToPercent(float coordinate)
    {
        float percent = 0f;

        if (associatedScrollView != null)
        {
            float itemSize;
            ScoreRenderer proxy = getScoreRenderer();

            if (PlayerActivity.deviceIsInPhoneMode())
            {
                itemSize = associatedScrollView.getChildAt(0).getWidth() - proxy.firstBarOffset() - (associatedScrollView.getWidth() - proxy.getCursorOffset());
                coordinate -= proxy.firstBarOffset();
            } else
            {
                itemSize = associatedScrollView.getChildAt(0).getHeight() - proxy.getTabletHeaderOffset();
            }

            percent = coordinate / itemSize;
            if (percent < 0)
            {
                percent = 0;
            }
            if (percent > 1)
            {
                percent = 1;
            }
        }
        return percent;
    }

    /**
     * Inverse of the phone branch of scoreCoordinateToPercent: the fraction, clamped, is scaled by
     * the same span and then shifted by the first bar offset. In other modes the result stays 0.
     */
    protected float percentToScoreCoordinate(float percent)
    {
        // 0.f == 0 ; 1.f = maxSize
        float result = 0.f;

        if (associatedScrollView == null)
        {
            return result;
        }

        if (percent < 0)
        {
            percent = 0;
        }
        if (percent > 1)
        {
            percent = 1;
        }

        if (PlayerActivity.deviceIsInPhoneMode())
        {
            ScoreRenderer proxy = getScoreRenderer();
            result = percent * (associatedScrollView.getChildAt(0).getWidth() - proxy.firstBarOffset() - (associatedScrollView.getWidth() - proxy.getCursorOffset()));
            result += proxy.firstBarOffset();
        }
        return result;
    }

    /**
     * Phone mode asks the renderer for the bar's absolute position, or the beat's position within
     * the bar when a beat is given, and then converts it. Otherwise it reads the cached x and
     * divides by totalWidth. For example, widths 100, 200 and 100 cache 0, 100 and 300 with a
     * total of 400, so bar 2 gives 0.75.
     */
    protected float percentInNavigationBarOfBarIndex(int barIndex, Beat beat)
    {
        float percent;
        ScoreRenderer proxy = getScoreRenderer();

        if (PlayerActivity.deviceIsInPhoneMode())
        {
            if (beat == null)
            {
                percent = proxy.absolutePositionOfBar(barIndex);
            } else
            {
                percent = proxy.absolutePositionOfBar(barIndex, beat.getDrawingTime(), false);
            }
            percent = scoreCoordinateToPercent(percent);
        } else
        {
            // Indexes below the cache give 0, and indexes past it give 1; bar count + 1 lookups in
            // scrollAtPercent rely on the value 1.
            if (barIndex < 0)
            {
                percent = 0f;
            } else if (barIndex >= barVirtualX.size())
            {
                percent = 1f;
            } else
            {
                percent = barVirtualX.get(barIndex);
                // A beat adds its x offset within the bar only when its sounding time is above 0
                // and a renderer exists for the bar; a beat at time 0 uses the bar start.
                if (beat != null && beat.getSoundingTime() > 0)
                {
                    BarRenderer barRenderer = proxy.getBarRendererOnMainLayer(barIndex);
                    if (barRenderer != null)
                    {
                        float beatOffet = barRenderer.computeXCoordinateOfDrawingTickOfVoice(beat.getDrawingTime(), beat.getParentVoice().getIndex());
                        percent += beatOffet;
                    }
                }
                percent /= totalWidth;
            }
        }

        return percent;
    }

    /**
     * The last bar (or any later index) ends at 1; other bars end where the next bar starts.
     */
    protected float percentInNavigationBarOfBarAfterBarIndex(int barIndex, Beat beat)
    {
        if (barIndex >= associatedScore.barCount() - 1)
        {
            return 1f;
        } else
        {
            return percentInNavigationBarOfBarIndex(barIndex + 1, beat);
        }
    }

    /**
     * Walks the sections in list order and returns the bar index of the last section starting at
     * or before the fraction, or 0 if the first section starts after it; this relies on the
     * sections being ordered by bar.
     */
    protected int nearestBarIndexSectionOfPercent(float percent)
    {
        if (associatedScore.sectionCount() == 0)
        {
            return (int) percent;
        }

        int returnIndex = 0;
        float beginX;
        for (Section section : associatedScore.getSections())
        {
            beginX = percentInNavigationBarOfBarIndex(section.getBarIndex(), null);
            if (beginX > percent)
            {
                return returnIndex;
            }

            returnIndex = section.getBarIndex();
        }

        return returnIndex;
    }

    /**
     * The touch x as a fraction of the view width, clamped to 0 to 1.
     */
    private float percentOfTouch(MotionEvent touch)
    {
        PointF point = new PointF(touch.getX(), touch.getY());
        float percent = point.x / getWidth();
        if (percent < 0)
        {
            percent = 0;
        }
        if (percent > 1)
        {
            percent = 1;
        }
        return percent;
    }

    /**
     * Phone mode scrolls horizontally so the score coordinate of the fraction lands at the cursor
     * offset, and keeps the vertical scroll. Otherwise it finds the bar whose span holds the
     * fraction, converts the position within that bar to a tick, seeks the conductor there and
     * refreshes the renderer.
     */
    private void scrollAtPercent(float percent)
    {
        if (associatedScrollView == null)
        {
            return;
        }

        if (percent < 0)
        {
            percent = 0;
        }
        if (percent > 1)
        {
            percent = 1;
        }

        float ratio;
        float tickBeginX;
        float tickEndX;

        ScoreRenderer proxy = getScoreRenderer();
        if (PlayerActivity.deviceIsInPhoneMode())
        {
            float offset = percentToScoreCoordinate(percent);
            offset -= proxy.getCursorOffset();
            associatedScrollView.scrollTo((int) offset, associatedScrollView.getScrollY());
        } else
        {
            int finalBarIndex = 0;
            float finalBarRatio;

            tickBeginX = 0;
            tickEndX = 1;
            // With fewer than two cached bars the scan is skipped, and bar 0 is used with the
            // whole 0 to 1 range.
            if (barVirtualX.size() >= 2)
            {
                // ends at barCount when no bar contains the percent
                while (finalBarIndex < associatedScore.barCount())
                {
                    tickEndX = percentInNavigationBarOfBarIndex(finalBarIndex + 1, null);
                    // The last bar accepts any fraction at or past its start, including 1.0, so
                    // the loop runs to bar count only if the fraction lies before bar 0's start.
                    if (percent >= tickBeginX && (percent < tickEndX || finalBarIndex == associatedScore.barCount() - 1))
                    {
                        break;
                    }
                    finalBarIndex++;
                    tickBeginX = tickEndX;
                }
            }
            // For example, a fraction of 0.5 in a bar spanning 0.25 to 0.75 gives a ratio of 0.5;
            // with 1920 ticks that seeks to tick 960.
            ratio = (percent - tickBeginX) / (tickEndX - tickBeginX);
            if (ratio < 0)
            {
                ratio = 0;
            }
            if (ratio > 1)
            {
                ratio = 1;
            }
            finalBarRatio = ratio;
            if (finalBarIndex == associatedScore.barCount())
            {
                return;
            }

            MasterBar masterBar = associatedScore.getMasterBarByIndex(finalBarIndex);
            int lengthInTicks = masterBar.lengthInTicks();

            // In editable mode the last bar's tick range is extended by 480 beyond its length.
            if (associatedScore.isEditableMode() && finalBarIndex == associatedScore.barCount() - 1)
            {
                lengthInTicks += 480;
            }

            int finalTickPosition = (int) (lengthInTicks * finalBarRatio);
            associatedConductor.seekToBarTick(finalBarIndex, finalTickPosition);

            proxy.refresh();
        }
    }

    /**
     * A true flag, used for a quick tap, jumps the conductor to the start bar of the section under
     * the touch; taps outside a custom loop are ignored. A false flag scrolls or seeks
     * continuously to the touch fraction.
     */
    public void trackBeginningOfSection(MotionEvent touch, boolean alsoScrollScore)
    {
        float percent = percentOfTouch(touch);
        if (alsoScrollScore)
        {
            int barIndex = nearestBarIndexSectionOfPercent(percent);
            if (associatedConductor.hasCustomLoop() && (barIndex < associatedConductor.getLoopBegin() || barIndex > associatedConductor.getLoopEnd()))
            {
                // not touched inside the loop. ignore
                return;
            }
            associatedConductor.seekToBar(barIndex);
            ScoreRenderer scoreRenderer = getScoreRenderer();
            scoreRenderer.refresh();
        } else
        {
            scrollAtPercent(percent);
        }
    }

    /**
     * Replays the stored down as a continuous scroll, tells the renderer that dragging began, and
     * then clears the stored event so it runs at most once.
     */
    public void executePendingTouchesBegan()
    {
        if (pendingTouches != null)
        {
            trackBeginningOfSection(pendingTouches, false);
            if (PlayerActivity.deviceIsInPhoneMode())
            {
                getPhoneProxy().getScoreRenderer().scrollViewDidBeginDragging();
            } else
            {
                getTabletProxy().getScoreRenderer().scrollViewDidBeginDragging();
            }
            pendingTouches = null;
        }
    }

    /**
     * Stops the timer and immediately applies any pending down, so a move before the 150 ms are up
     * first scrolls to the down position.
     */
    private void cancelHandler()
    {
        resetHandler();
        executePendingTouchesBegan();
    }

    private void resetHandler()
    {
        if (tapHandler == null)
        {
            return;
        }

        tapHandler.removeCallbacks(tapRunnable);
        tapHandler = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // In editable mode, a down while the notepad is playing only pauses playback and hides
            // popups; it does not start tracking.
            boolean isEditMode = associatedScore.isEditableMode();
            if (isEditMode)
            {
                NotePadActivity notePad = (NotePadActivity) NotePadActivity.getInstance();
                if (notePad != null && notePad.isPlaying()) {
                    notePad.pauseConductorAfterTap();
                    notePad.hideAllPopupMenus();
                    return true;
                }
            }
            isTouchStateDown = true;
            cancelHandler();

            // Downs with two or more pointers are consumed without scrolling.
            if (event.getPointerCount() >= 2)
            {
                return true;
            }

            pendingTouches = MotionEvent.obtain(event);
            int mSectionCount = associatedScore.sectionCount();
            // With fewer than two sections there is no tap delay: the down scrolls at once, and
            // tapHandler stays null, so the up is treated as a drag.
            if (mSectionCount < 2)
            {
                executePendingTouchesBegan();
            } else
            {
                tapHandler = new Handler();
                tapHandler.postDelayed(tapRunnable, 150);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // ignore deltas of less than 2px
            if (pendingTouches != null && Math.abs(pendingTouches.getX() - event.getX()) < 2 && Math.abs(pendingTouches.getY() - event.getY()) < 2)
            {
                return false;
            }

            cancelHandler();

            if (event.getPointerCount() >= 2)
            {
                return true;
            }

            trackBeginningOfSection(event, false);
        }

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            isTouchStateDown = false;
            // A pending timer means the up came within 150 ms with no real move; the stored down
            // is then dropped, and the up jumps to a section instead of scrolling.
            boolean wasOneTap = (tapHandler != null);
            if (wasOneTap)
            {
                resetHandler();
                pendingTouches = null;
            }
            if (event.getPointerCount() >= 2)
            {
                return false;
            }

            trackBeginningOfSection(event, wasOneTap);

            if (PlayerActivity.deviceIsInPhoneMode())
            {
                getPhoneProxy().getScoreRenderer().scoreNavigationBarDidEndDragging();
            } else
            {
                getTabletProxy().getScoreRenderer().scoreNavigationBarDidEndDragging();
            }
        }

        // Cancel drops any pending tap without scrolling, but still tells the renderer that
        // dragging ended.
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            isTouchStateDown = false;
            resetHandler();
            pendingTouches = null;

            if (PlayerActivity.deviceIsInPhoneMode())
            {
                getPhoneProxy().getScoreRenderer().scoreNavigationBarDidEndDragging();
            } else
            {
                getTabletProxy().getScoreRenderer().scoreNavigationBarDidEndDragging();
            }
        }

        return true;
    }

    public void updateCursorFrame()
    {
        // postInvalidate can be called from any thread; onDraw reads the conductor's position
        // again when it runs.
        postInvalidate();
    }

    /**
     * Anything that is not a phone scroll view is cast to the tablet type, so a different object
     * type throws ClassCastException.
     */
    public void setAssociatedScrollView(Object scrollView)
    {
        if (scrollView instanceof ScoreScrollViewPhone)
        {
            associatedScrollView = (ScoreScrollViewPhone) scrollView;
        } else
        {
            associatedScrollView = (ScoreScrollViewTablet) scrollView;
        }
    }

    public void setAssociatedScore(Score score)
    {
        associatedScore = score;
    }

    public void setAssociatedConductor(Conductor conductor)
    {
        associatedConductor = conductor;
    }

    public void drawSectionTextAtPercentIfWidthAvailable(Canvas canvas, String text, float percent, float availableWidth)
    {
        float textHeight = ScoreNavigationBar.textHeight;
        paint.reset();
        paint.setTextSize(textHeight);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        // The marker is drawn only if its width plus the offset on both sides fits the section.
        // Its left edge is placed at offset past the section start, and its baseline at half the
        // view height plus half the text height.
        float textWidth = paint.measureText(text);
        if (textWidth + offset * 2 < availableWidth)
        {
            PointF pt = new PointF(percent * getWidth() + offset, getHeight() / 2f + textHeight / 2);
            canvas.drawText(text, pt.x, pt.y, paint);
        }
    }

    /**
     * Converts a fraction of the bar into pixels of the current view width.
     */
    private float pixelWidthOfPercentDiff(float widthDiff)
    {
        float percent = getWidth() * widthDiff;
        return percent;
    }

    /**
     * Both edges are floored to whole pixels, and the rectangle covers the full view height.
     */
    private RectF sectionRectFromPercentToPercent(float pFrom, float pTo)
    {
        int currentFrameWidth = getWidth();
        int currentFrameHeight = getHeight();

        float xFrom = (float) Math.floor(pFrom * currentFrameWidth);
        float xTo = (float) Math.floor(pTo * currentFrameWidth);

        return new RectF(xFrom, 0, xTo, currentFrameHeight);
    }
}
