/*
 * Wraps one interpreter value (a scalar number, string or object, or a numeric, string or object
 * array) and gives element access through a per-dimension cursor. Callers position the cursor with
 * setDimensionIndex for each dimension, then read or write with getDouble/getString/getObject or
 * the setCurrent methods, which map the cursor to a flat storage slot via getLinearIndex.
 * setSubarray narrows the view to a rectangular region: dimension numbers and sizes then refer
 * only to the region's ranged dimensions, and the fixed dimensions stay pinned at their lower
 * bound. The recursive copyElements walk serves assign, redimension and copyValue. Problems are
 * reported through Run, and the method returns false, 0, "" or null instead of throwing.
 */
package com.velritix.basiccore;

import java.util.ArrayList;

public final class ArrayValue {

    /**
     * For the array type codes this is cast to ArrayBase and its typed subclass, so type must
     * always agree with the object's real class.
     */
    BasicValue value;
    /**
     * Cursor into the full array, one slot per dimension, kept in absolute coordinates even while
     * a subarray view is active; setValue and redimension reallocate it.
     */
    int[] indices;
    // Type code: 1002 string, 1003 number, 1004 number array, 1005 string array, 1009 object, 1010 object array
    int type;
    boolean dirty;
    /**
     * While true, getElementCount, getDimension, getDimensions and setDimensionIndex answer for
     * the view, and getAllocatedSize reports 0.
     */
    boolean isSubarray;

    /**
     * Set only for type codes 1004, 1005 and 1010; scalar wrappers answer 0, null or false to the
     * dimension queries.
     */
    boolean isArray;
    /**
     * Inclusive per-dimension bounds from setSubarray, indexed by full-array dimension.
     */
    private int[] subLowerBounds;
    private int[] subUpperBounds;
    /**
     * Count of dimensions whose lower and upper bounds differ; zero means the view is a single
     * element.
     */
    private int subRangeCount;
    /**
     * Maps each ranged view dimension to its dimension number in the full array.
     */
    private int[] subDimIndex;
    /**
     * Size of each ranged view dimension, upper minus lower plus one.
     */
    private int[] subDimSize;

    ArrayValue() {
        reset();
    }

    ArrayValue(BasicValue v) {
        setValue(v);
    }

    /**
     * Walks dimensions recursively from dim to the last and writes values in order, so the last
     * index varies fastest: with dimensions [2,2] the values go to (0,0), (0,1), (1,0), (1,1).
     */
    private void fillDoubles(int dim, ArrayList<Double> values) {
        int last = getElementCount() - 1;
        int count = getDimension(dim);

        for (int i = 0; i < count; i++) {
            // Stops as soon as the list is drained; if the array has fewer cells than values, the
            // rest stay in the list.
            if (values.size() <= 0) return;
            setDimensionIndex(dim, i);
            if (dim < last) fillDoubles(dim + 1, values);
            else {
                setCurrentDouble(values.get(0));
                // Each value used is removed from the caller's list, so the list is consumed by
                // the fill.
                values.remove(0);
            }
        }
    }

    /**
     * Copies from src into this array starting at dimension dim (callers pass rank minus one) and
     * recursing down to dimension 0, where one element is copied per cursor position.
     */
    private boolean copyElements(int dim, ArrayValue src) {

        for (int i = dim; i >= 0; i--) {
            // A literal source copies into every destination dimension; otherwise only dimensions
            // both arrays have are walked, e.g. a rank-2 destination and rank-1 source start at
            // dimension 0.
            int dstBound = src.isLiteral() ? getElementCount() - 1 : Math.min(getElementCount(), src.getElementCount()) - 1;
            if (i > dstBound) continue;

            int count;
            if (src.isLiteral()) count = getDimension(i);
            else count = Math.min(getDimension(i), src.getDimension(i));

            for (int j = 0; j < count; j++) {
                setDimensionIndex(i, j);
                // A literal or single-element source keeps its cursor fixed, so its current value
                // fills every destination cell.
                if (!src.isLiteral() && !src.isScalarSubarray()) {
                    src.setDimensionIndex(i, j);
                }
                if (i > 0) {
                    if (!copyElements(i - 1, src)) return false;
                    continue;
                }

                // Dispatches on the destination's type, so a scalar destination copies nothing
                // here.
                switch (type) {
                    case 1010:
                        setCurrentObject(src.getObject());
                        break;
                    case 1004:
                        setCurrentDouble(src.getDouble());
                        break;
                    case 1005:
                        setCurrentString(src.getString());
                        break;
                }
            }

            // Returns once the highest in-range dimension has been walked; lower dimensions were
            // covered by the recursion.
            return true;
        }

        // Reached only when no dimension lies in range, such as a destination with zero
        // dimensions.
        return false;
    }

    /**
     * Puts the dimension number into the "(*)" placeholder of the resource text.
     */
    private static String formatDimensionError(int dim, int messageCode){
        return (Run.getResourceString(messageCode)).replace("(*)","(" + dim + ")");
    }

    private void fillStrings(int dim, ArrayList<String> values) {
        int last = getElementCount() - 1;
        int count = getDimension(dim);

        for (int i = 0; i < count; i++) {
            if (values.size() <= 0) return;
            setDimensionIndex(dim, i);

            if (dim < last) fillStrings(dim + 1, values);
            else {
                setCurrentString(values.get(0));
                values.remove(0);
            }
        }
    }

    /**
     * Compares the visible shapes, so a subarray is measured by its view sizes rather than the
     * full array.
     */
    private boolean hasSameDimensions(ArrayValue other) {
        if (getElementCount() == other.getElementCount()) {
            for (int i = 0; i < getElementCount(); i++) {
                if (getDimension(i) != other.getDimension(i)) return false;
            }
            return true;
        }

        return false;
    }


    /**
     * Fills "(*)" with the given dimension count and "(@)" with the expected one.
     */
    private static String formatSubarrayError(int given, int expected){
        return (Run.getResourceString(R.string.ERR_SUBARRAY_HASNBRDIMS)).replace("(*)","(" + given + ")").replace("(@)","(" + expected + ")");

    }

    private void fillObjects(int dim, ArrayList<Object> values) {
        int last = getElementCount() - 1;
        int count = getDimension(dim);

        for (int i = 0; i < count; i++) {
            if (values.size() <= 0) return;
            setDimensionIndex(dim, i);
            if (dim < last) fillObjects(dim + 1, values);
            else {
                setCurrentObject(values.get(0));
                values.remove(0);
            }
        }
    }

    /**
     * Counts the backing storage of a whole array; a subarray or scalar reports 0, so the non-list
     * setters write nothing then.
     */
    private int getAllocatedSize() {
        if (!isArray) return 0;
        if (isSubarray) return 0;
        else return ((ArrayBase) value).getLength();
    }

    /**
     * In a subarray view, dim counts ranged dimensions only; an out-of-range dim sets an error and
     * returns 0.
     */
    public final int getDimension(int dim) {
        if (!isArray) return 0;
        else if ((dim < 0) || (dim >= getElementCount())) {
            Run.setError(R.string.ERR_ILLEGALARRAYINDEX);
            return 0;
        } else if (isSubarray) return subDimSize[dim];
        else return ((ArrayBase) value).dimensions[dim];
    }

    /**
     * Also clears any subarray view, leaving the wrapper empty until setValue.
     */
    public final void reset() {
        value = null;
        indices = null;
        type = 0;
        isArray = false;
        dirty = false;
        clearSubarray();
    }

    /**
     * Refused with an error when the wrapped value is constant; types other than 1003 and 1004 are
     * ignored.
     */
    public final void setCurrentDouble(double value) {
        if (isConstant()) {
            Run.setError(R.string.ERR_CONSTANTVARIABLE);
            return;
        }

        switch (type) {
            case 1003:
                ((NumberValue) this.value).value = value;
                break;
            case 1004: {
                DoubleArray array = (DoubleArray) this.value;
                array.values[getLinearIndex()] = value;
            }
        }
    }

    /**
     * Writes by flat storage index, bypassing the cursor and any subarray view.
     */
    public final void setStringAt(int index, String value) {
        if (isConstant()) {
            Run.setError(R.string.ERR_CONSTANTVARIABLE);
            return;
        }

        if (type == 1005) {
            StringArray array = (StringArray) this.value;
            array.values[index] = value;
        }
    }

    /**
     * Resets first, so any earlier view or cursor is dropped; a null value leaves the wrapper
     * empty.
     */
    public final void setValue(BasicValue value) {
        reset();
        this.value = value;

        if (this.value == null) return;
        type = this.value.type;
        if ((type != 1004) && (type != 1005) && (type != 1010))
            isArray = false;
        else isArray = true;

        // One cursor slot per dimension, all starting at 0.
        if (isArray) this.indices = new int[getElementCount()];
        else indices = null;
    }

    public final void setCurrentObject(Object value) {
        if (isConstant()) {
            Run.setError(R.string.ERR_CONSTANTVARIABLE);
            return;
        }

        switch (type) {
            case 1009:
                ((ValueNode) this.value).value = value; break;
            case 1010: {
                ObjectArray array = (ObjectArray) this.value;
                array.values[getLinearIndex()] = value;
            }
        }
    }

    public final void setCurrentString(String value) {
        if (isConstant()) {
            Run.setError(R.string.ERR_CONSTANTVARIABLE);
            return;
        }

        switch (type) {
            case 1002:
                ((StringNode) this.value).setText(value); break;
            case 1005: {
                StringArray array = (StringArray) this.value;
                array.values[getLinearIndex()] = value;
            }
        }
    }

    /**
     * In list mode the values are placed through the cursor walk and consumed; otherwise they are
     * copied straight into storage from slot 0.
     */
    public final void setDoubles(ArrayList<Double> values, boolean isList) {
        if (isList) fillDoubles(0, values);
        else {
            int count = Math.min(getAllocatedSize(), values.size());
            for (int i = 0; i < count; i++ ) {
                double value = values.get(i);
                // The constant error is raised once per value rather than once per call.
                if (isConstant()) Run.setError(R.string.ERR_CONSTANTVARIABLE);
                else if (type == 1004) {
                    DoubleArray array = (DoubleArray) this.value;
                    array.values[i] = value;
                }
            }
        }
    }

    /**
     * Returns false and sets an error for a non-array, a bad dimension or an index outside its
     * size.
     */
    public final boolean setDimensionIndex(int dim, int value) {
        if (!isArray) return false;
        else if ((dim < 0) || (dim >= getElementCount()) || (value < 0) || (value >= getDimension(dim))) {
            Run.setError(R.string.ERR_ILLEGALARRAYINDEX);
            return false;
        } else if (!isSubarray) indices[dim] = value;
        else if (isScalarSubarray() && (value > 0)) {
            Run.setError(R.string.ERR_ILLEGALARRAYINDEX);
            return false;
        } else indices[subDimIndex[dim]] = (value + subLowerBounds[subDimIndex[dim]]);

        return true;
    }

    /**
     * Changes the array's shape in place, keeping values where the old and new shapes overlap.
     */
    public final boolean redimension(int dimensions, int[] dims) {
        if (!isArray) return false;

        // An identical shape returns at once without copying.
        if (getElementCount() == dimensions) {
            int i;
            for (i = 0; i < dimensions;i++) {
                if (getDimension(i) != dims[i]) break;
            }

            if (i == dimensions) return true;
        }

        ArrayValue temp;
        switch (type) {
            case 1005:
                temp = new ArrayValue(new StringArray(false, dims)); break;
            case 1004:
                temp = new ArrayValue(new DoubleArray(false, dims)); break;
            case 1010:
                // Object arrays keep their element type id.
                temp = new ArrayValue(new ObjectArray(false, getTypeId(), dims)); break;
            default: return false;
        }

        // Copies the overlapping block: going from [3] to [5] fills new slots 0 to 2 from the old
        // ones.
        if (!temp.copyElements(dimensions - 1, this)) return false;

        ((ArrayBase) value).setDimensions(temp.getDimensions());
        switch (type) {
            case 1005:
                ((StringArray) value).values = ((StringArray) temp.value).values; break;
            case 1010:
                ((ObjectArray) value).values = ((ObjectArray) temp.value).values; break;
            case 1004:
                ((DoubleArray) value).values = ((DoubleArray) temp.value).values; break;
            default: return false;
        }

        // The rank may have changed, so the cursor is rebuilt at all zeros.
        indices = new int[getElementCount()];
        return true;
    }

    /**
     * Copies src into this value after checking that type codes, and for object types the type
     * ids, match.
     */
    public final boolean assign(ArrayValue src) {
        if (type != src.value.type) {
            Run.setError(isArray ? R.string.ERR_TYPEMISMATCHARRAYTYPES : R.string.ERR_TYPEMISMATCH);
            return false;
        }

        if (isObjectType() && (getTypeId() != src.getTypeId())) {
            Run.setError(R.string.ERR_TYPEMISMATCHOBJECTTYPES);
            return false;
        }

        // Scalars copy src's current element.
        if (!isArray) {
            switch (type) {
                case 1003: setCurrentDouble(src.getDouble()); return true;
                case 1002: setCurrentString(src.getString()); return true;
                case 1009: setCurrentObject(src.getObject()); return true;
            }
        }

        // A view on either side is copied element by element, and only from a literal or a source
        // of identical visible shape.
        if (isSubarray || src.isSubarray) {
            if (src.isLiteral()) return copyElements(getElementCount() - 1, src);
            else if (hasSameDimensions(src)) return copyElements(getElementCount() - 1, src);
            else {
                Run.setError(R.string.ERR_ARRAYDIMENSIONS);
                return false;
            }
        } else {
            // Two whole arrays are copied by the typed array's own copyFrom.
            switch (type) {
                case 1010: {
                    ObjectArray array = (ObjectArray) this.value;
                    ObjectArray srcArray = (ObjectArray) src.value;
                    return array.copyFrom(srcArray);
                }
                case 1004: {
                    DoubleArray array = (DoubleArray) this.value;
                    DoubleArray srcArray = (DoubleArray) src.value;
                    return array.copyFrom(srcArray);
                }
                case 1005: {
                    StringArray array = (StringArray) this.value;
                    StringArray srcArray = (StringArray) src.value;
                    return array.copyFrom(srcArray);
                }
            }
        }

        return false;
    }

    /**
     * Sets an inclusive rectangular view; exactly one lower and upper bound is needed per
     * dimension of the array.
     */
    public final boolean setSubarray(int[] loBounds, int[] hiBounds) {
        if (value == null) return false;

        if (loBounds.length != hiBounds.length) return false;
        if (loBounds.length < indices.length) {
            Run.setErrorCode(R.string.ERR_SUBARRAY_HASMOREDIMS, formatSubarrayError(loBounds.length, indices.length));
            return false;
        } else if (loBounds.length > indices.length) {
            Run.setErrorCode(R.string.ERR_SUBARRAY_HASLESSDIMS, formatSubarrayError(loBounds.length, indices.length));
            return false;
        }

        // Cleared before the checks so getDimension and setDimensionIndex below act on the full
        // array; a failed check therefore leaves no view active.
        clearSubarray();
        subLowerBounds = new int[loBounds.length];
        for (int i = 0; i < loBounds.length; i++) subLowerBounds[i] = loBounds[i];

        subUpperBounds = new int[hiBounds.length];
        for (int i = 0; i < hiBounds.length; i++) subUpperBounds[i] = hiBounds[i];

        subRangeCount = 0;
        for (int i = 0; i < subLowerBounds.length; i++) {
            if (subLowerBounds[i] < 0) {
                Run.setErrorCode(R.string.ERR_SUBARRAY_LOBOUNDSLESSZERO, formatDimensionError(i, R.string.ERR_SUBARRAY_CHECKDIM));
                return false;
            }
            if (subLowerBounds[i] >= getDimension(i)) {
                Run.setErrorCode(R.string.ERR_SUBARRAY_LOBOUNDSGREATERMAX, formatDimensionError(i, R.string.ERR_SUBARRAY_CHECKDIM));
                return false;
            }
            if (subUpperBounds[i] < subLowerBounds[i]) {
                Run.setErrorCode(R.string.ERR_SUBARRAY_HIBOUNDSLESSLOBOUNDS, formatDimensionError(i, R.string.ERR_SUBARRAY_CHECKDIM));
                return false;
            }
            if (subUpperBounds[i] >= getDimension(i)) {
                Run.setErrorCode(R.string.ERR_SUBARRAY_HIBOUNDSGREATERMAX, formatDimensionError(i, R.string.ERR_SUBARRAY_CHECKDIM));
                return false;
            }
            if (subLowerBounds[i] != subUpperBounds[i]) subRangeCount++;
            // With the view still off this writes the absolute cursor, pinning every dimension at
            // its lower bound.
            setDimensionIndex(i, subLowerBounds[i]);
        }

        // Example with dimensions [5,6], lower [1,2], upper [3,2]: one ranged dimension,
        // subDimIndex [0], subDimSize [3].
        if (subRangeCount > 0) {
            subDimIndex = new int[subRangeCount];
            subDimSize = new int[subRangeCount];

            int subIdx = 0;
            for (int i = 0; i < subLowerBounds.length; i++) {
                if (subLowerBounds[i] != subUpperBounds[i]) {
                    subDimIndex[subIdx] = i;
                    subDimSize[subIdx] = subUpperBounds[i] - subLowerBounds[i] + 1;
                    subIdx++;
                }
            }
        } else {
            subDimIndex = new int[1];
            subDimSize = new int[1];
            subDimSize[0] = 1;
        }

        isSubarray = true;
        return true;
    }

    /**
     * Unlike getString, a non-string-array answers "" rather than null.
     */
    public final String getStringAt(int index) {
        if (type == 1005) {
            StringArray array = (StringArray) value;
            return array.getString(index);
        }
        return "";
    }

    public final void clearSubarray() {
        isSubarray = false;
        subLowerBounds = null;
        subUpperBounds = null;
        subRangeCount = 0;
        subDimSize = null;
        subDimIndex = null;
    }

    /**
     * Same two modes as setDoubles, with writes going through setStringAt.
     */
    public final void setStrings(ArrayList<String> values, boolean isList) {
        if (isList) fillStrings(0, values);
        else {
            int count = Math.min(getAllocatedSize(), values.size());
            for (int i = 0; i < count; i++) setStringAt(i, values.get(i));
        }
    }

    /**
     * Makes this a one-dimensional string array holding the given texts, e.g. the WAIT button
     * labels.
     */
    public final void setValues(String[] values) {
        StringArray array = new StringArray(false, new int[] { values.length });
        // The caller's array becomes the storage itself, so later changes to either are seen
        // through both.
        array.values = values;
        setValue(array);
    }

    /**
     * Same two modes as setDoubles, for object arrays.
     */
    public final void setObjects(ArrayList<Object> values, boolean isList) {
        if (isList) fillObjects(0, values);
        else {
            int count = Math.min(getAllocatedSize(), values.size());
            for (int i = 0; i < count; i++ ) {
                Object value = values.get(i);
                if (isConstant()) Run.setError(R.string.ERR_CONSTANTVARIABLE);
                else if (type == 1010) {
                    ObjectArray array = (ObjectArray) this.value;
                    array.values[i] = value;
                }
            }
        }
    }

    /**
     * The flag lives on the wrapped value, so every wrapper of the same value sees it.
     */
    public final boolean isConstant() {
        if (value == null) return false;
        else return value.boolFlag;
    }

    public final void setConstant() {
        if (value == null) return;
        else value.boolFlag = true;
    }

    /**
     * Only a whole array can be literal; copyElements then uses its current element to fill a
     * whole destination.
     */
    public final boolean isLiteral() {
        if (value == null) return false;
        else if (!isArray) return false;
        else if (isSubarray) return false;
        else return ((ArrayBase) value).scalar;
    }

    public final boolean isScalarSubarray() {
        return isSubarray && (subRangeCount == 0);
    }

    public final boolean isNumericType() {
        if (value == null) return false;
        else return value.isNumeric();
    }

    public final boolean isStringType() {
        if (value == null) return false;
        else return value.isBoolean();
    }

    public final boolean isObjectType() {
        if (value == null) return false;
        else return value.isReference();
    }

    public final boolean isArrayType() {
        if (value == null) return false;
        else return value.isNone();
    }

    public final boolean isStringArray() {
        if (value == null) return false;
        else return type == 1005;
    }

    /**
     * Returns the number of visible dimensions: the rank, the ranged-dimension count in a view, or
     * 1 for a single-element view.
     */
    public final int getElementCount() {
        if (!isArray) return 0;
        else if (isScalarSubarray()) return 1;
        else if (isSubarray) return subRangeCount;
        else return ((ArrayBase) value).rank;
    }

    /**
     * A view returns its own subDimSize array, not a copy.
     */
    public final int[] getDimensions() {
        if (!isArray) return null;
        else if (isSubarray) return subDimSize;
        else return ((ArrayBase) value).getDimensions();
    }

    /**
     * Uses the full rank and sizes because the cursor is absolute; the first index varies fastest,
     * so dimensions [3,4] and cursor (2,1) give 2 + 1*3 = 5.
     */
    public final int getLinearIndex() {
        if (!isArray) return 0;

        int offset = 0;
        int multiplier = 1;
        ArrayBase array = (ArrayBase) value;
        for (int i = 0; i < array.rank; i++) {
            offset += (indices[i] * multiplier);
            multiplier *= array.dimensions[i];
        }

        return offset;
    }

    /**
     * Reads at the cursor for a number array; other types give 0.
     */
    public final double getDouble() {
        switch (type) {
            case 1004: {
                DoubleArray array = (DoubleArray) this.value;
                return array.values[getLinearIndex()];
            }
            case 1003:
                return ((NumberValue) this.value).value;
        }
        return 0;
    }

    public final String getString() {
        switch (type) {
            case 1005:
                return ((StringArray) this.value).getString(getLinearIndex());
            case 1002:
                return ((StringNode) this.value).getText();
        }
        return null;
    }

    public final Object getObject() {
        switch (type) {
            case 1010: {
                ObjectArray array = (ObjectArray) this.value;
                return array.values[getLinearIndex()];
            }
            case 1009:
                return ((ValueNode) this.value).value;
        }
        return null;
    }

    /**
     * Returns the element type for object arrays and the stored type for a scalar object, 0
     * otherwise.
     */
    public final int getTypeId() {
        switch (type) {
            case 1010: {
                ObjectArray array = (ObjectArray) this.value;
                return array.elementType;
            }
            case 1009:
                return ((ValueNode) this.value).type2;
        }
        return 0;
    }

    /**
     * Makes an independent value; an array view becomes a standalone array of just the view's
     * shape, filled by copyElements, and null is returned if that copy fails.
     */
    public final BasicValue copyValue() {
        switch (type) {
            case 1002:
                return new StringNode(false, getString());
            case 1003:
                return new NumberValue(false, getDouble());
            case 1009:
                return new ValueNode(getTypeId(), getObject());
            case 1005: {
                ArrayValue value = new ArrayValue(new StringArray(isLiteral(),getDimensions()));
                if (value.copyElements(getElementCount() -1, this)) return value.value;
                else return null;
            }
            case 1004: {
                ArrayValue value = new ArrayValue(new DoubleArray(isLiteral(),getDimensions()));
                if (value.copyElements(getElementCount() -1, this)) return value.value;
                else return null;
            }
            case 1010: {
                ArrayValue value = new ArrayValue(new ObjectArray(isLiteral(), getTypeId(), getDimensions()));
                if (value.copyElements(getElementCount() -1, this)) return value.value;
                else return null;
            }
        }
        
        return null;
    }
}
