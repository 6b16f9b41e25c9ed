/*
 * Masks a Korean address by keeping its administrative-area prefix and replacing the rest with a
 * space and three stars. Text without such a prefix comes back unchanged.
 */
package com.skt.tango.core.mask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 주소 마스킹
 *
 * <ul>
 * <li>Mask addressMask = new MaskAddress("울산광역시 북구 예시동 123-45");</li>
 * <li>System.out.println("Masked:" + addressMask.getMaskedText());</li>
 * <li>Masked:울산광역시 북구 ***</li>
 * </ul>
 *  
 */


public class MaskAddress extends Mask {
    
    /**
     * Group 1 is the prefix; the three-part form, whose third part ends in 군 or 구, is tried before
     * the two-part form, and (.*) accepts any remainder, even an empty one.
     */
    private String regex = "(([가-힣]{0,3}(특별시|광역시|도|서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|북|남|제주)\\s[가-힣]{0,5}(시|군|구)\\s[가-힣]{2,5}(군|구))|([가-힣]{0,3}(특별시|광역시|도|서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|북|남|제주)\\s[가-힣]{0,5}(시|군|구)))(.*)";

    private String plaintext = null;
    private Matcher matcher  = null;

    public MaskAddress(String plaintext) {
        this.plaintext = plaintext;
    }

    @Override
    public boolean isValid() {
        matcher = Pattern.compile(regex).matcher(plaintext);
        return matcher.matches();
    }

    @Override
    public String getMaskedText() {
        if (isValid()) {
            return this.plaintext.replaceAll(regex, "$1 ***");
        } else {
            return plaintext;
        }
    }
}
