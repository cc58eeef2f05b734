package com.velritix.basiccore;

/**
 * One program line: its line number (stored multiplied by FIXED_POINT_SCALE) and its tokenized
 * text.
 */
public final class Frame {

	long lineNumber;
	String text;

}
