/*
 * Turns a string into Data Matrix codewords by passing a shared EncoderState through a chain of
 * encoding steps: ASCII, C40, Text, X12, EDIFACT and Base256, at indices 0 to 5. encode starts
 * with ASCII. Each step reads input and may set a next-encoder index, which encode then switches
 * to. chooseMode is a look-ahead cost model that returns such an index. Once the input runs out,
 * encode finishes the state, may add a closing codeword, and pads the output to the minimum symbol
 * capacity.
 */
package codec;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import java.util.Arrays;

public final class CodeEncoder
{
    
    /**
     * Counts consecutive digits starting at index n and stops at the first non-digit or at the
     * end. Returns 0 when n is at or past the length. For example, "ab123x" with n = 2 gives 3.
     */
    public static int countLeadingDigits(final CharSequence charSequence, final int n) {
        int i = 0;
        final int length = charSequence.length();
        int scanPos = n;
        if (scanPos >= length) {
            return 0;
        }
        char ch = charSequence.charAt(scanPos);
        while (isDigit(ch)) {
            ++i;
            ++scanPos;
            if (scanPos >= length) {
                break;
            }
            ch = charSequence.charAt(scanPos);
        }
        return i;
    }
    
    public static String encode(final String s, final SymbolShapeHint shapeHint, final Dimension minSize, final Dimension maxSize) {
        // The array order fixes the mode numbers, so an index from getNextEncoder or chooseMode
        // picks the step at that position.
        final EncodingStep[] encoders = { new AsciiEncoder(), new C40Encoder(), new TextEncoder(), new X12Encoder(), new EdifactEncoder(), new Base256Encoder() };
        EncodingStep encodingStep = encoders[0];
        final EncoderState encoderState = new EncoderState(s);
        encoderState.setShape(shapeHint);
        encoderState.setSizeConstraints(minSize, maxSize);
        if (s.startsWith("") && s.endsWith("")) {
            encoderState.writeChar('\u00ec');
            encoderState.setSkipAtEnd(2);
            encoderState.position += 7;
        }
        else if (s.startsWith("") && s.endsWith("")) {
            encoderState.writeChar('\u00ed');
            encoderState.setSkipAtEnd(2);
            encoderState.position += 7;
        }
        // One call to process may read several characters. The step changes only when a
        // non-negative index was set, and resetting it stops the loop from switching again on the
        // next pass.
        while (encoderState.hasMore()) {
            encodingStep.process(encoderState);
            if (encoderState.getNextEncoder() >= 0) {
                encodingStep = encoders[encoderState.getNextEncoder()];
                encoderState.resetNextEncoder();
            }
        }
        // The length is read before finish() is called, and the capacity check below compares
        // against this value.
        final int length = encoderState.getLength();
        encoderState.finish();
        final int minimumSize = encoderState.getMinimumSize().getDataCapacity();
        // Codeword 254 is written only when the data falls short of capacity and the last step was
        // C40, Text or X12 (indices 1 to 3).
        if (length < minimumSize && encodingStep != encoders[0] && encodingStep != encoders[5] && encodingStep != encoders[4]) {
            encoderState.writeChar('\u00fe');
        }
        final StringBuilder builder = encoderState.getBuilder();
        // The first pad is the plain value 129, and each later pad goes through padCharacter with
        // its 1-based position.
        if (builder.length() < minimumSize) {
            builder.append('\u0081');
        }
        while (builder.length() < minimumSize) {
            builder.append(padCharacter('\u0081', builder.length() + 1));
        }
        return encoderState.getBuilder().toString();
    }
    
    // Rounds each cost up, marks every mode sharing the lowest cost and returns that cost.
    private static int selectMinimumCost(final float[] costs, final int[] roundedCosts, int min, final byte[] atMinimum) {
        // A cost lower than the current minimum clears the earlier marks, so only the modes tied
        // at the new minimum stay marked. For example, costs {2.5, 3, 3, 4, 5, 2.1} round to {3,
        // 3, 3, 4, 5, 3}, which marks modes 0, 1, 2 and 5 and returns 3.
        Arrays.fill(atMinimum, (byte)0);
        for (int i = 0; i < 6; ++i) {
            roundedCosts[i] = (int)Math.ceil(costs[i]);
            final int cost = roundedCosts[i];
            if (min > cost) {
                Arrays.fill(atMinimum, (byte)0);
                min = cost;
            }
            if (min == cost) {
                ++atMinimum[i];
            }
        }
        return min;
    }
    
    /**
     * The sum of the marks is the number of modes tied at the minimum.
     */
    private static int countAtMinimum(final byte[] atMinimum) {
        int n = 0;
        for (int mode = 0; mode < 6; ++mode) {
            n += atMinimum[mode];
        }
        return n;
    }
    
    static void throwUnsupported(final char c) {
        String s;
        // Left-pads the hex code with zeros to at least four digits (for example 0xe9 becomes
        // "00e9") and then throws IllegalArgumentException.
        for (s = Integer.toHexString(c); s.length() < 4; s = "0" + s) {}
        throw new IllegalArgumentException("" + c + "" + s + "");
    }
    
    /**
     * Separators, space, digits and uppercase letters count as native X12.
     */
    private static boolean isNativeX12(final char c) {
        return isX12Separator(c) || c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }
    
    // Estimates the cost of each mode for the characters ahead and returns the cheapest one.
    static int chooseMode(final CharSequence charSequence, int startPos, final int currentMode) {
        // With no characters left, the current mode is kept.
        if (startPos >= charSequence.length()) {
            return currentMode;
        }
        float[] costs;
        // From ASCII, staying costs nothing, and switching costs 1, or 1.25 for Base256. From any
        // other mode, that mode costs nothing, ASCII costs 1, and the others cost 2, or 2.25 for
        // Base256.
        if (currentMode == 0) {
            costs = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.25f };
        }
        else {
            costs = new float[] { 1.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.25f };
            costs[currentMode] = 0.0f;
        }
        int i = 0;
        while (true) {
            // At the end of input, ASCII wins any tie. Otherwise a unique minimum goes to Base256,
            // EDIFACT, Text or X12, checked in that order, and every other case returns C40.
            if (startPos + i == charSequence.length()) {
                final byte[] atMinimum = new byte[6];
                final int[] roundedCosts = new int[6];
                final int minCost = selectMinimumCost(costs, roundedCosts, Integer.MAX_VALUE, atMinimum);
                final int minCount = countAtMinimum(atMinimum);
                if (roundedCosts[0] == minCost) {
                    return 0;
                }
                if (minCount == 1 && atMinimum[5] > 0) {
                    return 5;
                }
                if (minCount == 1 && atMinimum[4] > 0) {
                    return 4;
                }
                if (minCount == 1 && atMinimum[2] > 0) {
                    return 2;
                }
                if (minCount == 1 && atMinimum[3] > 0) {
                    return 3;
                }
                return 1;
            }
            else {
                final char ch = charSequence.charAt(startPos + i);
                ++i;
                // A digit adds half a codeword in ASCII. Rounding up before a non-digit drops a
                // leftover half, so "1a" goes 0, 0.5, rounds to 1, then 2.
                if (isDigit(ch)) {
                    costs[0] += 0.5f;
                }
                else if (isExtendedAscii(ch)) {
                    costs[0] = (float)Math.ceil(costs[0]);
                    costs[0] += 2.0f;
                }
                else {
                    costs[0] = (float)Math.ceil(costs[0]);
                    costs[0] += 1.0f;
                }
                // In C40, Text and X12, a native character adds two thirds of a codeword. Other
                // characters add more, and extended characters add the most.
                if (isNativeC40(ch)) {
                    costs[1] += 0.6666667f;
                }
                else if (isExtendedAscii(ch)) {
                    costs[1] += 2.6666667f;
                }
                else {
                    costs[1] += 1.3333334f;
                }
                if (isNativeText(ch)) {
                    costs[2] += 0.6666667f;
                }
                else if (isExtendedAscii(ch)) {
                    costs[2] += 2.6666667f;
                }
                else {
                    costs[2] += 1.3333334f;
                }
                if (isNativeX12(ch)) {
                    costs[3] += 0.6666667f;
                }
                else if (isExtendedAscii(ch)) {
                    costs[3] += 4.3333335f;
                }
                else {
                    costs[3] += 3.3333333f;
                }
                // An EDIFACT native character adds 0.75.
                if (isNativeEdifact(ch)) {
                    costs[4] += 0.75f;
                }
                else if (isExtendedAscii(ch)) {
                    costs[4] += 4.25f;
                }
                else {
                    costs[4] += 3.25f;
                }
                if (isSpecialB256(ch)) {
                    costs[5] += 4.0f;
                }
                else {
                    costs[5] += 1.0f;
                }
                // Nothing is decided until at least four characters have been read. From then on,
                // every further character triggers another decision attempt.
                if (i < 4) {
                    continue;
                }
                final int[] roundedCosts = new int[6];
                final byte[] atMinimum = new byte[6];
                selectMinimumCost(costs, roundedCosts, Integer.MAX_VALUE, atMinimum);
                final int minCount = countAtMinimum(atMinimum);
                // ASCII is chosen only when it is strictly cheaper than all five other modes.
                if (roundedCosts[0] < roundedCosts[5] && roundedCosts[0] < roundedCosts[1] && roundedCosts[0] < roundedCosts[2] && roundedCosts[0] < roundedCosts[3] && roundedCosts[0] < roundedCosts[4]) {
                    return 0;
                }
                // Base256 is chosen if it is strictly cheaper than ASCII, or if none of modes 1 to
                // 4 shares the minimum.
                if (roundedCosts[5] < roundedCosts[0] || atMinimum[1] + atMinimum[2] + atMinimum[3] + atMinimum[4] == 0) {
                    return 5;
                }
                if (minCount == 1 && atMinimum[4] > 0) {
                    return 4;
                }
                if (minCount == 1 && atMinimum[2] > 0) {
                    return 2;
                }
                if (minCount == 1 && atMinimum[3] > 0) {
                    return 3;
                }
                // C40 must beat ASCII, Base256, EDIFACT and Text by more than one codeword. If it
                // is also cheaper than X12, C40 is returned. On a tie with X12, the scan ahead
                // returns X12 if a separator appears before the first non-X12 character, and C40
                // otherwise. The scan starts one place past startPos + i.
                if (roundedCosts[1] + 1 < roundedCosts[0] && roundedCosts[1] + 1 < roundedCosts[5] && roundedCosts[1] + 1 < roundedCosts[4] && roundedCosts[1] + 1 < roundedCosts[2]) {
                    if (roundedCosts[1] < roundedCosts[3]) {
                        return 1;
                    }
                    if (roundedCosts[1] == roundedCosts[3]) {
                        for (int index = startPos + i + 1; index < charSequence.length(); ++index) {
                            final char nextCh = charSequence.charAt(index);
                            if (isX12Separator(nextCh)) {
                                return 3;
                            }
                            if (!isNativeX12(nextCh)) {
                                break;
                            }
                        }
                        return 1;
                    }
                }
                // No mode has won yet, so the next character is read and the tests run again.
                continue;
            }
        }
    }
    
    // Pseudo-random padding value derived from the position.
    private static char padCharacter(final char padValue, final int codewordPos) {
        // Multiplication and modulo bind left to right. For position 6, 6 × 149 = 894 and 894 %
        // 253 = 135, plus 1 gives 136, plus 129 gives 265. That is over 254, so the result is 11.
        final int randomized = padValue + (1 + codewordPos * 149 % 253);
        char padded;
        if (randomized <= 254) {
            padded = (char)randomized;
        }
        else {
            padded = (char)(randomized - 254);
        }
        return padded;
    }
    
    static boolean isDigit(final char c) {
        return c >= '0' && c <= '9';
    }
    
    /**
     * Covers codes 128 to 255.
     */
    static boolean isExtendedAscii(final char c) {
        return c >= '\u0080' && c <= '\u00ff';
    }
    
    private static boolean isNativeC40(final char c) {
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }
    
    private static boolean isNativeEdifact(final char c) {
        // Covers codes 32 to 94, which is space through '^'.
        return c >= ' ' && c <= '^';
    }
    
    private static boolean isNativeText(final char c) {
        // Space, digits and lowercase letters count as native Text.
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z');
    }
    
    private static boolean isSpecialB256(final char c) {
        return false;
    }
    
    private static boolean isX12Separator(final char c) {
        return c == '\r' || c == '*' || c == '>';
    }
}
