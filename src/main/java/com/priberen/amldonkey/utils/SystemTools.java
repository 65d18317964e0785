/*
 * Turns bytes into uppercase hex, two characters per byte with the high nibble first, so {0x0A,
 * 0xFF} gives "0AFF"; a null array gives null.
 */
package com.priberen.amldonkey.utils;

public class SystemTools
{
    private final static String HEXES = "0123456789ABCDEF";
    
	public static String getHex(byte[] raw)
	{
	    if (raw == null)
	    {
	        return null;
	    }
	    final StringBuilder hex = new StringBuilder(2 * raw.length);
	    for (final byte b : raw)
	    {
	        hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
	                HEXES.charAt((b & 0x0F)));
	    }
	    return hex.toString();
	}
}
