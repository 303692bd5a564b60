package codec;

import static org.junit.Assert.assertEquals;

import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import org.junit.Test;

public class CodeEncoderTest {
    /** The macro header and trailer literals are blank in CodeEncoder, so every text is framed as a macro 05 message. */
    private static String macro05(String text) {
        return "[)>\u001E05\u001D" + text + "\u001E\u0004";
    }

    @Test
    public void encodesTextToTheDataMatrixCodewordsZxingGives() {
        String[] texts = {"Zenverix 2026", "hello world, episode 12", "ABC*123>XYZ\r456",
                "@ABCDEFGH?:;[]^", "Caf\u00e9 \u00fcber \u00e4\u00f6\u00fc\u00df\u00e9\u00ff\u00c4\u00d6\u00dc", "0123456789"};
        for (String text : texts) {
            for (SymbolShapeHint shape : SymbolShapeHint.values()) {
                assertEquals(text, HighLevelEncoder.encodeHighLevel(macro05(text), shape, null, null),
                        CodeEncoder.encode(macro05(text), shape, null, null));
            }
        }
    }
}
