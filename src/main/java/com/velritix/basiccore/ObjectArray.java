/*
 * Array whose elements are Objects of one element type, stored flat and sized by allocate from the
 * shape. Serialization, reset and conversion never handle an element directly: each element is
 * placed in a ValueNode of the element type, which writes, reads, resets or converts it. appendTo
 * and accept use the same field order. copyFrom requires matching element types before it
 * broadcasts a scalar or copies element by element.
 */
package com.velritix.basiccore;

public final class ObjectArray extends ArrayBase {
  /**
   * Element type given to every ValueNode built for this array and compared by copyFrom.
   */
  int elementType;
  Object[] values;

  ObjectArray(boolean scalar, int elementType)
  {
    super(1010, false, scalar);
    this.elementType = elementType;
    int[] dims = new int[1];
    dims[0] = 1;
    allocate(dims);
  }

  ObjectArray(boolean scalar, int elementType, int[] dims)
  {
    super(1010, false, scalar);
    this.elementType = elementType;
    allocate(dims);
  }

  // copy
  public final ObjectArray copy()
  {
    /* Create object to copy to */
    ObjectArray targetArray = new ObjectArray(this.scalar, this.elementType, this.getDimensions());
    /* Copy values */
    if (targetArray.copyFrom(this)) {
      return targetArray;
    }
    return null;
  }

  @Override
  public final StringBuilder appendTo(StringBuilder s)
  {
    if (s.length() > 0) {
      s.append('\t');
    }
    TokenStream.append(s, 1010);
    s.append('\t');
    // The constant 2 written here is skipped by accept, which keeps the two methods in the same
    // field order.
    TokenStream.append(s, 2);
    s.append('\t');
    TokenStream.append(s, elementType);
    s.append('\t');
    TokenStream.append(s, getDimensions());
    // One ValueNode is reused for every element; only its value changes between the appendTo
    // calls.
    ValueNode valueNode = new ValueNode(elementType);
    int length = getLength();
    for (int index = 0; index < length; index ++) {
      valueNode.value = this.values[index];
      valueNode.appendTo(s);
    }
    return s;
  }

  @Override
  public final void accept(TokenStream tokenStream) {
    int type = tokenStream.readInt();
    if (type != 1010) {
      Run.setError(R.string.ERR_LOADCODEERROR_DIMOBJ);
      return;
    }
    tokenStream.skip(); // Skip count, always 2
    elementType = tokenStream.readInt();
    int[] dimensions = tokenStream.readIntArray();
    if (dimensions == null) {
      return;
    } else {
      // The shape read from the stream sizes the storage before the elements are read, one
      // ValueNode record per element.
      allocate(dimensions);
      int length = getLength();
      ValueNode valueNode = new ValueNode(elementType);
      for (int index = 0; index < length; index ++) {
        valueNode.accept(tokenStream);
        values[index] = valueNode.value;
      }
    }
  }

  // Copy values
  public final boolean copyFrom(ObjectArray source)
  {
    if (source != null) {
      if (  // Objects should be of the same type
          (this.elementType == source.elementType)
         ) {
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
            // Element references are copied rather than the objects, so source and target share
            // each element after the copy.
            values[i] = source.values[i];
          }
          return true;
        }
      } else {
        // A type mismatch gets its own error and returns before the dimension error below.
        Run.setError(R.string.ERR_TYPEMISMATCHOBJECTNOMATCH);
        return false;
      }
    }
    Run.setError(R.string.ERR_ARRAYDIMENSIONS);
    return false;
  }

  public final boolean allocate(int dims[])
  {
    boolean result;
    if (result = this.setDimensions(dims)) {
      try {
        values = new Object[this.getLength()];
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

  @Override
  public final void reset()
  {
    int length;
    ValueNode valueNode = new ValueNode(this.elementType);
    length = this.getLength();
    for (int x = 0; x < length; x++) {
      // Each non-null element is reset through a ValueNode of the element type before its slot is
      // cleared; the array then shrinks to the shape {0}.
      if (values[x] != null) {
        valueNode.value = values[x];
        valueNode.reset();
        values[x] = null;
      }
    }
    int[] dims = new int[1];
    allocate(dims);
    super.reset();
  }

  // Conversion
  @Override
  public final BasicValue convert()
  {
    ObjectArray targetArray = new ObjectArray(this.scalar, this.elementType, this.getDimensions());
    int length = getLength();
    for (int x = 0; x < length; x++) {
      // Each element is converted on its own through a fresh ValueNode. The target, built with the
      // same shape, receives the converted value at the same index.
      ValueNode tmpValue = new ValueNode(this.elementType, values[x]);
      ValueNode resultValue = (ValueNode)tmpValue.convert();
      targetArray.values[x] = resultValue.value;
    }
    return targetArray;
  }

}
