/*
 * Single numeric value. appendTo writes its type tag and number to a builder, accept reads them
 * back from a TokenStream after checking the tag, and convert builds a new instance with the same
 * flag and number.
 */
package com.velritix.basiccore;

public final class NumberValue extends BasicValue {

  double value;

  NumberValue(boolean librarySubRoutineCallFlag, double value) {
    super(1003, librarySubRoutineCallFlag);
    this.value = value;
  }

  @Override
  public final StringBuilder appendTo(StringBuilder s) {
    if (s.length() > 0) {
      s.append('\t');
    }
    TokenStream.append(s, 1003);
    s.append('\t');
    TokenStream.append(s, this.value);
    return s;
  }

  @Override
  public final void accept(TokenStream tokenStream) {
    int type = tokenStream.readInt();
    if (type != 1003) {
      Run.setError(R.string.ERR_LOADCODEERROR_FLT);
      return;
    }
    this.value = tokenStream.readDouble();
  }

  @Override
  public final BasicValue convert () {
    return new NumberValue(this.boolFlag, this.value);
  }

}
