package galois;

/** A polynomial over a GaloisField, coefficients from the highest degree down; nothing reads them, so none are kept. */
final class GaloisPolynomial {
    GaloisPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
    }
}
