/*
 * Reuses C40 packing with the letter cases swapped: a lower-case letter costs one value, while
 * upper-case letters, '`' and '{' to 127 cost two.
 */
package codec;

/** Text mode: C40 with the cases swapped, lower-case letters in the basic set. */
final class TextEncoder extends C40Encoder {

    @Override
    int getMode() {
        return 2;
    }

    @Override
    int encodeChar(char c, StringBuilder sb) {
        if (c >= 'a' && c <= 'z') {
            // For example, 'a' gives 14 and 'z' gives 39.
            sb.append((char) (c - 97 + 14));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append('\2').append((char) (c - 65 + 1));
            return 2;
        }
        if (c == '`') {
            sb.append("\2\0");
            return 2;
        }
        if (c >= '{' && c <= 127) {
            // For example, '{' gives 2 then 27, and 127 gives 2 then 31.
            sb.append('\2').append((char) (c - 123 + 27));
            return 2;
        }
        return super.encodeChar(c, sb);
    }
}
