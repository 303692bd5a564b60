package codec;

/** Base 256 mode: a length field, then the bytes as they are, all scrambled by position. */
final class Base256Encoder implements EncodingStep {

    @Override
    public void process(EncoderState state) {
        StringBuilder bytes = new StringBuilder().append('\0');
        while (state.hasMore()) {
            bytes.append(state.getCurrentChar());
            state.position++;
            if (CodeEncoder.chooseMode(state.getMessage(), state.position, 5) != 5) {
                state.switchTo(0);
                break;
            }
        }
        int count = bytes.length() - 1;
        int size = state.getLength() + count + 1;
        state.fit(size);
        // The length field may stay 0 ("to the end of the symbol") only when the data ends the symbol exactly.
        if (state.hasMore() || state.getMinimumSize().getDataCapacity() > size) {
            if (count <= 249) {
                bytes.setCharAt(0, (char) count);
            } else if (count <= 1555) {
                bytes.setCharAt(0, (char) (count / 250 + 249));
                bytes.insert(1, (char) (count % 250));
            } else {
                throw new IllegalStateException("Message length not in valid ranges: " + count);
            }
        }
        for (int i = 0; i < bytes.length(); i++) {
            int scrambled = bytes.charAt(i) + 149 * (state.getLength() + 1) % 255 + 1;
            state.writeChar((char) (scrambled <= 255 ? scrambled : scrambled - 256));
        }
    }
}
