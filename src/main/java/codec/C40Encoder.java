package codec;

/** C40 mode: three values from the upper-case set packed into two codewords; others through shift sets. */
class C40Encoder implements EncodingStep {

    int getMode() {
        return 1;
    }

    @Override
    public void process(EncoderState state) {
        StringBuilder values = new StringBuilder();
        while (state.hasMore()) {
            char c = state.getCurrentChar();
            state.position++;
            int lastSize = encodeChar(c, values);
            int pending = state.getLength() + values.length() / 3 * 2;
            state.fit(pending);
            int free = state.getMinimumSize().getDataCapacity() - pending;
            if (!state.hasMore()) {
                // At the end a lone trailing value is better sent in ASCII: give characters back until the rest packs.
                StringBuilder dropped = new StringBuilder();
                if (values.length() % 3 == 2 && free != 2) {
                    lastSize = giveBack(state, values, dropped, lastSize);
                }
                while (values.length() % 3 == 1 && (lastSize > 3 || free != 1)) {
                    lastSize = giveBack(state, values, dropped, lastSize);
                }
                break;
            }
            if (values.length() % 3 == 0 && CodeEncoder.chooseMode(state.getMessage(), state.position, getMode()) != getMode()) {
                break;
            }
        }
        finish(state, values);
    }

    private int giveBack(EncoderState state, StringBuilder values, StringBuilder dropped, int lastSize) {
        values.setLength(values.length() - lastSize);
        state.position--;
        int size = encodeChar(state.getCurrentChar(), dropped);
        state.resetSize();
        return size;
    }

    static void writeTriplet(EncoderState state, StringBuilder values) {
        int v = 1600 * values.charAt(0) + 40 * values.charAt(1) + values.charAt(2) + 1;
        state.writeChar((char) (v / 256));
        state.writeChar((char) (v % 256));
        values.delete(0, 3);
    }

    /** Writes the packed values and the unlatch, returning to ASCII. */
    void finish(EncoderState state, StringBuilder values) {
        int rest = values.length() % 3;
        int pending = state.getLength() + values.length() / 3 * 2;
        state.fit(pending);
        int free = state.getMinimumSize().getDataCapacity() - pending;
        if (rest == 2) {
            values.append('\0');
            while (values.length() >= 3) {
                writeTriplet(state, values);
            }
            if (state.hasMore()) {
                state.writeChar((char) 254);
            }
        } else if (rest == 1 && free == 1) {
            while (values.length() >= 3) {
                writeTriplet(state, values);
            }
            if (state.hasMore()) {
                state.writeChar((char) 254);
            }
            // The last character goes out in ASCII in the one codeword left, without an unlatch.
            state.position--;
        } else if (rest == 0) {
            while (values.length() >= 3) {
                writeTriplet(state, values);
            }
            if (free > 0 || state.hasMore()) {
                state.writeChar((char) 254);
            }
        } else {
            throw new IllegalStateException("Unexpected case. Please report!");
        }
        state.switchTo(0);
    }

    /** Appends the values for one character and returns how many it took. */
    int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append('\3');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
            return 1;
        }
        return encodeShifted(c, sb);
    }

    /** Shift 1 for controls, shift 2 for punctuation, shift 3 for the rest of ASCII, upper shift above 127. */
    final int encodeShifted(char c, StringBuilder sb) {
        if (c < ' ') {
            sb.append('\0').append(c);
        } else if (c <= '/') {
            sb.append('\1').append((char) (c - 33));
        } else if (c >= ':' && c <= '@') {
            sb.append('\1').append((char) (c - 58 + 15));
        } else if (c >= '[' && c <= '_') {
            sb.append('\1').append((char) (c - 91 + 22));
        } else if (c >= '`' && c <= 127) {
            sb.append('\2').append((char) (c - 96));
        } else {
            sb.append("\1\u001e");
            return 2 + encodeChar((char) (c - 128), sb);
        }
        return 2;
    }
}
