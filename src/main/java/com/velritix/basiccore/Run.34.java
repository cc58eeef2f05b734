package com.velritix.basiccore;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import com.velritix.basiccore.engine.BitmapFont;
import com.velritix.basiccore.engine.CholeskyDecomposition;
import com.velritix.basiccore.engine.EngineLog;
import com.velritix.basiccore.engine.QRDecomposition;
import com.velritix.basiccore.engine.effect;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    public static Random random;
    private static String sourceText;
    private static BluetoothConnection[] bluetoothChannels;
    static ValueStore variableStore = null;

    private DoubleArray choleskySolve() {
        CholeskyDecomposition chol;
        expectToken(40024);
        expectToken(40);
        // Type tag 3 is the one whose value is cast to CholeskyDecomposition below.
        ValueNode node1 = getTypedObject(3);
        expectToken(44);
        DoubleArray argArray = parseAdditive2();
        expectToken(41);
        // All tokens are consumed before this check. A parse failure stops here before argArray or
        // node1 is dereferenced.
        if (isStopped()) {
            return null;
        }
        // Only rank-2 arguments are accepted. Vectors and higher ranks are rejected before
        // conversion.
        if (argArray.rank != 2) {
            setErrorCode(R.string.ERR_MATRIXNOT2D, (String) null);
            return null;
        }
        BitmapFont property = null;
        BitmapFont bitmapFont = null;
        // The conversion runs in its own try, so a malformed argument is reported with its
        // exception message and no decomposition is attempted.
        try {
            property = new BitmapFont(argArray.values, argArray.dimensions[0]);
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        // The cast and field reads are inside the try. A value of the wrong kind is therefore
        // reported as ERR_MATRIXPARAMERROR instead of escaping.
        try {
            chol = (CholeskyDecomposition) node1.value;
            // The right-hand side must have exactly as many rows as the decomposed matrix. A
            // mismatch or a failed positive-definite test is thrown so the catch below reports it
            // like any other parameter error.
            if (property.columns2 != chol.dimension) {
                throw new IllegalArgumentException("Matrix row dimensions must agree.");
            } else if (!chol.positiveDefinite) {
                throw new RuntimeException("Matrix is not symmetric positive definite.");
            } else {
                // Copy right hand side.
                double[][] x = property.defaultCharset();
                int columns = property.charset;

                // Solve L*Y = B
                for (int k = 0; k < chol.dimension; k++) {
                    for (int i = 0; i < columns; i++) {
                        for (int j = 0; j < k; j++) {
                            x[k][i] -= x[j][i] * chol.lower[k][j];
                        }
                        x[k][i] /= chol.lower[k][k];
                    }
                }

                // Solve L'*X = Y;
                for (int k = chol.dimension - 1; k >= 0; k--) {
                    for (int i = 0; i < columns; i++) {
                        for (int j = k + 1; j < chol.dimension; j++) {
                            x[k][i] -= x[j][i] * chol.lower[j][k];
                        }
                        x[k][i] /= chol.lower[k][k];
                    }
                }
                bitmapFont = new BitmapFont(x, chol.dimension, columns);
            }
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        // columns2 is the row count and charset the column count. The same order is used by every
        // getter below.
        int[] dims = new int[2];
        dims[0] = bitmapFont.columns2;
        dims[1] = bitmapFont.charset;
        return new DoubleArray(dims,bitmapFont.rows());
    }

    private ValueNode eigenDecompose() {
        EngineLog eig;
        expectToken(50010);
        expectToken(40);
        DoubleArray argArray = parseAdditive2();
        expectToken(41);
        if (isStopped()) {
            return null;
        }

        if (argArray.rank != 2) {
            setErrorCode(R.string.ERR_MATRIXNOT2D, (String) null);
            return null;
        }
        BitmapFont property = null;
        try {
            property = new BitmapFont(argArray.values, argArray.dimensions[0]);
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        // Type tag 4 is what getD, getV and both eigenvalue getters request through
        // getTypedObject(4).
        ValueNode resultNode = new ValueNode(4);
        try {
            eig = new EngineLog(property);
            resultNode.value = eig;
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        return resultNode;
    }

    private DoubleArray getD() {
        EngineLog eig;
        expectToken(40025);
        expectToken(40);
        ValueNode node = getTypedObject(4);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        BitmapFont property = null;
        try {
            eig = (EngineLog) node.value;
            // Every entry is written explicitly, including the zeros off the diagonal.
            property = new BitmapFont(eig.dimension, eig.dimension);
            double[][] dperoperty = property.size;
            for (int i = 0; i < eig.dimension; i++) {
                for (int j = 0; j < eig.dimension; j++) {
                    dperoperty[i][j] = 0.0;
                }
                dperoperty[i][i] = eig.realValues[i];
                if (eig.imagValues[i] > 0)
                    dperoperty[i][i + 1] = eig.imagValues[i];
                else if (eig.imagValues[i] < 0) {
                    // A negative imaginary part goes left of the diagonal and a positive one goes
                    // right, so a conjugate pair forms a 2x2 block. For example, 1+2i and 1-2i
                    // give [[1, 2], [-2, 1]].
                    dperoperty[i][i - 1] = eig.imagValues[i];
                }
            }
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[2];
        dims[0] = property.columns2;
        dims[1] = property.charset;
        return new DoubleArray(dims,property.rows());
    }

    private DoubleArray getRealEigenvalues() {
        expectToken(40027);
        expectToken(40);
        ValueNode node = getTypedObject(4);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        double[] realValues = null;
        try {
            // Any failure in the cast or the field read is reported as a parameter error and
            // returns null.
            realValues = ((EngineLog) node.value).realValues;
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[1];
        dims[0] = realValues.length;
        return new DoubleArray(dims, realValues);
    }

    private DoubleArray getImagEigenvalues() {
        expectToken(40026);
        expectToken(40);
        ValueNode node = getTypedObject(4);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        double[] imagValues = null;
        try {
            imagValues = ((EngineLog) node.value).imagValues;
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[1];
        dims[0] = imagValues.length;
        return new DoubleArray(dims, imagValues);
    }

    private DoubleArray getV() {
        expectToken(40028);
        expectToken(40);
        ValueNode node1 = getTypedObject(4);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        BitmapFont property = null;
        try {
            EngineLog eig = (EngineLog) node1.value;
            // Builds a dimension x dimension result from eig.vectors.
            property = new BitmapFont(eig.vectors, eig.dimension, eig.dimension);
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[2];
        dims[0] = property.columns2;
        dims[1] = property.charset;
        return new DoubleArray(dims, property.rows());
    }

    private ValueNode luDecompose() {
        effect lu;
        expectToken(50011);
        expectToken(40);
        DoubleArray argArray = parseAdditive2();
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        if (argArray.rank != 2) {
            setErrorCode(R.string.ERR_MATRIXNOT2D, (String) null);
            return null;
        }

        BitmapFont property = null;
        try {
            property = new BitmapFont(argArray.values, argArray.dimensions[0]);
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        // Type tag 5 is what determinant, isNonsingular, getPivot, getL, getU and luSolve request.
        ValueNode resultNode = new ValueNode(5);
        try {
            lu = new effect(property);
            resultNode.value = lu;
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        return resultNode;
    }

    private double determinant() {
        effect lu;
        expectToken(20128);
        expectToken(40);
        ValueNode node1 = getTypedObject(5);
        expectToken(41);
        if (isStopped()) {
            return 0;
        }
        double det;
        try {
            lu = (effect) node1.value;
            // Exceptions from the cast or from determinant() are reported, and 0 is returned.
            det = lu.determinant();
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return 0;
        }
        return det;
    }

    private double isNonsingular() {
        effect lu;
        expectToken(20129);
        expectToken(40);
        ValueNode node1 = getTypedObject(5);
        expectToken(41);
        if (isStopped()) {
            return 0;
        }
        boolean res;
        try {
            lu = (effect) node1.value;
            res = lu.isNonsingular();
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            res = false;
        }
        // The result is returned as 1 or 0. A failed lookup sets the error and still yields 0.
        return (res) ? 1 : 0;
    }

    private DoubleArray getPivot() {
        expectToken(40029);
        expectToken(40);
        ValueNode node1 = getTypedObject(5);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        double[] vpivot = null;
        try {
            effect lu = (effect) node1.value;
            // Copies only the first lu.rows pivot entries into a double array so they can be
            // returned as a numeric array.
            vpivot = new double[lu.rows];
            for (int i = 0; i < lu.rows; i++)
                vpivot[i] = lu.pivot[i];
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[1];
        dims[0] = vpivot.length;
        return new DoubleArray(dims, vpivot);
    }

    private DoubleArray getL() {
        expectToken(40030);
        expectToken(40);
        ValueNode node1 = getTypedObject(5);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        BitmapFont property = null;
        try {
            effect lu = (effect) node1.value;
            property = new BitmapFont(lu.rows, lu.cols);
            double[][] dperoperty = property.size;
            // Strictly lower entries come from lu, the diagonal is fixed at 1, and the upper part
            // is zero. The shape is rows x cols.
            for (int i = 0; i < lu.rows; i++) {
                for (int j = 0; j < lu.cols; j++) {
                    if (i > j)
                        dperoperty[i][j] = lu.lu[i][j];
                    else if (i == j)
                        dperoperty[i][j] = 1;
                    else
                        dperoperty[i][j] = 0.0;
                }
            }
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[2];
        dims[0] = property.columns2;
        dims[1] = property.charset;
        return new DoubleArray(dims, property.rows());
    }

    private DoubleArray getU() {
        expectToken(40031);
        expectToken(40);
        ValueNode node1 = getTypedObject(5);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        BitmapFont property = null;
        try {
            effect lu = (effect) node1.value;
            // Only the upper triangle including the diagonal is kept, in a square cols x cols
            // result.
            property = new BitmapFont(lu.cols, lu.cols);
            double[][] dperoperty = property.size;
            for (int i = 0; i < lu.cols; i++) {
                for (int j = 0; j < lu.cols; j++) {
                    if (i <= j)
                        dperoperty[i][j] = lu.lu[i][j];
                    else
                        dperoperty[i][j] = 0.0;
                }
            }
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[2];
        dims[0] = property.columns2;
        dims[1] = property.charset;
        return new DoubleArray(dims, property.rows());
    }

    private DoubleArray luSolve() {
        effect lu;
        expectToken(40032);
        expectToken(40);
        ValueNode node = getTypedObject(5);
        expectToken(44);
        DoubleArray argArray = parseAdditive2();
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        if (argArray.rank != 2) {
            setErrorCode(R.string.ERR_MATRIXNOT2D, (String) null);
            return null;
        }

        BitmapFont property = null;
        BitmapFont resMatrix = null;
        try {
            property = new BitmapFont(argArray.values, argArray.dimensions[0]);
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        try {
            lu = (effect) node.value;
            // Shape checks for the right-hand side are left to solve(). Its exception message
            // becomes the error text.
            resMatrix = lu.solve(property);
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[2];
        dims[0] = resMatrix.columns2;
        dims[1] = resMatrix.charset;
        return new DoubleArray(dims,resMatrix.rows());
    }

    private ValueNode qrDecompose() {
        QRDecomposition qr;
        expectToken(50012);
        expectToken(40);
        DoubleArray argArray = parseAdditive2();
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        if (argArray.rank != 2) {
            setErrorCode(R.string.ERR_MATRIXNOT2D, (String) null);
            return null;
        }

        BitmapFont property = null;
        try {
            property = new BitmapFont(argArray.values, argArray.dimensions[0]);
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        // Type tag 6 is what isFullRank, getH, getEigenvectorMatrix and getSchurForm request.
        ValueNode resultNode = new ValueNode(6);
        try {
            qr = new QRDecomposition(property);
            resultNode.value = qr;
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        return resultNode;
    }

    private double isFullRank() {
        boolean res;
        QRDecomposition qr;
        expectToken(20130);
        expectToken(40);
        ValueNode node = getTypedObject(6);
        expectToken(41);
        if (isStopped()) {
            return 0;
        }
        try {
            qr = (QRDecomposition) node.value;
            res = qr.isFullRank();
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            res = false;
        }
        // A failed lookup reports the error and returns 0, the same value as a rank-deficient
        // matrix.
        return res ? 1 : 0;
    }

    private DoubleArray getH() {
        QRDecomposition qr;
        expectToken(40033);
        expectToken(40);
        ValueNode node = getTypedObject(6);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        BitmapFont property = null;
        try {
            qr = (QRDecomposition) node.value;
            property = new BitmapFont(qr.rows, qr.cols);
            double[][] dperoperty = property.size;
            for (int i = 0; i < qr.rows; i++) {
                for (int j = 0; j < qr.cols; j++) {
                    // Copies qr on and below the diagonal and zeroes the rest. The result has
                    // qr.rows x qr.cols entries.
                    if (i >= j)
                        dperoperty[i][j] = qr.qr[i][j];
                    else
                        dperoperty[i][j] = 0.0;
                }
            }
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[2];
        dims[0] = property.columns2;
        dims[1] = property.charset;
        return new DoubleArray(dims,property.rows());
    }

    private DoubleArray getEigenvectorMatrix() {
        QRDecomposition qr;
        expectToken(40034);
        expectToken(40);
        ValueNode node = getTypedObject(6);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        BitmapFont property = null;
        try {
            qr = (QRDecomposition) node.value;
            property = new BitmapFont(qr.rows, qr.cols);
            double s;
            double[][] dperoperty = property.size;
            // Columns are built from last to first. Each unit column k then takes the reflections
            // stored in qr column k onward, applied to columns k to cols-1.
            for (int k = qr.cols - 1; k >= 0; k--) {
                for (int i = 0; i < qr.rows; i++) {
                    dperoperty[i][k] = 0.0;
                }
                dperoperty[k][k] = 1.0;
                for (int j = k; j < qr.cols; j++) {
                    // A zero diagonal entry skips that reflection for this column, which avoids a
                    // division by zero.
                    if (qr.qr[k][k] != 0.0) {
                        s = 0.0;
                        for (int i = k; i < qr.rows; i++) {
                            s += qr.qr[i][k] * dperoperty[i][j];
                        }
                        s = -s / qr.qr[k][k];
                        for (int i = k; i < qr.rows; i++) {
                            dperoperty[i][j] += s * qr.qr[i][k];
                        }
                    }
                }
            }
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[2];
        dims[0] = property.columns2;
        dims[1] = property.charset;
        return new DoubleArray(dims, property.rows());
    }

    private DoubleArray getSchurForm() {
        QRDecomposition qr;
        expectToken(40035);
        expectToken(40);
        ValueNode node = getTypedObject(6);
        expectToken(41);
        if (isStopped()) {
            return null;
        }
        BitmapFont property = null;
        try {
            qr = (QRDecomposition) node.value;
            property = new BitmapFont(qr.cols, qr.cols);
            double[][] dperoperty = property.size;
            // The result is cols x cols. The part above the diagonal comes from qr, the diagonal
            // from rDiagonal, and everything below it is zero.
            for (int i = 0; i < qr.cols; i++) {
                for (int j = 0; j < qr.cols; j++) {
                    if (i < j)
                        dperoperty[i][j] = qr.qr[i][j];
                    else if (i == j)
                        dperoperty[i][j] = qr.rDiagonal[i];
                    else
                        dperoperty[i][j] = 0.0;
                }
            }
        } catch (Exception e) {
            setErrorCode(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
            return null;
        }
        int[] dims = new int[2];
        dims[0] = property.columns2;
        dims[1] = property.charset;
        return new DoubleArray(dims, property.rows());
    }

    private static int parseVersion(String versionStr) {
        String section;
        int major = 0;
        int minor = 0;
        int patch = 0;
        if (versionStr == null) {
            return 0;
        }
        if (versionStr.length() <= 0) {
            return 0;
        }
        String s = com.velritix.basiccore.StringUtils.getField(versionStr, 0, '.');
        // An empty field counts as 0, so short strings like "1.2" still parse.
        if (s.length() > 0) {
            section = s;
        } else {
            section = "0";
        }
        try {
            major = Integer.parseInt(section);
        } catch (Exception e1) {
            return 0;
        }
        String s2 = com.velritix.basiccore.StringUtils.getField(versionStr, 1, '.');
        if (s2.length() > 0) {
            section = s2;
        } else {
            section = "0";
        }
        try {
            minor = Integer.parseInt(section);
        } catch (Exception e2) {
            return 0;
        }
        // Each field takes two decimal digits: major*10000 + minor*100 + patch. For example,
        // "2.5.13" gives 20513 and "3" gives 30000. Minor and patch only keep the ordering while
        // they stay below 100.
        int num = (major * 100) + minor;
        String s3 = com.velritix.basiccore.StringUtils.getField(versionStr, 2, '.');
        if (s3.length() > 0) {
            section = s3;
        } else {
            section = "0";
        }
        try {
            patch = Integer.parseInt(section);
        } catch (Exception e3) {
            return 0;
        }
        return (num * 100) + patch;
    }

    static private StringNode getErrorInfo(int index) {
        // Replaces whatever is stored at index with a fresh empty string node. variableStore must
        // be assigned before this is called.
        StringNode node = new StringNode(false, "");
        variableStore.putValue(index, node);
        return node;
    }

}
