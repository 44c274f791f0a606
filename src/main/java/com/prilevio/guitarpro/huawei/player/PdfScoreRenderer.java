/*
 * Renders an already laid-out score onto the pages of an Android PdfDocument. The constructor
 * fixes tablet-style settings, and the page-size helpers size both each PDF page and the layout
 * built by initScoreViewLayout. exportToPDF draws the header, chord diagrams, capo and tuning,
 * then each bar's accolade and every layer, in that order. Each frame is shifted by pageOffset,
 * the score coordinate at the top of the current page. When an item's bottom would pass the page's
 * lower edge, startNewPage finishes the open page and starts the next, and pageOffset moves to 12
 * units above that item's top.
 */
package com.prilevio.guitarpro.huawei.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import com.prilevio.guitarpro.huawei.rendering.Accolade;
import com.prilevio.guitarpro.huawei.rendering.BarRenderer;
import com.prilevio.guitarpro.huawei.views.ChordDiagramView;
import com.prilevio.guitarpro.huawei.views.IOSView;

public class PdfScoreRenderer extends ScoreRenderer {
	private static final int HeightInPoints = 842;
	private static final int WidthInPoints = 595;  
	/**
	 * Zero until the first page is started; after that it is the 1-based number given to each new
	 * page.
	 */
	private int pageNumber=0;
	private PdfDocument.Page currentPage;
	public PdfScoreRenderer(Context context,Object theScrollView) {
		super(context,theScrollView);
		isTablet=true;
		partitionSize=0;
		mPixelDensity=1;
	}
	/**
	 * Finishing is skipped on the first call because no page is open yet; exportToPDF finishes the
	 * last page itself.
	 */
	private void startNewPage(PdfDocument pdfDocument){
		if(pageNumber!=0) {pdfDocument.finishPage(currentPage);
		currentPage=null;}
		pageNumber++;
		currentPage = pdfDocument.startPage(
				new PdfDocument.PageInfo.Builder(pageWidth(), pageHeight(), pageNumber).create());
	}
	private int pageWidth(){
		return (int)((new Float(WidthInPoints)).floatValue() * getPixelDensity()) ;
	}
	private int pageHeight(){
		return (int)((new Float(HeightInPoints)).floatValue() * getPixelDensity()) ;
	}
	private void renderView(IOSView view, Canvas canvas, float leftDec, float topDec){
		RectF viewFrame = view.getFrame();
		canvas.save();
		canvas.translate(viewFrame.left + leftDec, viewFrame.top + topDec);
		view.draw(canvas);
		canvas.restore();
	}
	/**
	 * Returns (bottom, top) over the layers that have a renderer at this bar index: first is the
	 * lowest bottom edge and second the highest top edge, so all layers of a bar move to a new
	 * page together.
	 */
	private Pair<Float, Float> barRendererBounds(final int kBarIndex) {
		float bottom = Float.MIN_VALUE ; float top = Float.MAX_VALUE;
		for(int indexLayer = 0; indexLayer < 6; indexLayer++) {
			final BarRendererList kLayer = graphicLayer[indexLayer];
			if(kLayer != null && kLayer.size() > kBarIndex) {
				final BarRenderer kBarRenderer = kLayer.get(kBarIndex);
				final RectF kRect = kBarRenderer.getFrame();
				bottom = Math.max(kRect.top + kRect.height() , bottom);
				top = Math.min(kRect.top , top);
			}
		}
		return Pair.create(bottom, top);
	}
	/**
	 * Frames of the header, diagrams, accolades and bar renderers must already be set. Example
	 * with a page height of 842: a bar spanning 830–900 while pageOffset is 0 passes 842. A new
	 * page starts with pageOffset 818, and the bar is drawn from 12 to 82 on it.
	 */
	public void exportToPDF(PdfDocument pdfDocument){
		
	
		startNewPage( pdfDocument);
		if(header!=null){
			
    		renderView(header, currentPage.getCanvas(),0,0);
    	}
		float pageOffset = 0; 
		if(chordDiagramsLayout != null) {
			final int kDiagramChildCount = chordDiagramsLayout.getChildCount();
			if(kDiagramChildCount > 0) {
				final RectF kDiagramsFrame = chordDiagramsLayout.getFrame();
				float bottom = Float.MIN_VALUE;
				for(int index = 0; index < kDiagramChildCount; ++index) {
					View subView = chordDiagramsLayout.getChildAt(index);
					if(subView instanceof ChordDiagramView) {
						ChordDiagramView diagramView = (ChordDiagramView)subView;
						final RectF kSubviewFrame = diagramView.getFrame();
						// bottom is a running maximum, so the page test uses the lowest edge
						// reached by any diagram so far.
						bottom = Math.max(kDiagramsFrame.top + kSubviewFrame.top + kSubviewFrame.height(), bottom);
						if(bottom > pageOffset + pageHeight()) {
							startNewPage(pdfDocument);
	                        // Later diagrams on this page are shifted up by the new offset; the 12
	                        // leaves a top margin.
	                        pageOffset = kDiagramsFrame.top + kSubviewFrame.top - 12;
						}
						renderView((IOSView)subView, currentPage.getCanvas(), 
								kDiagramsFrame.left, kDiagramsFrame.top - pageOffset);
					}
				}
			}
		}
		// The first bar is checked before the capo and tuning are drawn, so they land on the page
		// that bar starts on.
		final Pair<Float, Float> kBarRendererBounds = barRendererBounds(0);
		if(kBarRendererBounds.first > pageOffset + pageHeight()) {
        	startNewPage(pdfDocument);
            pageOffset = kBarRendererBounds.second - 12;
        }
		if(capo != null) {
			// The capo is drawn one capo-height below its frame.
			renderView(capo, currentPage.getCanvas(), 0, -pageOffset + capo.getFrame().height());
		}
		
		if(tuning!=null){
			renderView(tuning, currentPage.getCanvas(), 0, -pageOffset);
		}
		
		Typeface accolageTypeface =  Typeface.createFromAsset(context.getResources().getAssets(), "fonts/guitarpro-android.ttf");
        
        Paint accoladePaint = new Paint();
        accoladePaint.setTextSize(80);
        accoladePaint.setTypeface(accolageTypeface);
        
        accoladePaint.setColor(Color.BLACK);
        
		final int kBarCount = (score != null)? score.barCount() : 0;
        final int kAccoladeCount = accolades.size();
        int accoladeIndex = 0;

		for(int index = 0 ; index < kBarCount; ++index) {
			final Pair<Float, Float> kBarRendererBound = barRendererBounds(index);
			if(kBarRendererBound.first > pageOffset + pageHeight()) {
	        	startNewPage(pdfDocument);
	            pageOffset = kBarRendererBound.second - 12;
	        }
			Canvas currentCanvas = currentPage.getCanvas();
			final BarRendererList kLayer = graphicLayer[mainLayerIndex];
			if(kLayer != null) {
				if(index < kLayer.size()) {
					final BarRenderer kBarRenderer = kLayer.get(index);
					// A bar opens a system when it has no previous renderer or the previous one
					// ended a system. Accolades are taken in list order, so the list must follow
					// the system order.
					if(accoladeIndex < kAccoladeCount && (kBarRenderer.getPreviousBarRenderer() == null
							||kBarRenderer.getPreviousBarRenderer().isLastBarOfSystem())) {
						currentCanvas.save();
						
						Accolade accolade = accolades.get(accoladeIndex);
		  				currentCanvas.translate(accolade.getFrame().left, accolade.getFrame().top - pageOffset);
		  				accolade.draw(currentCanvas);		
		  				currentCanvas.restore();
		  				
						++accoladeIndex;
					}
				}
			}
			for(int indexLayer = 0 ; indexLayer < 6; ++indexLayer) {
				final BarRendererList kCurrentLayer = graphicLayer[indexLayer];
				if(kCurrentLayer!=null && kCurrentLayer.size() > index) {
					final BarRenderer kBarRenderer = kCurrentLayer.get(index);
					final RectF kFrame = kBarRenderer.getFrame();
					currentCanvas.save();
					// Each layer renderer is drawn in its own frame and clipped to it, so its
					// drawing cannot spill into neighbouring bars.
					currentCanvas.translate(kFrame.left, kFrame.top - pageOffset);
					currentCanvas.clipRect(0, 0, kFrame.width(), kFrame.height());
					kBarRenderer.draw(currentCanvas);
					Log.d("[PDF]", String.format("(bar %d is (%f %f %f %f) page offset: %f", index,
							kFrame.left, kFrame.top, kFrame.right, kFrame.bottom, pageOffset));
					currentCanvas.restore();
				}
			}
		}
		// Closes the last page opened by startNewPage.
		pdfDocument.finishPage(currentPage);
		currentPage=null;
	}
	@Override
	protected int currentOrientation() {
		return 1;
	}
	@Override
	protected void initListeners() {
	}
	@Override
	protected ScoreViewLayout initScoreViewLayout() {
		// Measured exactly at the page size, so the layout's width and height equal those of a PDF
		// page.
		ScoreViewLayout layout=new ScoreViewLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(pageWidth(),pageHeight()));
		layout.measure(View.MeasureSpec.makeMeasureSpec(pageWidth(), View.MeasureSpec.EXACTLY),
	     		View.MeasureSpec.makeMeasureSpec(pageHeight(), View.MeasureSpec.EXACTLY));
		layout.requestLayout();
		return layout;
	}
	@Override
	public void refreshCursorAnimated(boolean animated, boolean buttonClick) {
	}
	@Override
	protected void computeMetricsVars() {
		
	}
	@Override
	protected void computeScoreViewScrollHeight() {
		
	}
	 @Override
	    public PointF placeBarRenderersForOrientation(int orientation) {
	        // The diagram list is refreshed before the inherited bar placement runs on the result.
	        updateForDiagramListAtBeginning(); 
	        return super.placeBarRenderersForOrientation(orientation);
	    }
	@Override
	protected float lastBarOffset() {
		return 33;
	}
	@Override
	public float firstBarOffset() {
		return 33;
	}
}
