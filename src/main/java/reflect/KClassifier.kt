package reflect

/**
 * A class or a type parameter: what a type refers to.
 */
public interface KClassifier
