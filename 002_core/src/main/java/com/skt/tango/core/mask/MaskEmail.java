/*
 * Masks the part of an e-mail address before the @ by replacing its tail with stars, choosing how
 * many by that part's length. Addresses that fail the pattern come back unchanged.
 */
package com.skt.tango.core.mask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Email Address 마스킹
 *
 * <ul>
 * <li>Mask emailAddressMask = new MaskEmail("xxxxx@xxx.co.kr");</li>
 * <li>System.out.println("Masked:" + emailAddressMask.getMaskedText());</li>
 * <li>Masked:xx***@xxx.co.kr</li>
 * </ul>
 */

public class MaskEmail extends Mask {
 
    private String plaintext = null;
    private Matcher matcher = null;
    
    public MaskEmail(String plaintext) {
        this.plaintext = plaintext;
    }
    
    public boolean isValid() {
        String grpRegexFir = "([A-Za-z0-9_-]+)(\\.[A-Za-z0-9_-]+)*";
        String grpRegexSec = "@[A-Za-z0-9-]+";
        String grpRegexThi = "(\\.[A-Za-z0-9]+)*";
        String grpRegexFou = "(\\.[A-Za-z]{2,})";
        
        String regex = grpRegexFir + grpRegexSec + grpRegexThi + grpRegexFou;
        matcher = Pattern.compile(regex).matcher(plaintext);
        return matcher.matches();
    }

    @Override
    public String getMaskedText() {
        if (isValid()) {
            // The matcher is the one isValid just set. Java keeps only the last repetition of
            // group 2, so for a.b.c the id is a.c, of length 3.
            String id = matcher.group(1);
            if(matcher.group(2) != null) {
                id += matcher.group(2);
            }
            
            int length = id.length();
            
            if (length < 3) {
                return this.plaintext.replaceAll("\\b(\\S*)[^@]+@(\\S+)", "$1**@$2");
            } else if (length == 3) {
                return this.plaintext.replaceAll("\\b(\\S+)[^@][^@]+@(\\S+)", "$1**@$2");
            } else {
                return this.plaintext.replaceAll("\\b(\\S+)[^@][^@][^@]+@(\\S+)", "$1***@$2");
            }
        }
        
        return plaintext;
    }

}
