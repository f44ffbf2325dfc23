/*
 * Shows the JVM's current heap usage in a view's title, both as text and as a two-part gradient
 * bar image. On each call, updateUI reads free and total memory from the Runtime and the display
 * preferences. checkTitleText and checkTitleImage then push a new title or image to the view only
 * when it differs from the cached currentText or currentTitleImageData. The instance owns its
 * Color objects and the current Image, and dispose releases them all; calling updateUI after
 * dispose throws a RuntimeException.
 */
package biz.rallerio.freemem;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

public class ViewTitleUpdater {
	private FreeMemView view;
	private Runtime rt;
	private Image image;
	/**
	 * These colors are created with a null device and are released only in dispose.
	 */
	private Color rectColor = new Color(null,0,0,0);
	private Color gardColor = new Color(null,0,0,0);
	
	private Color freeGrad1Color = new Color(null,0,128,0);
	private Color freeGrad2Color = new Color(null,0,255,0);
	private Color usedGrad1Color = new Color(null,128,0,0);
	private Color usedGrad2Color = new Color(null,255,0,0);
	private Color totalGrad1Color = new Color(null,0,0,128);
	private Color totalGrad2Color = new Color(null,0,0,255);
	
	private String currentText;
	/**
	 * The cache is compared with TitleImageData.equals, which tests colors by reference. It
	 * matches across calls because setDataColors always hands out these same Color fields.
	 */
	private TitleImageData currentTitleImageData;
	
	public ViewTitleUpdater( FreeMemView view ) {
		this.view = view;
		this.rt = Runtime.getRuntime();
	}
	
	public void dispose() {
		if( image!=null) image.dispose();
		image = null;
		rectColor.dispose();
		rectColor = null;
		gardColor.dispose();
		gardColor = null;
		freeGrad1Color.dispose();
		freeGrad1Color = null;
		freeGrad2Color.dispose();
		freeGrad2Color = null;
		usedGrad1Color.dispose();
		usedGrad1Color = null;
		usedGrad2Color.dispose();
		usedGrad2Color = null;
		totalGrad1Color.dispose();
		totalGrad1Color = null;
		totalGrad2Color.dispose();
		totalGrad2Color = null;
	}
	
	public void updateUI() {
		// A null rectColor is the sign that dispose has already run.
		if( rectColor==null ) throw new RuntimeException("Color object unavailable. Already disposed?");
		
		// Both values are in kilobytes; createMemoryText and the width ratio work from them.
		long free = rt.freeMemory()/1024;
		long total = rt.totalMemory()/1024;
		IPreferenceStore prefs = FreeMemPlugin.getPlugin().getPreferenceStore();
		boolean usedFlag = prefs.getBoolean("PREF_VIEW_USED_MEMORY_LINE");
		boolean freeFlag = prefs.getBoolean("PREF_VIEW_FREE_MEMORY_LINE");
		int width = prefs.getInt( "PREF_VIEW_TITLE_IMAGE_WIDTH");
		
		checkTitleText( free, total, usedFlag, freeFlag );
		checkTitleImage( free, total, usedFlag, freeFlag, width );
	}
	
		
	private void checkTitleImage(long free, long total, boolean usedFlag, boolean freeFlag, int width) {
		long used = total-free;
		// Widths below 8, such as the 0 choice on the preference page, turn the image off and
		// remove any image already shown.
		if( width>=8 ) {
			// get and define data:
			TitleImageData data = new TitleImageData();
			data.setWidth(width);
			setDataColors(data, usedFlag, freeFlag);
			int col1Width;
			// Example: width 64, free 20480 KB and total 81920 KB give 64*20480/81920 = 16 pixels
			// for the first segment, the free part. Without freeFlag the first segment is the used
			// part, 48 pixels.
			if( freeFlag ) col1Width = (int) ((float)width*free/total);
			else col1Width = (int) ( (float)width*used/total);
			data.setColor1Width(col1Width);
			
			// only create image if it is really necessary:
			if( !data.equals(currentTitleImageData)) {
				Image newImage = createTitleImage(data);
				// The new image is set on the view before the old one is disposed, so the view
				// never holds a disposed image.
				view.setTitleImage(newImage);
				if( image!=null ) {
					image.dispose();
				}
				image = newImage;
				currentTitleImageData = data;
			}
		} else {
			if( image!=null ) {
				view.setTitleImage(null);
				image.dispose();
				image = null;
				// Clearing the cache makes the next call with a width of 8 or more draw a fresh
				// image.
				currentTitleImageData = null;
			}
		}
	}
	
	private void setDataColors(TitleImageData data, boolean usedFlag,
			boolean freeFlag) {
		// The first segment is green free memory, and the second is red used memory when both
		// lines are shown, otherwise blue. Without freeFlag, the first segment is red used memory
		// against blue, including when neither flag is set.
		if( freeFlag ) {
			data.setColor1Gradient1(freeGrad1Color);
			data.setColor1Gradient2(freeGrad2Color);
			if( usedFlag ) {
				data.setColor2Gradient1(usedGrad1Color);
				data.setColor2Gradient2(usedGrad2Color);
			} else {
				data.setColor2Gradient1(totalGrad1Color);
				data.setColor2Gradient2(totalGrad2Color);
			}
		} else {
			data.setColor1Gradient1(usedGrad1Color);
			data.setColor1Gradient2(usedGrad2Color);
			data.setColor2Gradient1(totalGrad1Color);
			data.setColor2Gradient2(totalGrad2Color);
		}
	}

	private Image createTitleImage(TitleImageData data) {
		// Initialize technical values:
		int height = 16;
		// y is the bottom row, 15; both fills use it as their height and both rectangles use it as
		// their bottom edge.
		int y = height-1;
		
		// Initialize aesthetic values:
		int width = data.getWidth();
		int color1Width = data.getColor1Width();
		
		// create image and graphics context:
		Image newImage = new Image( null, width, height );
		GC gc = new GC( newImage );
		
		// create colored regions:
		gc.setBackground( data.getColor1Gradient1() );
		gc.setForeground( data.getColor1Gradient2() );
		gc.fillGradientRectangle(0, 0, color1Width, y, true );
		
		gc.setBackground( data.getColor2Gradient1() );
		gc.setForeground( data.getColor2Gradient2() );
		gc.fillGradientRectangle(color1Width, 0, width-color1Width, y, true );
		
		// create "border rects": 
		gc.setForeground(rectColor);
		gc.drawRectangle(0, 0, color1Width, y);
		// drawRectangle covers width+1 pixels, so width-1 keeps the outer border inside the image;
		// the rectangle before this one outlines the first segment.
		gc.drawRectangle(0,0,width-1,y);
		
		// clean up; dispose unneccessary gc system resources :
		gc.dispose();
				
		return newImage;
	}
	
	private void checkTitleText(long free, long total, boolean usedFlag, boolean freeFlag) {
		String text = createMemoryText( free, total, freeFlag, usedFlag );
		// The view is not called when the text is unchanged.
		if( text!=null && !text.equals(currentText) ) {
			view.setTitleV2AndV3(text);
			currentText = text;
		}
	}

	
	private String createMemoryText(long free, long total, boolean freeFlag, boolean usedFlag) {
		// Converts kilobytes to tenths of a megabyte with truncation. For example, free 20480 KB
		// gives 200 and total 81920 KB gives 800, so used is 600 and the free-only text reads
		// "20.0 of 80.0 M free". Used is taken from the truncated values, so used plus free always
		// equals total.
		long freeM10 = (free*10)/1024;
		long totalM10 = (total*10)/1024;
		long usedM10 = totalM10-freeM10;
		String text;
		if( freeFlag && usedFlag ) {
			text = "Used: " + usedM10/10 + "." + usedM10%10 + " M  ";
			text += "Free: " + freeM10/10 + "." + freeM10%10 + " M  ";
			text += "Total: " + totalM10/10 + "." + totalM10%10 + " M";
		} else if( freeFlag ) {
			text = freeM10 / 10 + "." + freeM10 % 10 + " of ";
			text += totalM10/10 + "." + totalM10 % 10 + " M free";
		} else if( usedFlag ) {
			text = usedM10 / 10 + "." + usedM10 % 10 + " of ";
			text += totalM10/10 + "." + totalM10 % 10 + " M used";
		} else {
			text = "Neither free nor used memory selected";
		}
		return text;
	}
}
