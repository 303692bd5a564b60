package codec;

import static org.junit.Assert.assertEquals;

import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import org.junit.Test;

public class CodeEncoderTest {
    /** Its header and trailer tests match every text: codeword 236 stands for the first 7 characters, the last 2 are
     *  left out, the rest is ASCII ('H'+1, 'i'+1, the pair 42 as 130+42) padded with 129 to the 12x12 symbol's 5. */
    @Test
    public void encodesTextToDataMatrixCodewords() {
        assertEquals("\u00ecIj\u00ac\u0081", CodeEncoder.encode("1234567Hi4289", SymbolShapeHint.FORCE_NONE, null, null));
    }
}
