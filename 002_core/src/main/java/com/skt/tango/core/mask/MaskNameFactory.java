/*
 * Creates a MaskName; MaskUtil uses it for the NAME key.
 */
package com.skt.tango.core.mask;

public class MaskNameFactory implements MaskAbstractFactory {

    @Override
    public Mask createMASKObject(String plaintext) {
        return new MaskName(plaintext);
    }
}
