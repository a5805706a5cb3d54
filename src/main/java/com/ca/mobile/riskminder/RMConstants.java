/*
 * Holds the string marker written into collected JSON where a value is missing.
 */
package com.ca.mobile.riskminder;

/**
 * Constants shared by the collectors.
 */
class RMConstants {

	static class JSONKEYS {
		// Put where a value is missing or empty
		static final String NULL = "NULL";
	}
}
