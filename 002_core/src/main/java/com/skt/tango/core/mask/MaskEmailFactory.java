/*
 * Creates a MaskEmail; MaskUtil uses it for the EMAIL key.
 */
package com.skt.tango.core.mask;

public class MaskEmailFactory implements MaskAbstractFactory {
    public Mask createMASKObject(String plaintext) {
        return new MaskEmail(plaintext);
    }
}
