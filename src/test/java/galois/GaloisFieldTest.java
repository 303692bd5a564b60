/*
 * Tests FIELD_285's arithmetic: multiplying with a zero factor, XOR addition, and inverse and log
 * round trips for each nonzero element 1 to 255, then one FIELD_19 inverse and the string form.
 */
package galois;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GaloisFieldTest {
    @Test
    public void multipliesInvertsAndTakesLogsInTheField() {
        GaloisField field = GaloisField.FIELD_285;
        // x^8 reduces by x^8 + x^4 + x^3 + x^2 + 1.
        assertEquals(29, field.exp(8));
        // 2·128 is x·x^7 = x^8, so the product equals exp(8).
        assertEquals(29, field.multiply(2, 128));
        assertEquals(0, field.multiply(0, 77));
        // 011 XOR 101 = 110.
        assertEquals(6, GaloisField.add(3, 5));
        for (int a = 1; a < 256; a++) {
            assertEquals(1, field.multiply(a, field.inverse(a)));
            assertEquals(a, field.exp(field.log(a)));
        }
        assertEquals(9, GaloisField.FIELD_19.inverse(2));
        assertEquals("GF(0x11d,256)", field.toString());
    }
}
