/*
 * Holds the shape shared by the typed array values: a rank, a size for each dimension, and a
 * scalar flag. setDimensions replaces the shape and rejects any shape whose element count would
 * not fit in an int, so getLength can later multiply in int. Subclasses call it from their
 * allocate methods before sizing their own storage. sameShape is the test the element-wise
 * operations rely on, and getDimensions hands out a copy so callers cannot change the stored
 * shape.
 */
package com.velritix.basiccore;

public class ArrayBase extends BasicValue {
  boolean scalar;
  int rank;
  int dimensions[];

  ArrayBase(int variableType, boolean librarySubRoutineCallFlag, boolean scalar)
  {
    super(variableType, librarySubRoutineCallFlag);
    this.scalar = scalar;
    this.rank = 1;
    try {
      dimensions = new int[rank];
    } catch (OutOfMemoryError e) {
      Run.setError(R.string.ERR_OUTOFMEMORY);
      return;
    }
    dimensions[0] = 1;
  }

  public final boolean sameShape(ArrayBase source) {

    // Rank and every size must match, so {2,3} and {3,2} differ even though both hold six
    // elements.
    if (this.rank == source.rank) {
      for (int i = 0; i < this.rank; i++) {
        if (this.dimensions[i] != source.dimensions[i]) {
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }

  @Override
  public void reset()
  {
    super.reset();
    setDimensions(new int[1]);
  }

  public final boolean setDimensions(int dims[])
  {
    long length;
    this.rank = dims.length;
    this.dimensions = new int[this.rank];
    length = 1;
    for (int i = 0; i < this.rank; i++) {
      this.dimensions[i] = dims[i];
      length = length * dims[i];
      // The check runs after each multiplication in long arithmetic. For example, {50000, 50000}
      // gives 2,500,000,000, which is above Integer.MAX_VALUE, so the call reports out of memory
      // and returns false.
      if ( (length < 0) || (length > Integer.MAX_VALUE) ) {
        Run.setError(R.string.ERR_OUTOFMEMORY);
        return false;
      }
    }
    return true;
  }

  public final int[] getDimensions()
  {
    int[] dim = new int[this.dimensions.length];
    System.arraycopy(this.dimensions, 0, dim, 0, this.dimensions.length);
    return dim;
  }

  public final int getLength() {

    int length;

    length = 1;
    for (int i = 0; i < this.rank; i++) {
      length = length * this.dimensions[i];
    }
    return length;
  }
}
