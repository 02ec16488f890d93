/*
 * Checks PageSetup's page size and margins as its numbered props are set from strings: 3 holds a
 * paper code, 4 and 5 a custom width and height, 6 the orientation, and 7 to 10 the margins.
 */
package bios.report.engine;

import static org.junit.Assert.*;

import org.junit.Test;

public class PageSetupTest {

	private static final double E = 1e-9;

	@Test
	public void defaultIsA4PortraitAndMarginsReadTheirProps() {
		PageSetup ps = new PageSetup();
		assertEquals(297, ps.getHeight(), E);
		assertEquals(210, ps.getWidth(), E);
		for (int i = 7; i <= 10; i++)
			assertEquals(10, ps.getMargin(i), E);
		// Setting one margin leaves the others at their default of 10.
		ps.setPropValue(9, "12.5");
		assertEquals(12.5, ps.getMargin(9), E);
		assertEquals(10, ps.getMargin(10), E);
	}

	@Test
	public void landscapeSwapsHeightAndWidth() {
		PageSetup ps = new PageSetup();
		ps.setPropValue(6, "1");
		assertEquals(210, ps.getHeight(), E);
		assertEquals(297, ps.getWidth(), E);
	}

	@Test
	public void customPaperNeedsWidthAndHeightElseA4() {
		PageSetup ps = new PageSetup();
		// An empty paper code makes props 4 and 5 the size; if either of them is blank, the page
		// falls back to 297 by 210.
		ps.setPropValue(3, "");
		ps.setPropValue(4, "100");
		ps.setPropValue(5, "150");
		assertEquals(150, ps.getHeight(), E);
		assertEquals(100, ps.getWidth(), E);
		ps.setPropValue(5, " ");
		assertEquals(297, ps.getHeight(), E);
		ps.setPropValue(4, "");
		ps.setPropValue(5, "150");
		assertEquals(297, ps.getHeight(), E);
		assertEquals(210, ps.getWidth(), E);
	}

	@Test
	public void paperCodeSelectsStandardPaperAndUnknownCodesGiveA4() {
		PageSetup ps = new PageSetup();
		ps.setPropValue(3, "3");
		assertEquals(420, ps.getHeight(), E);
		assertEquals(297, ps.getWidth(), E);
		for (String code : new String[] {"99", "x"}) {
			ps.setPropValue(3, code);
			assertEquals(297, ps.getHeight(), E);
		}
	}

	@Test
	public void cloneAndNewSetupsShareNoProps() {
		PageSetup ps = new PageSetup();
		// A change made on the clone or on the original must not show in the other, nor in a new
		// setup.
		PageSetup copy = (PageSetup) ps.clone();
		copy.setPropValue(6, "1");
		ps.setPropValue(9, "30");
		assertEquals(297, ps.getHeight(), E);
		assertEquals(210, copy.getHeight(), E);
		assertEquals(10, copy.getMargin(9), E);
		assertEquals(10, new PageSetup().getMargin(9), E);
	}
}
