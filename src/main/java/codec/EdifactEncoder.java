/*
 * Encodes a run of the message in EDIFACT mode. Each character becomes a 6-bit value, every four
 * values are packed into three codewords, and after each full group the look-ahead decides whether
 * to stay in this mode. finish then handles the leftover values and the unlatch: it packs them,
 * drops the unlatch, or rewinds so the ASCII step re-encodes those characters, and in every case
 * it switches back to ASCII.
 */
package codec;

/** EDIFACT mode: 6-bit values for ASCII 32 to 94, four values in three codewords, ended by the unlatch value 31. */
final class EdifactEncoder implements EncodingStep {

    @Override
    public void process(EncoderState state) {
        StringBuilder values = new StringBuilder();
        while (state.hasMore()) {
            char c = state.getCurrentChar();
            // Codes 32 to 63 keep their value and 64 to 94 have 64 taken off, so 'A' (65) becomes
            // 1.
            if (c >= ' ' && c <= '?') {
                values.append(c);
            } else if (c >= '@' && c <= '^') {
                values.append((char) (c - 64));
            } else {
                CodeEncoder.throwUnsupported(c);
            }
            state.position++;
            if (values.length() >= 4) {
                state.writeChars(pack(values));
                values.delete(0, 4);
                if (CodeEncoder.chooseMode(state.getMessage(), state.position, 4) != 4) {
                    break;
                }
            }
        }
        values.append((char) 31);
        finish(state, values);
    }

    private static void finish(EncoderState state, StringBuilder values) {
        try {
            int count = values.length();
            if (count == 1) {
                // Only the unlatch is left: it can be dropped when the rest fits as ASCII into at most two codewords.
                state.finish();
                int free = state.getMinimumSize().getDataCapacity() - state.getLength();
                int remaining = state.getRemaining();
                if (remaining > free) {
                    state.fit(state.getLength() + 1);
                    free = state.getMinimumSize().getDataCapacity() - state.getLength();
                }
                if (remaining <= free && free <= 2) {
                    return;
                }
            }
            int rest = count - 1;
            String packed = pack(values);
            // When the message has ended with at most two values pending, those characters may go
            // out in ASCII instead, unless three or more codewords are still free after fitting
            // them.
            boolean restInAscii = !state.hasMore() && rest <= 2;
            if (rest <= 2) {
                state.fit(state.getLength() + rest);
                if (state.getMinimumSize().getDataCapacity() - state.getLength() >= 3) {
                    restInAscii = false;
                    state.fit(state.getLength() + packed.length());
                }
            }
            if (restInAscii) {
                state.resetSize();
                // Steps back over the pending characters so the ASCII step encodes them again.
                state.position -= rest;
            } else {
                state.writeChars(packed);
            }
        } finally {
            state.switchTo(0);
        }
    }

    /** Packs up to four 6-bit values into up to three codewords (one fewer than the values given). */
    private static String pack(CharSequence values) {
        // Missing values count as 0. For example, values 1, 2, 3 and 4 give bits 270532, which are
        // read out as codewords 4, 32 and 196.
        int length = Math.min(4, values.length());
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            bits = bits << 6 | (i < length ? values.charAt(i) : 0);
        }
        StringBuilder out = new StringBuilder(3);
        for (int i = 0; i < Math.min(3, length); i++) {
            out.append((char) (bits >> 16 - 8 * i & 0xff));
        }
        return out.toString();
    }
}
