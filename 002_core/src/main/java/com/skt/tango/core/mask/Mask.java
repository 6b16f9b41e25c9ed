/*
 * Base type for masks: isValid checks the text, and getMaskedText returns it masked.
 */
package com.skt.tango.core.mask;

public abstract class Mask {
    public abstract boolean isValid(); 
    public abstract String getMaskedText(); 

}
