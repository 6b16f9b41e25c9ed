/*
 * Creates a MaskPhone; MaskUtil uses it for the MINMDN key.
 */
package com.skt.tango.core.mask;

public class MaskPhoneFactory implements MaskAbstractFactory {
    public Mask createMASKObject(String plaintext) {
        return new MaskPhone(plaintext);
    }
}
