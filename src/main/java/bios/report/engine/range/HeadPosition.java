package bios.report.engine.range;

import bios.report.engine.ExtCell;

/**
 * One head reference of a range: the head cell and the position among its copies.
 */
class HeadPosition {

	/** the source cell of the head */
	ExtCell cell;

	/** 0 absolute, 1 relative to the current copy, 2 the current copy */
	int mode;

	int offset;
}
