/*
 * Numeric array value whose elements live in one flat double array sized by the shape. allocate
 * sets the shape through setDimensions and then creates the storage, so the two stay in step;
 * appendTo writes the tag, shape and values in the order accept reads them back. Each arithmetic
 * and bitwise operation changes this array in place. A scalar source applies its first element to
 * every element, and any other source must have exactly the same shape. A failed check reports an
 * error through Run and returns false.
 */
package com.velritix.basiccore;

import java.util.Arrays;

/**
 * Array of doubles stored flat in column-major order; the length is the product of the dimensions,
 * and a scalar source is applied to every element by the math operations.
 */
public final class DoubleArray extends ArrayBase {
  /**
   * Flat element storage. After allocate its length equals getLength(), but the third constructor
   * and accept store an array supplied from outside as it is.
   */
  double[] values;

  DoubleArray(boolean librarySubRoutineCallFlag, boolean scalar)
  {
    // 1004 is the type tag that appendTo writes and accept requires.
    super(1004, librarySubRoutineCallFlag, scalar);
    int dims[] = new int[1];
    dims[0] = 1;
    // A one-element shape, so a new array holds a single 0.0 before any value is set.
    allocate(dims);
  }

  DoubleArray(boolean scalar, int dims[])
  {
    super(1004, false, scalar);
    allocate(dims);
  }

  DoubleArray(int dims[], double values[])
  {
    super(1004, false, false);
    // The shape is set without calling allocate, and the caller's array is kept by reference, so
    // changes made through either side are seen by both.
    setDimensions(dims);
    this.values = values;
  }

  @Override
  public final StringBuilder appendTo(StringBuilder s) {

    // A tab separates this record from anything already in the builder, so several values can be
    // appended one after another.
    if (s.length() > 0) {
      s.append('\t');
    }
    TokenStream.append(s, 1004);
    s.append('\t');
    TokenStream.append(s, this.getDimensions());
    s.append('\t');
    double[] values = this.values;
    if (s == null) {
      s = new StringBuilder();
    }
    if (values != null) {
      // The element count is written before the elements: a 2 by 2 array writes 4 and then four
      // tab-separated numbers.
      TokenStream.append(s, values.length);
      for (double value : values) {
        s.append('\t');
        TokenStream.append(s, value);
      }
    }
    return s;
  }

  public final void sort(int type, int index)
  {
    try {
      // Arrays.sort puts only the range from type (inclusive) to index (exclusive) into ascending
      // numeric order. A bad range throws, and that is reported as a sorting error instead of
      // escaping.
      Arrays.sort(values, type, index);
    } catch (Exception e) {
      Run.setErrorCode(R.string.ERR_SORTING, e.toString());
    }
  }

  // Accept values
  @Override
  public final void accept(TokenStream tokenStream) {
    int dimensionType = tokenStream.readInt();
    // Any tag other than the double-array tag means the stream is not positioned on a value of
    // this type.
    if (dimensionType == 1004) {
      int[] dimensions = tokenStream.readIntArray();
      if (dimensions == null) {
        // A null shape from the stream ends loading and leaves the current contents unchanged.
        return;
      } else {
        // allocate sets the shape; the freshly created storage is then replaced by the array read
        // from the stream.
        allocate(dimensions);
        double[] values = tokenStream.readDoubleArray();
        if (values == null) {
          Run.setError(R.string.ERR_OUTOFMEMORY);
          return;
        } else {
          this.values = values;
        }
      }
    } else {
      Run.setError(R.string.ERR_LOADCODEERROR_DIMFLT);
    }
  }

  // Copy values
  public final boolean copyFrom(DoubleArray source)
  {
    if (source != null) {
      // A scalar source fills every element with its single value and leaves this array's shape as
      // it is: copying 7 into a 2 by 3 array gives six 7s.
      if (source.scalar) {
        //  Scalar value, all values same
        int length = getLength();
        for (int i = 0; i < length; i++) {
          values[i] = source.values[0];
        }
        return true;
      } else
      if (this.sameShape(source) || this.allocate(source.getDimensions())) {
        int length = getLength();
        for (int i = 0; i < length; i++) {
          values[i] = source.values[i];
        }
        return true;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  public final boolean allocate(int dims[])
  {
    boolean result;
    // The assignment inside the condition keeps the setDimensions result. Storage is created only
    // when the shape was accepted, so a rejected shape leaves values untouched.
    if (result = this.setDimensions(dims)) {
      try {
        values = new double[this.getLength()];
      } catch (OutOfMemoryError e) {
        Run.setError(R.string.ERR_OUTOFMEMORY);
        return false;
      }
      if (values == null) {
          Run.setError(R.string.ERR_OUTOFMEMORY);
          result = false;
      }
    }
    return result;
  }

  public final int[] toIntArray()
  {
    // Uses the storage length. The cast truncates each element toward zero, so 2.9 becomes 2 and
    // -2.9 becomes -2.
    int arrayIntLength = values.length;
    int[] intArray = new int[arrayIntLength];
    for (int i = 0; i < values.length; i++) {
      intArray[i] = (int) values[i];
    }
    return intArray;
  }

  @Override
  public final void reset()
  {
    int[] dims = new int[1];
    // new int[1] is the shape {0}, which gives a length of 0 and an empty storage array;
    // ArrayBase.reset then sets the same shape again.
    this.allocate(dims);
    super.reset();
  }

  /* Array math */
  // add
  public final boolean add(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // Each result passes through Run.roundValue so the rounding to 15 significant digits is
          // done in one place.
          values[index] = Run.roundValue(values[index] + source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = Run.roundValue(values[index] + source.values[index]);
        }
        return true;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // copy
  public final DoubleArray copy()
  {
    /* Create object to copy to */
    DoubleArray targetArray = new DoubleArray(this.scalar, this.getDimensions());
    /* Copy values */
    if (targetArray.copyFrom(this)) {
      // The target is built with this array's shape and scalar flag, so copyFrom copies element by
      // element into storage that already matches.
      return targetArray;
    }
    // null tells the caller that copyFrom reported an error.
    return null;
  }

  // sub
  public final boolean subtract(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = Run.roundValue(values[index] - source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = Run.roundValue(values[index] - source.values[index]);
        }
        return true;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // Bitwise not
  public final boolean bitwiseNot()
  {
    int length = this.getLength();
    for (int index = 0; index < length; index ++) {
      // The cast truncates to int before the complement, so 5.7 becomes 5 and ~5 gives -6. The
      // result is not passed through Run.roundValue.
      values[index] = ~((int)values[index]);
    }
    return true;
  }

  // mul
  public final boolean multiply(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = Run.roundValue(values[index] * source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = Run.roundValue(values[index] * source.values[index]);
        }
        return true;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // div
  public final boolean divide(DoubleArray source) {

    if (source != null) {

      if (source.scalar) {
        int length = this.getLength();
        // The zero test comes before the loop, so dividing by a scalar 0 leaves every element
        // unchanged.
        if (source.values[0] != 0) {
          for (int index = 0; index < length; index ++) {
            values[index] = Run.roundValue(values[index] / source.values[0]);
          }
          return true;
        }
        Run.setError(R.string.ERR_ARRAYDIVIDEBYZERO);
        return false;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // Each divisor is tested as the loop reaches it. When a zero is found, the elements
          // before it have already been divided and the rest keep their old values.
          if (source.values[index] != 0) {
            values[index] = Run.roundValue(values[index] / source.values[index]);
          } else {
            Run.setError(R.string.ERR_ARRAYDIVIDEBYZERO);
            return false;
          }
        }
        return true;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // % (remainder)
  public final boolean rem(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // Java's % on doubles keeps the sign of the dividend, so -7 % 3 gives -1. A 0 divisor
          // gives NaN rather than the divide-by-zero error that divide raises.
          values[index] = Run.roundValue(values[index] % source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = Run.roundValue(values[index] % source.values[index]);
        }
        return true;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // MOD
  public final boolean mod(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // MOD goes through Run.modulo instead of the % operator that rem uses.
          values[index] = Run.roundValue(Run.modulo(values[index], source.values[0]));
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = Run.roundValue(Run.modulo(values[index], source.values[index]));
        }
        return true;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // Raise to power
  public final boolean power(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // Math.pow follows IEEE rules: 2 to the power 0.5 gives about 1.41421 before rounding,
          // and a negative base with a fractional exponent gives NaN.
          values[index] = Run.roundValue(Math.pow(values[index], source.values[0]));
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = Run.roundValue(Math.pow(values[index], source.values[index]));
        }
        return true;
      }
    }

    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // And bitmask
  public final boolean bitAnd(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // Both operands are truncated to int first, so 6.9 & 3 becomes 6 & 3, which gives 2.
          // Under Java's cast rules, doubles outside the int range saturate at the int limits and
          // NaN becomes 0.
          values[index] = ((int)values[index]) & ((int)source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = ((int)values[index]) & ((int)source.values[index]);
        }
        return true;
      }
    }

    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // Or bitmask
  public final boolean bitOr(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // The truncation is the same as in bitAnd: 4.5 | 1 becomes 4 | 1, which gives 5.
          values[index] = ((int)values[index]) | ((int)source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = ((int)values[index]) | ((int)source.values[index]);
        }
        return true;
      }
    }

    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // Xor bitmask
  public final boolean bitXor(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // After both operands are cast to int, 5 ^ 3 gives 6.
          values[index] = ((int)values[index]) ^ ((int)source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = ((int)values[index]) ^ ((int)source.values[index]);
        }
        return true;
      }
    }

    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // Shift left
  public final boolean shiftLeft(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // Java uses only the low five bits of an int shift count, so a count of 33 shifts by 1
          // and 1 << 33 gives 2.
          values[index] = ((int)values[index]) << ((int)source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = ((int)values[index]) << ((int)source.values[index]);
        }
        return true;
      }
    }

    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // Shift right
  public final boolean shiftRight(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // The arithmetic shift keeps the sign: -8 >> 1 gives -4.
          values[index] = ((int)values[index]) >> ((int)source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = ((int)values[index]) >> ((int)source.values[index]);
        }
        return true;
      }
    }

    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // Shift right unsigned
  public final boolean shiftRightUnsigned(DoubleArray source) {

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // The zero-fill shift works on the 32-bit pattern, so -1 >>> 28 gives 15 rather than a
          // negative number.
          values[index] = ((int)values[index]) >>> ((int)source.values[0]);
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          values[index] = ((int)values[index]) >>> ((int)source.values[index]);
        }
        return true;
      }
    }

    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

}
