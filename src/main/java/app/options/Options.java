package app.options;

/**
 * The options of one load, handed through to decoders and transcoders.
 */
public final class Options {
}
