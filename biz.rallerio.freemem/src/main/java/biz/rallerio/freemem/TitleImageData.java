package biz.rallerio.freemem;

import org.eclipse.swt.graphics.Color;

/**
 * Instances of this class store all aspects of a certain title image. It's 
 * equals method allows to compare two TitleImageData instances to find out
 * whether the two images are equal (and not necessarily reference the same
 * Image instance). 
 */
public class TitleImageData {
	/**
	 * Color1 fills the left color1Width pixels and color2 fills the rest of width; each pair is a
	 * top-to-bottom gradient.
	 */
	private Color color1Gradient1;
	private Color color1Gradient2;
	private Color color2Gradient1;
	private Color color2Gradient2;
	private int width;
	private int color1Width;
	
	/** 
	 * Tells whether two TitleImageData instances reference the same layout
	 * of a gradient-colored image.
	 */
	public boolean equals( Object obj ) {
		// Also false for null, so a comparison with a current image that was never set always
		// reports a change.
		if( !(obj instanceof TitleImageData) ) return false;
		TitleImageData data = (TitleImageData) obj;
		// Colors are compared by reference, not by RGB. Two Color objects with the same RGB count
		// as different, so equal images only match when callers reuse the same Color instances.
		boolean equal = 
		    getColor1Gradient1()==data.getColor1Gradient1()&&
		    getColor1Gradient2()==data.getColor1Gradient2()&&
		    getColor2Gradient1()==data.getColor2Gradient1()&&
		    getColor2Gradient2()==data.getColor2Gradient2()&&
		    getWidth()==data.getWidth()&&
		    getColor1Width()==data.getColor1Width();
		return equal;
	}
	
	/**
	 * @return Returns the color1Gradient1.
	 */
	public Color getColor1Gradient1() {
		return color1Gradient1;
	}
	/**
	 * @param color1Gradient1 The color1Gradient1 to set.
	 */
	public void setColor1Gradient1(Color color1Gradient1) {
		this.color1Gradient1 = color1Gradient1;
	}
	/**
	 * @return Returns the color1Gradient2.
	 */
	public Color getColor1Gradient2() {
		return color1Gradient2;
	}
	/**
	 * @param color1Gradient2 The color1Gradient2 to set.
	 */
	public void setColor1Gradient2(Color color1Gradient2) {
		this.color1Gradient2 = color1Gradient2;
	}
	/**
	 * @return Returns the color1Width.
	 */
	public int getColor1Width() {
		return color1Width;
	}
	/**
	 * @param color1Width The color1Width to set.
	 */
	public void setColor1Width(int color1Width) {
		this.color1Width = color1Width;
	}
	/**
	 * @return Returns the color2Gradient1.
	 */
	public Color getColor2Gradient1() {
		return color2Gradient1;
	}
	/**
	 * @param color2Gradient1 The color2Gradient1 to set.
	 */
	public void setColor2Gradient1(Color color2Gradient1) {
		this.color2Gradient1 = color2Gradient1;
	}
	/**
	 * @return Returns the color2Gradient2.
	 */
	public Color getColor2Gradient2() {
		return color2Gradient2;
	}
	/**
	 * @param color2Gradient2 The color2Gradient2 to set.
	 */
	public void setColor2Gradient2(Color color2Gradient2) {
		this.color2Gradient2 = color2Gradient2;
	}
	/**
	 * @return Returns the width.
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * @param width The width to set.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
}
