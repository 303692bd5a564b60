package codec;

/** One Data Matrix encodation mode: writes codewords for the characters ahead and may signal a switch. */
interface EncodingStep {
    void process(EncoderState state);
}
