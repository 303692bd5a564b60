/*
 * Packs the allowed characters three at a time. After each full triplet it asks the mode chooser
 * whether X12 still wins, and switches to ASCII (mode 0) when it does not. finish then rewinds
 * position over any values not yet packed.
 */
package codec;

/** ANSI X12 mode: CR, '*', '>', space, digits and upper-case letters, three to two codewords. */
final class X12Encoder extends C40Encoder {

    @Override
    int getMode() {
        return 3;
    }

    @Override
    public void process(EncoderState state) {
        StringBuilder values = new StringBuilder();
        while (state.hasMore()) {
            encodeChar(state.getCurrentChar(), values);
            state.position++;
            if (values.length() % 3 == 0) {
                writeTriplet(state, values);
                if (CodeEncoder.chooseMode(state.getMessage(), state.position, getMode()) != getMode()) {
                    state.switchTo(0);
                    break;
                }
            }
        }
        finish(state, values);
    }

    @Override
    int encodeChar(char c, StringBuilder sb) {
        // CR, '*', '>' and space take 0 to 3 by their place in this string. Digits and upper-case
        // letters take C40's own values.
        int index = "\r*> ".indexOf(c);
        if (index >= 0) {
            sb.append((char) index);
        } else if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z') {
            super.encodeChar(c, sb);
        } else {
            CodeEncoder.throwUnsupported(c);
        }
        return 1;
    }

    /** Unpacked characters go back to ASCII; the unlatch is left out only when ASCII fills the symbol exactly. */
    @Override
    void finish(EncoderState state, StringBuilder values) {
        state.finish();
        int free = state.getMinimumSize().getDataCapacity() - state.getLength();
        state.position -= values.length();
        int remaining = state.getRemaining();
        // The unlatch 254 is skipped only when the characters left equal the free codewords and
        // both are at most one. For example, one left with one free skips it, but one left with
        // two free writes it.
        if (remaining > 1 || free > 1 || remaining != free) {
            state.writeChar((char) 254);
        }
        // Falls back to ASCII only when process set no switch.
        if (state.getNextEncoder() < 0) {
            state.switchTo(0);
        }
    }
}
