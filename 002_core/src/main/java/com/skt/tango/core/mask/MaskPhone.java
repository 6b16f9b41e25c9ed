/*
 * Masks a Korean phone number by starring its last four digits and keeping the prefix, separators
 * and middle digits: 010-1234-5678 becomes 010-1234-****, and 01012345678 becomes 0101234****.
 */
package com.skt.tango.core.mask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaskPhone extends Mask {
    private String regex = "(01[0|1|6|7|8|9]|02|03[1|2|3]|04[1|2|3]|05[1|2|3|4|5]|06[1|2|3|4]|070|080)([- ]*)(\\d{3,4})([- ]*)\\d{4}";
    private String plaintext = null;

    public MaskPhone(String plaintext) {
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
            return plaintext.replaceAll(regex, "$1$2$3$4****");
        } else {
            // Text that does not match is replaced by a fixed pattern instead of being echoed
            // back.
            return "***-****-****";
        }
    }
}
