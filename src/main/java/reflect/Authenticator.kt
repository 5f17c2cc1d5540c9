package reflect

/**
 * An element of the program that may carry annotations.
 */
public interface Authenticator
