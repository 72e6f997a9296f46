package json.tree;

import app.image.TvUtils;

import json.internal.LazyNumber;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/** A lightweight JSON primitive value backed by boolean, number, or string. */
public final class JsonPrimitive extends JsonElement {

  /** Backing value for this primitive. Contains either a {@code Boolean}, a {@code Number} or a {@code String}. */
  public final Serializable value;

  /**
   * Create a primitive containing a number value.
   *
   * @param number the value to create the primitive with
   */
  public JsonPrimitive(LazyNumber number) {
    // Not null-checked. A null number leaves value null, which equals matches only against another
    // null value and hashCode maps to 31.
    this.value = number;
  }

  /**
   * Create a primitive containing a boolean value.
   *
   * @param bool the value to create the primitive with
   */
  public JsonPrimitive(Boolean bool) {
    this.value = bool;
  }

  /**
   * Create a primitive containing a String value.
   *
   * @param value the {@code String} value to create with
   */
  public JsonPrimitive(String value) {
    // Strings are rejected when null, unlike the number and boolean constructors.
    Objects.requireNonNull(value);
    this.value = value;
  }

  /** Returns true if the value is a {@code BigInteger}, {@code Long}, {@code Integer}, {@code Short} or {@code Byte}. */
  public static boolean isIntegral(JsonPrimitive primitive) {
    // Only these boxed types count. A BigDecimal, Double or numeric String is not integral, even
    // when its value is whole.
    Serializable value = primitive.value;
    if (value instanceof Number) {
      Number number = (Number) value;
      return number instanceof BigInteger
          || number instanceof Long
          || number instanceof Integer
          || number instanceof Short
          || number instanceof Byte;
    }
    return false;
  }

  /**
   * Returns the value of this element as a {@link BigInteger}, possibly converting from another type.
   *
   * @throws NumberFormatException if the value is a non-numeric string such as {@code "foo"}
   */
  public BigInteger getAsBigInteger() {
    Serializable value = this.value;
    if (value instanceof BigInteger) {
      return (BigInteger) value;
    } else if (isIntegral(this)) {
      // Widening through long is lossless for Long, Integer, Short and Byte; BigInteger was
      // already returned above.
      return BigInteger.valueOf(getAsNumber().longValue());
    } else {
      // All other values parse their text form after the length check. Text such as "1.5" or
      // "true" makes the BigInteger parse throw NumberFormatException.
      String stringValue = getAsString();
      TvUtils.checkNumberLength(stringValue);
      return new BigInteger(stringValue);
    }
  }

  /**
   * Returns this element as a Number.
   *
   * @throws UnsupportedOperationException if this element is neither a number nor a string.
   */
  public Number getAsNumber() {
    Serializable value = this.value;
    if (value instanceof Number) {
      return (Number) value;
    }
    if (value instanceof String) {
      // A String value is wrapped in a new LazyNumber on each call.
      return new LazyNumber((String) value);
    }
    throw new UnsupportedOperationException("Primitive is neither a number nor a string");
  }

  /**
   * Returns this element as a String.
   *
   * @throws AssertionError if the value is neither a string, a number nor a boolean
   */
  public String getAsString() {
    Serializable value = this.value;
    if (value instanceof String) {
      return (String) value;
    }
    if (value instanceof Number) {
      return getAsNumber().toString();
    }
    if (value instanceof Boolean) {
      return ((Boolean) value).toString();
    }
    throw new AssertionError("Unexpected value type: " + value.getClass());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    JsonPrimitive other = (JsonPrimitive) obj;
    Serializable thisValue = this.value;
    Serializable otherValue = other.value;
    if (thisValue == null) {
      return otherValue == null;
    }

    // Integral values compare by numeric value regardless of boxed type, so Integer 1 equals Long
    // 1.
    if (isIntegral(this) && isIntegral(other)) {
      // A BigInteger may exceed the long range, so both sides compare as BigInteger rather than
      // being truncated by longValue.
      if (thisValue instanceof BigInteger || otherValue instanceof BigInteger) {
        return getAsBigInteger().equals(other.getAsBigInteger());
      }
      return getAsNumber().longValue() == other.getAsNumber().longValue();
    }
    if (thisValue instanceof Number && otherValue instanceof Number) {
      if (thisValue instanceof BigDecimal && otherValue instanceof BigDecimal) {
        BigDecimal thizAsBigDecimal =
            thisValue instanceof BigDecimal ? (BigDecimal) thisValue : TvUtils.parseBigDecimal(getAsString());
        BigDecimal otherAsBigDecimal =
            otherValue instanceof BigDecimal
                ? (BigDecimal) otherValue
                : TvUtils.parseBigDecimal(other.getAsString());
        return thizAsBigDecimal.compareTo(otherAsBigDecimal) == 0;
      }
      // Other number pairs compare as doubles, so Integer 1 equals Double 1.0. NaN equals NaN
      // here, unlike with ==.
      double a = thisValue instanceof Number ? getAsNumber().doubleValue() : Double.parseDouble(getAsString());
      double b =
          otherValue instanceof Number ? other.getAsNumber().doubleValue() : Double.parseDouble(other.getAsString());
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    // Mixed kinds fall through to plain equals, so the String "1" never equals the Number 1.
    return thisValue.equals(otherValue);
  }

  @Override
  public int hashCode() {
    Serializable value = this.value;
    // Null-valued primitives share the fixed hash 31.
    if (value == null) {
      return 31;
    }

    // Integral values hash by their long value, so Integer 1 and Long 1 match as equals requires.
    // The high and low 32 bits are folded together.
    if (isIntegral(this)) {
      long longValue = getAsNumber().longValue();
      return (int) (longValue ^ (longValue >>> 32));
    }
    // Non-integral numbers hash from their double bit pattern, folded the same way.
    if (value instanceof Number) {
      long doubleValue = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int) (doubleValue ^ (doubleValue >>> 32));
    }
    return value.hashCode();
  }

}
