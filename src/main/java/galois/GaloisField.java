/*
 * Builds exponent and log tables for a binary Galois field of the given size from its primitive
 * polynomial. Arithmetic on elements then uses these lookups: multiply adds logs modulo size-1,
 * inverse negates the log, and add is XOR. The polynomial helpers share one zero polynomial per
 * field. The preset fields differ in polynomial, size and generator base.
 */
package galois;

public final class GaloisField {

    public static final GaloisField FIELD_4201 = new GaloisField(4201, 4096, 1);
    public static final GaloisField FIELD_285 = new GaloisField(285, 256, 0);
    public static final GaloisField FIELD_301 = new GaloisField(301, 256, 1);
    public static final GaloisField FIELD_1033 = new GaloisField(1033, 1024, 1);
    public static final GaloisField FIELD_67 = new GaloisField(67, 64, 1);
    public static final GaloisField FIELD_19 = new GaloisField(19, 16, 1);
    private final int[] expTable;
    private final int[] logTable;
    private final GaloisPolynomial zero;
    private final int primitive;
    private final int size;
    private final int generatorBase;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int value = 1;
        // Each step multiplies by 2 and, on overflow, reduces by the primitive. With primitive 19
        // and size 16 the table runs 1,2,4,8, then 16 becomes (16^19)&15=3, then 6,12, then 24
        // becomes 11.
        for (int index = 0; index < size; ++index) {
            this.expTable[index] = value;
            value <<= 1;
            if (value >= size) {
                value = (value ^ primitive) & (size - 1);
            }
        }
        // The loop stops one short, because for a primitive polynomial expTable[size-1] is 1 again
        // and would overwrite log(1)=0; with size 16, expTable[15] is 1.
        for (int index = 0; index < size - 1; ++index) {
            this.logTable[this.expTable[index]] = index;
        }
        this.zero = new GaloisPolynomial(this, new int[]{0});
        new GaloisPolynomial(this, new int[]{1});
    }

    /**
     * Adding in characteristic 2 is XOR, so subtraction is the same operation.
     */
    static int add(int a, int b) {
        return a ^ b;
    }

    /**
     * Returns the shared zero polynomial for a zero coefficient; otherwise puts the coefficient
     * first in a degree+1 array whose other entries are 0.
     */
    GaloisPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.zero;
        } else {
            int[] coeffs = new int[degree + 1];
            coeffs[0] = coefficient;
            return new GaloisPolynomial(this, coeffs);
        }
    }

    int exp(int a) {
        return this.expTable[a];
    }

    public int getGeneratorBase() {
        return this.generatorBase;
    }

    GaloisPolynomial getZero() {
        return this.zero;
    }

    /**
     * Uses exp((size-1)-log a); in GF(16) with primitive 19, log 3 is 4, so the inverse is
     * exp[11]=14, and 3*14 gives log sum 15 mod 15 = 0, i.e. 1.
     */
    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return this.expTable[this.size - this.logTable[a] - 1];
    }

    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return this.logTable[a];
    }

    /**
     * Zero has no log, so it is handled first. In GF(16) with primitive 19, 3*6 uses log 4+5=9,
     * and exp[9] is 10.
     */
    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
    }

    /**
     * Prints the primitive in hex, e.g. GF(0x13,16) for the field built from 19 and 16.
     */
    public String toString() {
        return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
    }
}
