/*
 * Base value type whose int code picks its kind: create builds a default instance of the subclass
 * for a code, and the final predicates group codes into pairs (1003/1004, 1002/1005, 1009/1010) or
 * the single code 1008. appendTo, accept and reset do nothing here, and convert copies through an
 * ArrayValue wrapper.
 */
package com.velritix.basiccore;

public class BasicValue {

    int type;
    boolean boolFlag;

    BasicValue(int type, boolean boolFlagValue) {
        this.type = type;
        boolFlag = boolFlagValue;
    }

    /**
     * Type codes map to concrete subclasses. An unknown code raises ERR_CREATEVARIABLE, and out of
     * memory raises ERR_OUTOFMEMORY. null is returned only if setError returns.
     */
    public static BasicValue create(int typeCode) {
        try {
            switch (typeCode) {
                case 1003:
                    return new NumberValue(false, 0d);
                case 1002:
                    return new StringNode(false, "");
                case 1004:
                    return new DoubleArray(false, false);
                case 1005:
                    return new StringArray(false, false);
                case 1010:
                    return new ObjectArray(false, 0);
                case 1009:
                    return new ValueNode(0);
            }
            // Reached for any code outside the switch; for example 1008 passes isNone but create
            // cannot build it.
            Run.setError(R.string.ERR_CREATEVARIABLE);
        } catch (OutOfMemoryError e) {
            Run.setError(R.string.ERR_OUTOFMEMORY);
        }
        return null;
    }

    /**
     * The base version appends nothing and returns the same builder, so calls can be chained.
     */
    public StringBuilder appendTo(StringBuilder builder) {
        return builder;
    }

    public void accept(TokenStream tokens) {
    }

    public void reset() {
    }
    public BasicValue convert() {
        return new ArrayValue(this).copyValue();
    }
    public final boolean isNumeric() {
        return type == 1003 || type == 1004;
    }

    public final boolean isBoolean() {
        return type == 1002 || type == 1005;
    }

    public final boolean isReference() {
        return type == 1009 || type == 1010;
    }

    public final boolean isNone() {
        return type == 1008;
    }

}
