package codec;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import java.util.Arrays;

public final class CodeEncoder
{
    
    public static int countLeadingDigits(final CharSequence charSequence, final int n) {
        int i = 0;
        final int length = charSequence.length();
        int n2 = n;
        if (n2 >= length) {
            return 0;
        }
        char char1 = charSequence.charAt(n2);
        while (isDigit(char1)) {
            ++i;
            ++n2;
            if (n2 >= length) {
                break;
            }
            char1 = charSequence.charAt(n2);
        }
        return i;
    }
    
    public static String encode(final String s, final SymbolShapeHint shapeHint, final Dimension minSize, final Dimension maxSize) {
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
        while (encoderState.hasMore()) {
            encodingStep.process(encoderState);
            if (encoderState.getNextEncoder() >= 0) {
                encodingStep = encoders[encoderState.getNextEncoder()];
                encoderState.resetNextEncoder();
            }
        }
        final int length = encoderState.getLength();
        encoderState.finish();
        final int minimumSize = encoderState.getMinimumSize().getDataCapacity();
        if (length < minimumSize && encodingStep != encoders[0] && encodingStep != encoders[5] && encodingStep != encoders[4]) {
            encoderState.writeChar('\u00fe');
        }
        final StringBuilder builder = encoderState.getBuilder();
        if (builder.length() < minimumSize) {
            builder.append('\u0081');
        }
        while (builder.length() < minimumSize) {
            builder.append(padCharacter('\u0081', builder.length() + 1));
        }
        return encoderState.getBuilder().toString();
    }
    
    // Rounds each cost up, marks every mode sharing the lowest cost and returns that cost.
    private static int selectMinimumCost(final float[] array, final int[] array2, int length, final byte[] array3) {
        Arrays.fill(array3, (byte)0);
        for (int i = 0; i < 6; ++i) {
            array2[i] = (int)Math.ceil(array[i]);
            final int n = array2[i];
            if (length > n) {
                Arrays.fill(array3, (byte)0);
                length = n;
            }
            if (length == n) {
                ++array3[i];
            }
        }
        return length;
    }
    
    private static int sumCounts(final byte[] array) {
        int n = 0;
        for (int n2 = 0; n2 < 6; ++n2) {
            n += array[n2];
        }
        return n;
    }
    
    static void throwUnsupported(final char c) {
        String s;
        for (s = Integer.toHexString(c); s.length() < 4; s = "0" + s) {}
        throw new IllegalArgumentException("" + c + "" + s + "");
    }
    
    private static boolean isNativeX12(final char c) {
        return isX12Separator(c) || c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }
    
    // Estimates the cost of each mode for the characters ahead and returns the cheapest one.
    static int chooseMode(final CharSequence charSequence, int n, final int n2) {
        if (n >= charSequence.length()) {
            return n2;
        }
        float[] array;
        if (n2 == 0) {
            array = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.25f };
        }
        else {
            array = new float[] { 1.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.25f };
            array[n2] = 0.0f;
        }
        int i = 0;
        while (true) {
            if (n + i == charSequence.length()) {
                final byte[] array2 = new byte[6];
                final int[] array3 = new int[6];
                final int selectMinimumCost = selectMinimumCost(array, array3, Integer.MAX_VALUE, array2);
                final int sumCounts = sumCounts(array2);
                if (array3[0] == selectMinimumCost) {
                    return 0;
                }
                if (sumCounts == 1 && array2[5] > 0) {
                    return 5;
                }
                if (sumCounts == 1 && array2[4] > 0) {
                    return 4;
                }
                if (sumCounts == 1 && array2[2] > 0) {
                    return 2;
                }
                if (sumCounts == 1 && array2[3] > 0) {
                    return 3;
                }
                return 1;
            }
            else {
                final char char1 = charSequence.charAt(n + i);
                ++i;
                if (isDigit(char1)) {
                    final float[] array4 = array;
                    array4[0] += 0.5f;
                }
                else if (isExtendedAscii(char1)) {
                    final float[] array5 = array;
                    array5[0] = (float)Math.ceil(array5[0]);
                    final float[] array6 = array;
                    final int n5 = 0;
                    array6[n5] += 2.0f;
                }
                else {
                    final float[] array7 = array;
                    array7[0] = (float)Math.ceil(array7[0]);
                    final float[] array8 = array;
                    final int n6 = 0;
                    array8[n6] += 1.0f;
                }
                if (isNativeC40(char1)) {
                    final float[] array9 = array;
                    array9[1] += 0.6666667f;
                }
                else if (isExtendedAscii(char1)) {
                    final float[] array10 = array;
                    array10[1] += 2.6666667f;
                }
                else {
                    final float[] array11 = array;
                    array11[1] += 1.3333334f;
                }
                if (isNativeText(char1)) {
                    final float[] array12 = array;
                    array12[2] += 0.6666667f;
                }
                else if (isExtendedAscii(char1)) {
                    final float[] array13 = array;
                    array13[2] += 2.6666667f;
                }
                else {
                    final float[] array14 = array;
                    array14[2] += 1.3333334f;
                }
                if (isNativeX12(char1)) {
                    final float[] array15 = array;
                    array15[3] += 0.6666667f;
                }
                else if (isExtendedAscii(char1)) {
                    final float[] array16 = array;
                    array16[3] += 4.3333335f;
                }
                else {
                    final float[] array17 = array;
                    array17[3] += 3.3333333f;
                }
                if (isNativeEdifact(char1)) {
                    final float[] array18 = array;
                    array18[4] += 0.75f;
                }
                else if (isExtendedAscii(char1)) {
                    final float[] array19 = array;
                    array19[4] += 4.25f;
                }
                else {
                    final float[] array20 = array;
                    array20[4] += 3.25f;
                }
                if (isSpecialB256(char1)) {
                    final float[] array21 = array;
                    array21[5] += 4.0f;
                }
                else {
                    final float[] array22 = array;
                    array22[5] += 1.0f;
                }
                if (i < 4) {
                    continue;
                }
                final int[] array23 = new int[6];
                final byte[] array24 = new byte[6];
                selectMinimumCost(array, array23, Integer.MAX_VALUE, array24);
                final int sumCounts2 = sumCounts(array24);
                if (array23[0] < array23[5] && array23[0] < array23[1] && array23[0] < array23[2] && array23[0] < array23[3] && array23[0] < array23[4]) {
                    return 0;
                }
                if (array23[5] < array23[0] || array24[1] + array24[2] + array24[3] + array24[4] == 0) {
                    return 5;
                }
                if (sumCounts2 == 1 && array24[4] > 0) {
                    return 4;
                }
                if (sumCounts2 == 1 && array24[2] > 0) {
                    return 2;
                }
                if (sumCounts2 == 1 && array24[3] > 0) {
                    return 3;
                }
                if (array23[1] + 1 < array23[0] && array23[1] + 1 < array23[5] && array23[1] + 1 < array23[4] && array23[1] + 1 < array23[2]) {
                    if (array23[1] < array23[3]) {
                        return 1;
                    }
                    if (array23[1] == array23[3]) {
                        for (int index = n + i + 1; index < charSequence.length(); ++index) {
                            final char char2 = charSequence.charAt(index);
                            if (isX12Separator(char2)) {
                                return 3;
                            }
                            if (!isNativeX12(char2)) {
                                break;
                            }
                        }
                        return 1;
                    }
                }
                continue;
            }
        }
    }
    
    // Pseudo-random padding value derived from the position.
    private static char padCharacter(final char c, final int n) {
        final int n2 = c + (1 + n * 149 % 253);
        char c2;
        if (n2 <= 254) {
            c2 = (char)n2;
        }
        else {
            c2 = (char)(n2 - 254);
        }
        return c2;
    }
    
    static boolean isDigit(final char c) {
        return c >= '0' && c <= '9';
    }
    
    static boolean isExtendedAscii(final char c) {
        return c >= '\u0080' && c <= '\u00ff';
    }
    
    private static boolean isNativeC40(final char c) {
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }
    
    private static boolean isNativeEdifact(final char c) {
        return c >= ' ' && c <= '^';
    }
    
    private static boolean isNativeText(final char c) {
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z');
    }
    
    private static boolean isSpecialB256(final char c) {
        return false;
    }
    
    private static boolean isX12Separator(final char c) {
        return c == '\r' || c == '*' || c == '>';
    }
}
