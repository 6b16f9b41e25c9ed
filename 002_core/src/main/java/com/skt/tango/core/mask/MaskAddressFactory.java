/*
 * Creates a MaskAddress; MaskUtil uses it for the ADDRESS key.
 */
package com.skt.tango.core.mask;

public class MaskAddressFactory implements MaskAbstractFactory{
    public Mask createMASKObject(String plaintext) {
        return new MaskAddress(plaintext);
    }
}
