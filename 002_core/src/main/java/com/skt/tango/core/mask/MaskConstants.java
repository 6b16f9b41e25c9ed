/*
 * Type keys that MaskUtil.getMaskedData compares with equals; the phone key's value is MINMDN, so
 * callers must pass that string.
 */
package com.skt.tango.core.mask;

public interface MaskConstants {
    // 마스킹 타입명
    public final static String MASK_TYPE_NAME     = "NAME";
    public final static String MASK_TYPE_IMSI     = "IMSI";
    public final static String MASK_TYPE_PHONE    = "MINMDN";
    public final static String MASK_TYPE_EMAIL    = "EMAIL";
    public final static String MASK_TYPE_SOCIALNUM = "SOCIALNUM";
    public final static String MASK_TYPE_ADDRESS  = "ADDRESS";    
}
