/*
 * Creates a MaskImsi; MaskUtil uses it for the IMSI key.
 */
package com.skt.tango.core.mask;

public class MaskImsiFactory implements MaskAbstractFactory {

    @Override
    public Mask createMASKObject(String plaintext) {
        return new MaskImsi(plaintext);
    }
}
