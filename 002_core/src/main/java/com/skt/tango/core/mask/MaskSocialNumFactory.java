/*
 * Creates a MaskSocialNum; MaskUtil uses it for the SOCIALNUM key.
 */
package com.skt.tango.core.mask;

public class MaskSocialNumFactory implements MaskAbstractFactory {

    public Mask createMASKObject(String plaintext) {
        return new MaskSocialNum(plaintext);
    }

}
