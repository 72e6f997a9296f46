/*
 * Keeps a number's text and parses it again on each call, so equality and hashing follow the text:
 * "1" and "1.0" are different values.
 */
package json.internal;

import java.math.BigDecimal;

/** A JSON number kept as its text and parsed when a value is asked for. */
public final class LazyNumber extends Number {
    public final String value;

    public LazyNumber(String value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Out of int range or with a fraction, the long value is narrowed: "3000000000" wraps
            // to -1294967296.
            return (int) longValue();
        }
    }

    @Override
    public long longValue() {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Fractions and exponents go through BigDecimal, which drops the fraction: "2.5" gives
            // 2 and "1e3" gives 1000.
            return new BigDecimal(value).longValue();
        }
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(value);
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof LazyNumber && ((LazyNumber) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
