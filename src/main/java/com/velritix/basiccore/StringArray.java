/*
 * Array of Strings kept flat and sized by allocate from the shape, where a null slot counts as
 * empty text in getString, sort and concat. appendTo writes the tag, shape and string list in the
 * order accept reads them back. copyFrom makes a new String object for each element and turns an
 * OutOfMemoryError into a Run error. copy builds a target of the same shape and fills it through
 * copyFrom unless Run reports a stop.
 */
package com.velritix.basiccore;

import java.util.Arrays;

public final class StringArray extends ArrayBase {
  String[] values;

  StringArray(boolean LibrarySubRoutineCallFlag, boolean scalar)
  {
    super(1005, LibrarySubRoutineCallFlag, scalar);
    int dims[] = new int[1];
    dims[0] = 1;
    allocate(dims);
  }

  StringArray(boolean scalar, int dims[])
  {
    super(1005, false, scalar);
    allocate(dims);
  }

  public final String getString(int index) {

    String value = values[index];
    if (value == null) {
      // A slot that was never written reads as empty text rather than null.
      return "";
    } else {
      return value;
    }
  }

  @Override
  public final StringBuilder appendTo(StringBuilder s) {

    if (s.length() > 0) {
      s.append('\t');
    }
    TokenStream.append(s, 1005);
    s.append('\t');
    TokenStream.append(s, this.getDimensions());
    s.append('\t');
    // The whole storage array is written as one list after the shape.
    TokenStream.append(s, values);
    return s;
  }

  public final void setString(int index, StringBuilder s) {
    // toString stores a snapshot, so later edits to the builder do not change the element.
    values[index] = s.toString();
  }

  // Accept values
  @Override
  public final void accept(TokenStream tokenStream) {
    int type = tokenStream.readInt();
    if (type != 1005) {
      Run.setError(R.string.ERR_LOADCODEERROR_DIMSTR);
      return;
    }
    int[] dimensions = tokenStream.readIntArray();
    if (dimensions == null) {
      return;
    } else {
      // Unlike DoubleArray.accept, this sets only the shape and does not call allocate; the
      // storage is the array read from the stream.
      setDimensions(dimensions);
      values = tokenStream.readStringArray();
    }
  }

  public final void sort(boolean caseSensitive, int type, int index)
  {
    int length = getLength();
    for (int i = 0; i < length; i ++) {
      // Nulls become empty strings first, so the comparisons in Arrays.sort never meet a null.
      // This loop covers every element, not just the sorted range.
      if (values[i] == null) {
        values[i] = "";
      }
    }
    try {
      if (caseSensitive) {
        // Sorts the range from type (inclusive) to index (exclusive). Natural order puts uppercase
        // first, so {"apple", "Banana"} becomes Banana, apple; the case-insensitive order gives
        // apple, Banana.
        Arrays.sort(values, type, index);
      } else {
        Arrays.sort(values, type, index, String.CASE_INSENSITIVE_ORDER);
      }
    } catch (Exception e) {
      Run.setErrorCode(R.string.ERR_SORTING, e.toString());
    }
  }

  // Copy values
  public final boolean copyFrom(StringArray source)
  {
    if (source != null) {
      try {
        if (source.scalar) {
          //  Scalar value, all values same
          int length = getLength();
          for (int i = 0; i < length; i++) {
            if (source.values[0] == null) {
              values[i] = null;
            } else {
              // new String copies each element, so the target holds its own String objects; a null
              // source slot stays null.
              values[i] = new String(source.values[0]);
            }
          }
          return true;
        } else
        if (this.sameShape(source) || this.allocate(source.getDimensions())) {
          int length = getLength();
          for (int i = 0; i < length; i++) {
            if (source.values[i] == null) {
              values[i] = null;
            } else {
              values[i] = new String(source.values[i]);
            }
          }
          return true;
        }
        // This is reached only when allocate failed, and allocate has already reported its own
        // error.
        return false;
      } catch (OutOfMemoryError e) {
        // reported below
      }
      // Only an OutOfMemoryError raised during the copy gets here.
      Run.setError(R.string.ERR_OUTOFMEMORY);
      return false;
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  public final boolean allocate(int dims[])
  {
    boolean result;
    if (result = this.setDimensions(dims)) {
      try {
        values = new String[this.getLength()];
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

  // Returns a copy of the values
  public final String[] toStringArray()
  {
    // Builds a new array holding the same String references, so changing a slot in it does not
    // change this array.
    int arrayLength = values.length;
    String[] targetArray = new String[arrayLength];
    try {
      for (int i = 0; i < values.length; i++) {
        targetArray[i] = values[i];
      }
    } catch (OutOfMemoryError e) {
        Run.setError(R.string.ERR_OUTOFMEMORY);
      return null;
    }
    return targetArray;
  }

  @Override
  public final void reset()
  {
    int[] dims = new int[1];
    // Empties the storage with the shape {0} before the base reset runs.
    this.allocate(dims);
    super.reset();
  }

  // concat
  public final boolean concat(StringArray source)
  {
    final String nullString = "";

    if (source != null) {
      if (source.scalar) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          // In scalar mode a null operand is treated as empty, as in the element-wise branch.
          if(values[index] == null) {
            values[index] = new String(nullString);
          }
          if(source.values[0] != null) {
            // With a scalar source every element gets the same suffix: {"a", null} plus "x" gives
            // {"ax", "x"}.
            values[index] = values[index] + source.values[0];
          }
        }
        return true;
      } else
      if (this.sameShape(source)) {
        int length = this.getLength();
        for (int index = 0; index < length; index ++) {
          if(values[index] == null) {
            values[index] = new String(nullString);
          }
          if(source.values[index] != null) {
            // A null source slot leaves the element as it was after the null-to-empty step, so
            // "ab" plus null stays "ab".
            values[index] = values[index] + source.values[index];
          }
        }
        return true;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  // copy
  public final StringArray copy()
  {
    /* Create object to copy to */
    StringArray targetArray = new StringArray(this.scalar, this.getDimensions());
    // The check comes after the target is built, so a stop request returns null before any element
    // is copied.
    if(Run.isStopped()) {
      return null;
    }
    /* Copy values */
    if (targetArray.copyFrom(this)) {
      return targetArray;
    }
    return null;
  }
}
