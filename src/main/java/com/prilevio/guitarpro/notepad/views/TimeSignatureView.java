/*
 * Draws the stored integer as one or two digit glyphs through the shared FontManager, centred
 * vertically in the view. setValue stores the number and requests a redraw from any thread, and
 * onDraw delegates to buildImageFromInteger. That method tints the shared font manager with the
 * theme's colorOnSurface and sets BarRenderer.NOTE_COLOR again afterwards, since the colour is
 * shared state.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadConstants;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.FontManager;

public class TimeSignatureView extends View
{

	private int value;
	
	public TimeSignatureView(Context context) {
		super(context);
	}
	public TimeSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TimeSignatureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void 	setValue(int aValue)
	{
		value = aValue;
		postInvalidate();
	}
	public int		getValue() {
		return value;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		buildImageFromInteger(canvas);
	}
	
	public void buildImageFromInteger(Canvas canvas) {
		float d = getWidth();
		float h = getHeight();
		
		FontManager.sharedFontManager().setColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface));
		int digitsNumber = value;
		// Values above 9 use two digits, and digits past the tens are not drawn, so 123 shows as
		// 23.
		int n = (digitsNumber > 9) ? 2 : 1;
		float x = d / 2.0f;
		if (n == 2) {
			x = d / 3.0f;
		}
		
		int decimal = 0;
		
		// Digits are drawn from the lowest one, right to left
		for(int i=0;i<n;i++)
		{
			decimal = digitsNumber%10;
			digitsNumber /= 10;
			
			FontManager.sharedFontManager().drawFontElementAtPointOfSize(canvas, BarRenderer.fontElementForDigit(decimal), new PointF(d - x, h / 2.0f), NotePadConstants.TEXT_SIZE / 2.0f);
			// For 12 in a view 90 wide, the 2 is drawn at 90-30=60, then x becomes 60 and the 1 is
			// drawn at 30.
			x = d / 1.5f;
			
		}
		FontManager.sharedFontManager().setColor(BarRenderer.NOTE_COLOR);
		
	}
	
}
