/*
 * Factory contract that wraps one piece of text in a Mask subtype.
 */
package com.skt.tango.core.mask;

public interface MaskAbstractFactory {
    public Mask createMASKObject(String plaintext);
}
