/*
 * Masks a 15-digit number by keeping the first 11 digits and starring the last 4, so
 * 123456789012345 becomes 12345678901****. Any other text, including other lengths, comes back
 * unchanged.
 */
package com.skt.tango.core.mask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaskImsi extends Mask {
    private String regex = "([0-9]{11})([0-9]{4})";
    private String plaintext = null;

    public MaskImsi(String plaintext) {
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
            return this.plaintext.replaceAll(regex, "$1****");
        } else {
            return plaintext;
        }
    }
}
