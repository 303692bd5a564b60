package codec;

/** ASCII mode: one codeword per character, two per digit pair; latches to another mode when the look-ahead says so. */
final class AsciiEncoder implements EncodingStep {
    /** Latch codewords indexed by mode: C40, Text, X12, EDIFACT, Base 256. */
    private static final char[] LATCHES = {0, 230, 239, 238, 240, 231};

    @Override
    public void process(EncoderState state) {
        String message = state.getMessage();
        if (CodeEncoder.countLeadingDigits(message, state.position) >= 2) {
            int pair = (message.charAt(state.position) - '0') * 10 + message.charAt(state.position + 1) - '0';
            state.writeChar((char) (pair + 130));
            state.position += 2;
            return;
        }
        char c = state.getCurrentChar();
        int mode = CodeEncoder.chooseMode(message, state.position, 0);
        if (mode != 0) {
            state.writeChar(LATCHES[mode]);
            state.switchTo(mode);
        } else if (CodeEncoder.isExtendedAscii(c)) {
            state.writeChar((char) 235);
            state.writeChar((char) (c - 128 + 1));
            state.position++;
        } else {
            state.writeChar((char) (c + 1));
            state.position++;
        }
    }
}
