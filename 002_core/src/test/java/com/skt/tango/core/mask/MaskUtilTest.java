/*
 * Checks MaskUtil.getMaskedData only through the outputs it expects. Well-formed values of each
 * type come back partly starred. Values that do not fit their type come back unchanged, except a
 * phone number, which comes back as a fully starred pattern. Two threads calling at once must each
 * get their own result. Line breaks, null and empty text are covered last.
 */
package com.skt.tango.core.mask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * MaskUtil.getMaskedData for each type.
 */
class MaskUtilTest {

    @Test
    void validValuesAreMasked() {
        assertEquals("홍**", MaskUtil.getMaskedData("NAME", "홍길동"));
        // In a Latin name the two letters before the space are starred and the surname is kept, so
        // "Jonathan George" becomes "Jonath** George".
        assertEquals("Jonath** George", MaskUtil.getMaskedData("NAME", "Jonathan George"));
        // A 15-digit IMSI keeps its first 11 digits and stars the last four.
        assertEquals("45005123456****", MaskUtil.getMaskedData("IMSI", "450051234567890"));
        assertEquals("010-1234-****", MaskUtil.getMaskedData("MINMDN", "010-1234-5678"));
        // A phone number without hyphens still loses its last four digits.
        assertEquals("021234****", MaskUtil.getMaskedData("MINMDN", "0212345678"));
        assertEquals("hong.gild***@mail.example", MaskUtil.getMaskedData("EMAIL", "hong.gildong@mail.example"));
        // A two-letter local part keeps its first letter and gets two asterisks, so the masked
        // part is one character longer than the input.
        assertEquals("a**@mail.example", MaskUtil.getMaskedData("EMAIL", "ab@mail.example"));
        assertEquals("900101-******", MaskUtil.getMaskedData("SOCIALNUM", "900101-1234567"));
        // The first two words of an address are kept and everything after them becomes a single
        // "***".
        assertEquals("울산광역시 북구 ***", MaskUtil.getMaskedData("ADDRESS", "울산광역시 북구 예시동 123-45"));
    }

    @Test
    void invalidValuesAreReturnedButAPhoneIsHidden() {
        assertEquals("A", MaskUtil.getMaskedData("NAME", "A"));
        assertEquals("1234", MaskUtil.getMaskedData("IMSI", "1234"));
        assertEquals("not-an-email", MaskUtil.getMaskedData("EMAIL", "not-an-email"));
        // A social number whose seventh digit is 5 is expected back unmasked.
        assertEquals("900101-5234567", MaskUtil.getMaskedData("SOCIALNUM", "900101-5234567"));
        assertEquals("Main Street 1", MaskUtil.getMaskedData("ADDRESS", "Main Street 1"));
        // Phone is the one type where text that does not fit comes back as the fixed starred
        // pattern rather than as given.
        assertEquals("***-****-****", MaskUtil.getMaskedData("MINMDN", "12"));
    }

    @Test
    void concurrentCallsKeepTheirOwnText() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            // Each thread makes 20000 calls. allMatch stops at the first result that differs, so
            // one result mixing the two inputs fails the test.
            Future<Boolean> names = threads.submit(() -> IntStream.range(0, 20000)
                    .allMatch(i -> "홍**".equals(MaskUtil.getMaskedData("NAME", "홍길동"))));
            Future<Boolean> imsis = threads.submit(() -> IntStream.range(0, 20000)
                    .allMatch(i -> "45005123456****".equals(MaskUtil.getMaskedData("IMSI", "450051234567890"))));
            assertTrue(names.get());
            assertTrue(imsis.get());
        } finally {
            threads.shutdown();
        }
    }

    @Test
    void unknownTypeNullAndEmptyText() {
        // An unknown type still loses CR and LF while the following space stays: "a\r\n b" gives
        // "a b".
        assertEquals("a b", MaskUtil.getMaskedData("PHONE", "a\r\n b"));
        // The newline inside the number is removed before the last four digits are starred.
        assertEquals("010-1234-****", MaskUtil.getMaskedData("MINMDN", "010-1234-\n5678"));
        assertNull(MaskUtil.getMaskedData("NAME", null));
        assertEquals("", MaskUtil.getMaskedData("NAME", ""));
    }
}
