/*
 * Masks six digits, a dash, a digit from 1 to 4 and six more digits, keeping the first six digits
 * and the dash: 123456-1234567 gives 123456-******. Any other text comes back unchanged.
 */
package com.skt.tango.core.mask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaskSocialNum extends Mask {
    private String regex = "(\\d{6})(-)[1-4]\\d{6}";
    private String plaintext = null;

    public MaskSocialNum(String plaintext) {
        this.plaintext = plaintext;
    }

    @Override
    public boolean isValid() {
        Matcher matcher = Pattern.compile(regex).matcher(plaintext);
        return matcher.matches();
    }

    @Override
    public String getMaskedText() {
        if (isValid()) {
            return plaintext.replaceAll(regex, "$1$2******");
        } else {
            return plaintext;
        }
    }
}
