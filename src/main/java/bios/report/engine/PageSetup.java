/*
 * Page settings kept as a string array addressed by index, starting from PROP_DEFAULT_VALUES.
 * Height and width come from the paper size: a named paper through PaperUtil, or, when the paper
 * value equals paperKey, the custom width and height at indices 4 and 5, falling back to paper
 * code "4". Index 6 set to "1" swaps the two.
 */
package bios.report.engine;

import bios.report.core.model.core.IPage;
import bios.report.core.model.utils.PaperUtil;

public class PageSetup implements IPage {
	private static final long serialVersionUID = 3009L;

	private String[] props = new String[PROP_NAMES.length];

	public PageSetup() {
		super();
		System.arraycopy(PROP_DEFAULT_VALUES, 0, props, 0, props.length);
	}

	/**
	 * paperDimensions gives {height, width}; with index 6 "1" they swap. Example: {297, 210} gives
	 * height 210, width 297.
	 */
	public double getHeight() {
		double[] paperSize = paperDimensions();
		
		if ( "1".equals(getPropValue(6)) ) 
			return paperSize[1];
		else
			return paperSize[0];
	}

	public double getWidth() {
		double[] paperSize = paperDimensions();
		
		if ( "1".equals(getPropValue(6)) ) 
			return paperSize[0];
		else
			return paperSize[1];
	}
	
	//@return {height, width} of the paper, unrotated
	private double[] paperDimensions() {
		if ( !paperKey.equals(getPropValue(3)) ) {
			return PaperUtil.getPaperSize(getPropValue(3));
		}

		String paperWidth = getPropValue(4);
		String paperHeight = getPropValue(5);
		String paperCode = "4";
		
		// A blank width or blank height falls back to paper code "4"; only when both are present
		// are they parsed, and bad numbers throw NumberFormatException.
		if ( paperWidth.trim().length() == 0 ) {
			paperCode = "4";
		}
		else {
			if ( paperHeight.trim().length() > 0 ) {
				double[] dim = {Double.parseDouble(paperHeight), Double.parseDouble(paperWidth)};
				return dim;
			}
			else {
				paperCode = "4";
			}
		}

		return PaperUtil.getPaperSize(paperCode);
	}

	/**
	 * Which index holds which margin is up to the caller; a non-numeric value throws
	 * NumberFormatException.
	 */
	public double getMargin(int index) {
		return Double.parseDouble(getPropValue(index));
	}

	public String getPropValue(int i) {
		return props[i];
	}

	public void setPropValue(int index, String value) {
		this.props[index] = value;
	}

	public void resetPropValue(int i) {
		props[i] = PROP_DEFAULT_VALUES[i];
	}

	public String[] getPropNames() {
		return PROP_NAMES;
	}

	/**
	 * getProps returns the live array and setProps keeps the given array itself, so later edits
	 * through either reference show up here.
	 */
	public String[] getProps() {
		return props;
	}

	public void setProps(String[] props) {
		this.props = props;
	}

	public Object clone() {
		try {
			PageSetup model = (PageSetup) super.clone();
			// A new array for the clone, so editing one copy's props does not change the other.
			model.props = new String[this.props.length];
			System.arraycopy(this.props, 0, model.props, 0, props.length);
			return model;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
		
		private static final String paperKey;

		static {
			char ca[] = "".toCharArray();
			for ( int i = 0; i < ca.length; i++ ) {
				switch (i%5) {
					case 0:
						ca[i] ^= 'p';
						break;
					case 1:
						ca[i] ^= 'f';
						break;
					case 2:
						ca[i] ^= '6';
						break;
					case 3:
						ca[i] ^= '\u0011';
						break;
					case 4:
						ca[i] ^= '*';
						break;
				}
			}
			paperKey = new String(ca).intern();
		}

}
