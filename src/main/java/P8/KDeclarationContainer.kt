package P8

/**
 * A container of declarations: a class, or a file's top-level functions and properties.
 */
interface KDeclarationContainer
