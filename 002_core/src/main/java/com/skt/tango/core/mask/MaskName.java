/*
 * Masks a name written either entirely in Hangul or as two Latin words. The combined regex
 * validates the text first, and then the Hangul or Latin replacement is chosen.
 */
package com.skt.tango.core.mask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 이름을 마스킹
 * 
 * <ul>
 * <li>Mask kName = new MaskName("홍길동");
 * <li>Mask eName = new MaskName("Jonathan George");
 * <li>System.out.println("Masked:" + kName.getMaskedText());
 * <li>System.out.println("Masked:" + eName.getMaskedText());
 * <li>Masked:홍**
 * <li>Masked:Jonath** George
 * </ul>
 */

public class MaskName extends Mask {

    /**
     * Latin form: a first word of 3 to 20 letters, one whitespace and a second word of 2 to 20
     * letters; mixed scripts or extra words fail.
     */
    private String regex = "([가-힣])([가-힣]+)|([a-zA-Z]){2}([a-zA-Z]){1,18}\\s[a-zA-Z]{2,20}";
    private String eNameRegex = "([a-zA-Z]+)[a-zA-Z][a-zA-Z](\\s[a-zA-Z]{2,20})";
    private String hNameRegex = "([가-힣])([가-힣]+)";
    private String plaintext = null;

    public MaskName(String plaintext) {
        this.plaintext = plaintext;
    }

    public boolean isValid() {
        Matcher matcher = Pattern.compile(regex).matcher(plaintext);
        return matcher.matches();
    }

    public String getMaskedText() {
        if (isValid()) {

            if (Pattern.matches(hNameRegex, plaintext)) {
                // Every Hangul name, even one of two syllables, becomes its first syllable plus
                // two stars.
                return this.plaintext.replaceAll(hNameRegex, "$1**");
            } else {
                // Drops the last two letters of the first word: Abc Def becomes A** Def.
                return this.plaintext.replaceAll(eNameRegex, "$1**$2");
            }
        } else {
            return plaintext;
        }
    }
}
