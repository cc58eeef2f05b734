package com.velritix.basiccore;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Big-number arithmetic on numeric strings for the BIG... keywords (handlers in Run). Every
 * result is rounded to the significant digits set by BIGMAXDIGITS (0 means no limit); a digit
 * count passed by a handler is the number of decimal places of the result.
 * BIGFIXDECIMAL then fixes the decimals of every string result.
 *
 * A malformed number, a division by zero or an argument outside a function's domain throws
 * NumberFormatException, which every handler reports as ERR_INVALIDNUMERICFORMAT.
 */
public final class BigFix {

    /** BIGFIXDECIMAL: decimals of every result, -1 for as computed. */
    private static int decimals = -1;
    /** BIGFIXDECIMAL second argument: pad results with zeros up to the fixed decimals. */
    private static boolean forceEnable = false;
    /** BIGPADDIGITS: default decimal places of BIGDIV$, BIGDIVREM$ and BIGSQRT$. */
    private static int padDigits = 50;
    /** BIGMAXDIGITS: significant digits of every result, 0 for no limit. */
    private static int maxDigits = 50;

    private BigFix() {
    }

    public static void setDecimals(int value) {
        decimals = value;
    }

    public static void setForceEnable(boolean value) {
        forceEnable = value;
    }

    public static void setPadDigits(int value) {
        padDigits = value;
    }

    public static int getPadDigits() {
        return padDigits;
    }

    public static void setMaxDigits(int value) {
        maxDigits = value;
    }

    public static int getMaxDigits() {
        return maxDigits;
    }

    // ---------------------------------------------------------------- helpers

    private static BigDecimal parse(String s) {
        if (s == null)
            throw new NumberFormatException("null");
        return new BigDecimal(s.trim());
    }

    private static MathContext mc() {
        return new MathContext(maxDigits, RoundingMode.HALF_UP);
    }

    /** Working precision for series and iterations giving the given decimal places of v. */
    private static MathContext work(int digits, BigDecimal v) {
        int intDigits = Math.max(1, v.precision() - v.scale());
        return new MathContext(digits + intDigits + 10, RoundingMode.HALF_EVEN);
    }

    /** Rounds to BIGMAXDIGITS and applies BIGFIXDECIMAL. */
    private static String text(BigDecimal v) {
        v = v.round(mc());
        if (decimals >= 0 && (forceEnable || v.scale() > decimals))
            v = v.setScale(decimals, RoundingMode.HALF_UP);
        return v.toPlainString();
    }

    /** Result with the given decimal places. */
    private static String text(BigDecimal v, int digits) {
        return text(v.setScale(digits, RoundingMode.HALF_UP));
    }

    private static BigDecimal divide(BigDecimal a, BigDecimal b, MathContext m) {
        if (b.signum() == 0)
            throw new NumberFormatException("division by zero");
        return a.divide(b, m);
    }

    // ---------------------------------------------------------------- basic arithmetic

    /** ISBIGNUMBER */
    public static boolean isValid(String s) {
        try {
            parse(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isZero(String s) {
        return parse(s).signum() == 0;
    }

    /** BIGADD$ */
    public static String add(String a, String b) {
        return text(parse(a).add(parse(b)));
    }

    /** BIGSUB$ */
    public static String subtract(String a, String b) {
        return text(parse(a).subtract(parse(b)));
    }

    /** BIGMULT$ */
    public static String multiply(String a, String b) {
        return text(parse(a).multiply(parse(b)));
    }

    /** BIGDIV$: quotient with the given decimal places. */
    public static String divide(String a, String b, int digits) {
        BigDecimal divisor = parse(b);
        if (divisor.signum() == 0)
            throw new NumberFormatException("division by zero");
        return text(parse(a).divide(divisor, digits, RoundingMode.HALF_UP));
    }

    /**
     * BIGDIVREM$: { quotient cut to the given decimal places, remainder }, so that
     * a = quotient * b + remainder.
     */
    public static String[] divideToArray(String a, String b, int digits) {
        BigDecimal dividend = parse(a);
        BigDecimal divisor = parse(b);
        if (divisor.signum() == 0)
            throw new NumberFormatException("division by zero");
        BigDecimal quotient = dividend.divide(divisor, digits, RoundingMode.DOWN);
        BigDecimal remainder = dividend.subtract(quotient.multiply(divisor));
        return new String[] { text(quotient), text(remainder) };
    }

    /** BIGCOMPARE: -1, 0 or 1. */
    public static int compare(String a, String b) {
        return parse(a).compareTo(parse(b));
    }

    /** BIGMAX$ */
    public static String max(String a, String b) {
        return text(parse(a).max(parse(b)));
    }

    /** BIGMIN$ */
    public static String min(String a, String b) {
        return text(parse(a).min(parse(b)));
    }

    /** BIGSIGN: -1, 0 or 1. */
    public static int sign(String s) {
        return parse(s).signum();
    }

    /** BIGPOINTLEFT$: moves the decimal point left by the given places. */
    public static String pointLeft(String s, int places) {
        return text(parse(s).movePointLeft(places));
    }

    /** BIGPOINTRIGHT$: moves the decimal point right by the given places. */
    public static String pointRight(String s, int places) {
        return text(parse(s).movePointRight(places));
    }

    /** BIGABS$ */
    public static String abs(String s) {
        return text(parse(s).abs());
    }

    /** BIGROUND$: rounds half up to the given decimal places. */
    public static String round(String s, int digits) {
        return text(parse(s).setScale(digits, RoundingMode.HALF_UP));
    }

    /** BIGPOW$: integer power 0 to 999999999. */
    public static String pow(String s, int exponent) {
        return text(parse(s).pow(exponent, mc()));
    }

    /** BIGSQRT$: square root with the given decimal places. */
    public static String sqrt(String s, int digits) {
        BigDecimal x = parse(s);
        return text(sqrt(x, work(digits, x)), digits);
    }

    /** BIGSCINOT$: scientific notation, for example "12345" gives "1.2345e+4". */
    public static String scientific(String s) {
        BigDecimal v = parse(s).round(mc());
        if (v.signum() == 0)
            return "0";
        v = v.stripTrailingZeros();
        String digits = v.unscaledValue().abs().toString();
        int exponent = v.precision() - v.scale() - 1;
        StringBuilder sb = new StringBuilder();
        if (v.signum() < 0)
            sb.append('-');
        sb.append(digits.charAt(0));
        if (digits.length() > 1)
            sb.append('.').append(digits, 1, digits.length());
        sb.append('e').append(exponent < 0 ? '-' : '+').append(Math.abs(exponent));
        return sb.toString();
    }

    /** BIGPI$: pi with the given decimal places. */
    public static String pi(int digits) {
        return text(pi(new MathContext(digits + 10)), digits);
    }

    // ---------------------------------------------------------------- functions with a digit count

    /** BIGE$: e with the given decimal places. */
    public static String e(int digits) {
        return text(exp(BigDecimal.ONE, new MathContext(digits + 10)), digits);
    }

    /** BIGEXP$ */
    public static String exp(String s, int digits) {
        BigDecimal x = parse(s);
        MathContext m = new MathContext(digits + Math.max(1, (int) Math.abs(x.doubleValue()) / 2) + 10);
        return text(exp(x, m), digits);
    }

    /** BIGLN$ and BIGLOG$: natural logarithm. */
    public static String ln(String s, int digits) {
        BigDecimal x = parse(s);
        return text(ln(x, new MathContext(digits + 10)), digits);
    }

    /** BIGLOGB$(x, base): logarithm of x to the given base. */
    public static String logBase(String a, String b, int digits) {
        MathContext m = new MathContext(digits + 10);
        BigDecimal lnBase = ln(parse(b), m);
        return text(divide(ln(parse(a), m), lnBase, m), digits);
    }

    /** BIGPOWXY$(x, y): x to the power y. */
    public static String powXY(String a, String b, int digits) {
        BigDecimal x = parse(a);
        BigDecimal y = parse(b);
        MathContext m = work(digits, x);
        BigDecimal result;
        if (y.signum() == 0) {
            result = BigDecimal.ONE;
        } else if (isInteger(y) && y.abs().compareTo(BigDecimal.valueOf(999999999)) <= 0) {
            MathContext big = new MathContext(m.getPrecision() + y.abs().precision() + 10);
            result = x.pow(y.abs().intValue(), big);
            if (y.signum() < 0)
                result = divide(BigDecimal.ONE, result, big);
        } else {
            if (x.signum() <= 0)
                throw new NumberFormatException("domain");
            MathContext big = new MathContext(m.getPrecision() + 10);
            BigDecimal exponent = y.multiply(ln(x, big), big);
            result = exp(exponent, new MathContext(m.getPrecision() + Math.max(1, (int) Math.abs(exponent.doubleValue()) / 2) + 10));
        }
        return text(result, digits);
    }

    /** BIGROOT$(x, n): n-th root of x. */
    public static String root(String a, String b, int digits) {
        BigDecimal x = parse(a);
        BigDecimal n = parse(b);
        if (n.signum() == 0)
            throw new NumberFormatException("domain");
        if (x.signum() == 0)
            return text(BigDecimal.ZERO, digits);
        boolean negative = x.signum() < 0;
        if (negative && !(isInteger(n) && n.toBigInteger().testBit(0)))
            throw new NumberFormatException("domain");
        MathContext m = new MathContext(digits + Math.max(1, x.precision() - x.scale()) + 10);
        BigDecimal root = exp(divide(ln(x.abs(), m), n, m), m);
        return text(negative ? root.negate() : root, digits);
    }

    /** BIGSIN$ (radians) */
    public static String sin(String s, int digits) {
        BigDecimal x = parse(s);
        return text(sin(x, work(digits, x)), digits);
    }

    /** BIGCOS$ (radians) */
    public static String cos(String s, int digits) {
        BigDecimal x = parse(s);
        return text(cos(x, work(digits, x)), digits);
    }

    /** BIGTAN$ (radians) */
    public static String tan(String s, int digits) {
        BigDecimal x = parse(s);
        MathContext m = work(digits + 10, x);
        return text(divide(sin(x, m), cos(x, m), m), digits);
    }

    /** BIGCOT$ (radians) */
    public static String cot(String s, int digits) {
        BigDecimal x = parse(s);
        MathContext m = work(digits + 10, x);
        return text(divide(cos(x, m), sin(x, m), m), digits);
    }

    /** BIGASIN$ (radians) */
    public static String asin(String s, int digits) {
        return text(asin(parse(s), new MathContext(digits + 10)), digits);
    }

    /** BIGACOS$ (radians) */
    public static String acos(String s, int digits) {
        MathContext m = new MathContext(digits + 10);
        BigDecimal halfPi = pi(m).divide(BigDecimal.valueOf(2), m);
        return text(halfPi.subtract(asin(parse(s), m), m), digits);
    }

    /** BIGATAN$ (radians) */
    public static String atan(String s, int digits) {
        return text(atan(parse(s), new MathContext(digits + 10)), digits);
    }

    /** BIGHYPOT$(a, b): square root of a*a + b*b. */
    public static String hypot(String a, String b, int digits) {
        BigDecimal x = parse(a);
        BigDecimal y = parse(b);
        BigDecimal sum = x.multiply(x).add(y.multiply(y));
        return text(sqrt(sum, work(digits, sum)), digits);
    }

    /** BIGMODPI$: the angle reduced to 0 up to pi. */
    public static String modPi(String s, int digits) {
        BigDecimal x = parse(s);
        MathContext m = work(digits, x);
        return text(floorMod(x, pi(m), m), digits);
    }

    /** BIGMOD2PI$: the angle reduced to 0 up to 2 pi. */
    public static String mod2Pi(String s, int digits) {
        BigDecimal x = parse(s);
        MathContext m = work(digits, x);
        return text(floorMod(x, pi(m).multiply(BigDecimal.valueOf(2)), m), digits);
    }

    /** BIGDEG$: radians to degrees. */
    public static String deg(String s, int digits) {
        BigDecimal x = parse(s);
        MathContext m = work(digits, x);
        return text(divide(x.multiply(BigDecimal.valueOf(180)), pi(m), m), digits);
    }

    /** BIGRAD$: degrees to radians. */
    public static String rad(String s, int digits) {
        BigDecimal x = parse(s);
        MathContext m = work(digits, x);
        return text(x.multiply(pi(m)).divide(BigDecimal.valueOf(180), m), digits);
    }

    // ---------------------------------------------------------------- functions without a digit count

    /** BIGFACT$ */
    public static String factorial(int n) {
        if (n < 0)
            throw new NumberFormatException("domain");
        BigInteger result = BigInteger.ONE;
        for (int i = 2; i <= n; i++)
            result = result.multiply(BigInteger.valueOf(i));
        return text(new BigDecimal(result));
    }

    /** BIGINT$: integer part, cut toward zero. */
    public static String truncate(String s) {
        return text(parse(s).setScale(0, RoundingMode.DOWN));
    }

    /** BIGFLOOR$ */
    public static String floor(String s) {
        return text(parse(s).setScale(0, RoundingMode.FLOOR));
    }

    /** BIGCEIL$ */
    public static String ceil(String s) {
        return text(parse(s).setScale(0, RoundingMode.CEILING));
    }

    /** BIGREM$: remainder with the sign of the dividend. */
    public static String rem(String a, String b) {
        BigDecimal divisor = parse(b);
        if (divisor.signum() == 0)
            throw new NumberFormatException("division by zero");
        return text(parse(a).remainder(divisor));
    }

    /** BIGMOD$: modulo with the sign of the divisor. */
    public static String mod(String a, String b) {
        BigDecimal divisor = parse(b);
        if (divisor.signum() == 0)
            throw new NumberFormatException("division by zero");
        BigDecimal r = parse(a).remainder(divisor);
        if (r.signum() != 0 && r.signum() != divisor.signum())
            r = r.add(divisor);
        return text(r);
    }

    // ---------------------------------------------------------------- series

    private static boolean isInteger(BigDecimal v) {
        return v.signum() == 0 || v.stripTrailingZeros().scale() <= 0;
    }

    private static BigDecimal epsilon(MathContext m) {
        return BigDecimal.ONE.movePointLeft(m.getPrecision() + 2);
    }

    private static BigDecimal floorMod(BigDecimal x, BigDecimal y, MathContext m) {
        BigDecimal q = x.divide(y, m).setScale(0, RoundingMode.FLOOR);
        return x.subtract(q.multiply(y));
    }

    static BigDecimal sqrt(BigDecimal x, MathContext m) {
        if (x.signum() < 0)
            throw new NumberFormatException("domain");
        if (x.signum() == 0)
            return BigDecimal.ZERO;
        // The start value comes from double arithmetic on x scaled by an even power of ten.
        int shift = (x.precision() - x.scale()) / 2;
        BigDecimal scaled = x.movePointLeft(2 * shift);
        BigDecimal g = new BigDecimal(Math.sqrt(scaled.doubleValue())).movePointRight(shift);
        MathContext big = new MathContext(m.getPrecision() + 5);
        BigDecimal two = BigDecimal.valueOf(2);
        for (int i = 0; i < 1000; i++) {
            BigDecimal next = g.add(x.divide(g, big)).divide(two, big);
            boolean done = next.subtract(g).abs().compareTo(next.ulp()) <= 0;
            g = next;
            if (done)
                break;
        }
        return g.round(m);
    }

    static BigDecimal exp(BigDecimal x, MathContext m) {
        if (x.signum() == 0)
            return BigDecimal.ONE;
        // exp(x) = exp(x / 2^k)^(2^k) with |x / 2^k| below 1.
        int k = 0;
        BigDecimal r = x;
        BigDecimal two = BigDecimal.valueOf(2);
        MathContext big = new MathContext(m.getPrecision() + 20);
        while (r.abs().compareTo(BigDecimal.ONE) > 0) {
            r = r.divide(two, big);
            k++;
        }
        BigDecimal eps = epsilon(big);
        BigDecimal sum = BigDecimal.ONE;
        BigDecimal term = BigDecimal.ONE;
        for (int n = 1; n < 100000; n++) {
            term = term.multiply(r, big).divide(BigDecimal.valueOf(n), big);
            sum = sum.add(term, big);
            if (term.abs().compareTo(eps) < 0)
                break;
        }
        for (int i = 0; i < k; i++)
            sum = sum.multiply(sum, big);
        return sum.round(m);
    }

    static BigDecimal ln(BigDecimal x, MathContext m) {
        if (x.signum() <= 0)
            throw new NumberFormatException("domain");
        // ln(x) = ln(mantissa) + exponent * ln(10) with the mantissa between 1 and 10.
        int exponent = x.precision() - x.scale() - 1;
        BigDecimal mantissa = x.movePointLeft(exponent);
        MathContext big = new MathContext(m.getPrecision() + 10);
        BigDecimal result = lnSmall(mantissa, big);
        if (exponent != 0)
            result = result.add(lnSmall(BigDecimal.TEN, big).multiply(BigDecimal.valueOf(exponent)), big);
        return result.round(m);
    }

    /** Newton iteration on exp for a value between 1 and 10. */
    private static BigDecimal lnSmall(BigDecimal x, MathContext m) {
        BigDecimal y = new BigDecimal(Math.log(x.doubleValue()));
        BigDecimal two = BigDecimal.valueOf(2);
        for (int i = 0; i < 1000; i++) {
            BigDecimal e = exp(y, m);
            // Halley step: y + 2 (x - e^y) / (x + e^y)
            BigDecimal next = y.add(two.multiply(x.subtract(e)).divide(x.add(e), m), m);
            boolean done = next.subtract(y).abs().compareTo(BigDecimal.ONE.movePointLeft(m.getPrecision() - 3)) < 0;
            y = next;
            if (done)
                break;
        }
        return y;
    }

    static BigDecimal pi(MathContext m) {
        // Machin: pi = 16 atan(1/5) - 4 atan(1/239)
        MathContext big = new MathContext(m.getPrecision() + 10);
        BigDecimal a = atanSeries(BigDecimal.ONE.divide(BigDecimal.valueOf(5), big), big);
        BigDecimal b = atanSeries(BigDecimal.ONE.divide(BigDecimal.valueOf(239), big), big);
        return a.multiply(BigDecimal.valueOf(16)).subtract(b.multiply(BigDecimal.valueOf(4))).round(m);
    }

    /** Taylor series of atan for |x| well below 1. */
    private static BigDecimal atanSeries(BigDecimal x, MathContext m) {
        BigDecimal eps = epsilon(m);
        BigDecimal x2 = x.multiply(x, m);
        BigDecimal power = x;
        BigDecimal sum = x;
        for (int n = 1; n < 1000000; n++) {
            power = power.multiply(x2, m).negate();
            BigDecimal term = power.divide(BigDecimal.valueOf(2 * n + 1), m);
            sum = sum.add(term, m);
            if (term.abs().compareTo(eps) < 0)
                break;
        }
        return sum;
    }

    static BigDecimal atan(BigDecimal x, MathContext m) {
        MathContext big = new MathContext(m.getPrecision() + 10);
        if (x.abs().compareTo(BigDecimal.ONE) > 0) {
            // atan(x) = sign(x) pi/2 - atan(1/x)
            BigDecimal halfPi = pi(big).divide(BigDecimal.valueOf(2), big);
            BigDecimal r = atan(BigDecimal.ONE.divide(x, big), big);
            return (x.signum() > 0 ? halfPi.subtract(r) : halfPi.negate().subtract(r)).round(m);
        }
        // atan(x) = 2 atan(x / (1 + sqrt(1 + x*x))), applied until the series converges fast.
        BigDecimal r = x;
        int doublings = 0;
        BigDecimal limit = new BigDecimal("0.1");
        while (r.abs().compareTo(limit) > 0) {
            r = r.divide(BigDecimal.ONE.add(sqrt(BigDecimal.ONE.add(r.multiply(r)), big)), big);
            doublings++;
        }
        return atanSeries(r, big).multiply(BigDecimal.valueOf(2).pow(doublings)).round(m);
    }

    static BigDecimal asin(BigDecimal x, MathContext m) {
        int c = x.abs().compareTo(BigDecimal.ONE);
        if (c > 0)
            throw new NumberFormatException("domain");
        MathContext big = new MathContext(m.getPrecision() + 10);
        if (c == 0) {
            BigDecimal halfPi = pi(big).divide(BigDecimal.valueOf(2), big);
            return (x.signum() > 0 ? halfPi : halfPi.negate()).round(m);
        }
        // asin(x) = atan(x / sqrt(1 - x*x))
        BigDecimal root = sqrt(BigDecimal.ONE.subtract(x.multiply(x)), big);
        return atan(x.divide(root, big), m);
    }

    static BigDecimal sin(BigDecimal x, MathContext m) {
        MathContext big = new MathContext(m.getPrecision() + 10);
        BigDecimal r = reduceAngle(x, big);
        BigDecimal eps = epsilon(big);
        BigDecimal r2 = r.multiply(r, big);
        BigDecimal term = r;
        BigDecimal sum = r;
        for (int n = 1; n < 100000; n++) {
            term = term.multiply(r2, big).divide(BigDecimal.valueOf((2L * n) * (2L * n + 1)), big).negate();
            sum = sum.add(term, big);
            if (term.abs().compareTo(eps) < 0)
                break;
        }
        return sum.round(m);
    }

    static BigDecimal cos(BigDecimal x, MathContext m) {
        MathContext big = new MathContext(m.getPrecision() + 10);
        BigDecimal r = reduceAngle(x, big);
        BigDecimal eps = epsilon(big);
        BigDecimal r2 = r.multiply(r, big);
        BigDecimal term = BigDecimal.ONE;
        BigDecimal sum = BigDecimal.ONE;
        for (int n = 1; n < 100000; n++) {
            term = term.multiply(r2, big).divide(BigDecimal.valueOf((2L * n - 1) * (2L * n)), big).negate();
            sum = sum.add(term, big);
            if (term.abs().compareTo(eps) < 0)
                break;
        }
        return sum.round(m);
    }

    /** Reduces an angle to -pi up to pi. */
    private static BigDecimal reduceAngle(BigDecimal x, MathContext m) {
        BigDecimal pi = pi(m);
        BigDecimal twoPi = pi.multiply(BigDecimal.valueOf(2));
        BigDecimal r = floorMod(x, twoPi, m);
        if (r.compareTo(pi) > 0)
            r = r.subtract(twoPi);
        return r;
    }
}
