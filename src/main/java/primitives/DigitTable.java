package primitives;

import java.util.Arrays;

/** The value of each ASCII character as a digit: 0-9 for '0'-'9', 10-35 for letters, -1 else. */
public final class DigitTable {
    public static final byte[] digits = new byte[128];

    static {
        Arrays.fill(digits, (byte) -1);
        for (int i = 0; i < 10; i++) {
            digits['0' + i] = (byte) i;
        }
        for (int i = 0; i < 26; i++) {
            digits['A' + i] = (byte) (10 + i);
            digits['a' + i] = (byte) (10 + i);
        }
    }
}
