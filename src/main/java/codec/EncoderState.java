/*
 * Keeps the shared state of one Data Matrix encoding run: the message, a read position the modes
 * advance, the codeword buffer they append to, and a pending mode switch, where -1 means none. A
 * mode reads getCurrentChar while hasMore holds, moves position, writes codewords and may call
 * switchTo. fit and finish choose the smallest SymbolInfo for the codewords under the shape and
 * size limits, so setShape and setSizeConstraints belong before the first fit.
 */
package codec;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

/** The message, the read position, the codewords written so far and the smallest symbol that holds them. */
final class EncoderState {
    private final String message;
    private final StringBuilder codewords;
    private SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    private Dimension minSize;
    private Dimension maxSize;
    private SymbolInfo symbolSize;
    private int nextEncoder = -1;
    private int skipAtEnd;
    int position;

    EncoderState(String message) {
        // Each char must fit in one byte. For example 'é' (0xE9) passes, but '€' (0x20AC) throws
        // before any field is set.
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) > 0xff) {
                throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
            }
        }
        this.message = message;
        this.codewords = new StringBuilder(message.length());
    }

    void setShape(SymbolShapeHint shape) {
        this.shape = shape;
    }

    void setSizeConstraints(Dimension minSize, Dimension maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    String getMessage() {
        return message;
    }

    /** Characters at the end that no mode encodes (a macro trailer). */
    void setSkipAtEnd(int skipAtEnd) {
        this.skipAtEnd = skipAtEnd;
    }

    char getCurrentChar() {
        return message.charAt(position);
    }

    void writeChar(char codeword) {
        codewords.append(codeword);
    }

    void writeChars(String values) {
        codewords.append(values);
    }

    StringBuilder getBuilder() {
        return codewords;
    }

    int getLength() {
        return codewords.length();
    }

    int getNextEncoder() {
        return nextEncoder;
    }

    void switchTo(int encoder) {
        nextEncoder = encoder;
    }

    void resetNextEncoder() {
        nextEncoder = -1;
    }

    boolean hasMore() {
        // Stops skipAtEnd characters short of the end: a 10-character message with skipAtEnd 2 has
        // characters left only while position < 8.
        return position < getRemainingEnd();
    }

    int getRemaining() {
        return getRemainingEnd() - position;
    }

    private int getRemainingEnd() {
        return message.length() - skipAtEnd;
    }

    SymbolInfo getMinimumSize() {
        return symbolSize;
    }

    void finish() {
        fit(getLength());
    }

    /** Picks the smallest symbol holding the given number of codewords; it only grows until {@link #resetSize}. */
    void fit(int length) {
        // A later, shorter length keeps the bigger symbol. The true flag asks lookup to throw, not
        // return null, when no symbol fits.
        if (symbolSize == null || length > symbolSize.getDataCapacity()) {
            symbolSize = SymbolInfo.lookup(length, shape, minSize, maxSize, true);
        }
    }

    void resetSize() {
        symbolSize = null;
    }
}
