/*
 * Single entry point for masking: it picks a mask by type key, builds a fresh Mask through that
 * key's factory and returns the masked text.
 */
package com.skt.tango.core.mask;

public class MaskUtil {

    public static String getMaskedData(String maskType, String plainText) {
        // Null or empty text returns before maskType is read; for any other text, maskType must be
        // non-null.
        if (null == plainText || "".equals(plainText)) {
            return plainText;
        } else {

            // Line breaks are removed first because every mask must match the whole string, and .
            // in their patterns does not cross a newline.
            plainText = plainText.replaceAll("\r", "").replace("\n", "");

            // one mask object a call, so that concurrent calls do not share it
            Mask maskObject = null;

            if (maskType.equals(MaskConstants.MASK_TYPE_NAME)) {
                maskObject = new MaskNameFactory().createMASKObject(plainText);
            } else if (maskType.equals(MaskConstants.MASK_TYPE_IMSI)) {
                maskObject = new MaskImsiFactory().createMASKObject(plainText);
            } else if (maskType.equals(MaskConstants.MASK_TYPE_PHONE)) {
                maskObject = new MaskPhoneFactory().createMASKObject(plainText);
            } else if (maskType.equals(MaskConstants.MASK_TYPE_EMAIL)) {
                maskObject = new MaskEmailFactory().createMASKObject(plainText);
            } else if (maskType.equals(MaskConstants.MASK_TYPE_SOCIALNUM)) {
                maskObject = new MaskSocialNumFactory().createMASKObject(plainText);
            } else if (maskType.equals(MaskConstants.MASK_TYPE_ADDRESS)) {
                maskObject = new MaskAddressFactory().createMASKObject(plainText);
            } else {
                // An unknown type key returns the text unmasked, though already stripped of line
                // breaks.
                return plainText;
            }

            return maskObject.getMaskedText();
        }
    }

}
