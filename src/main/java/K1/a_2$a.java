package K1;

/**
 * The type of JobEventListener's shared listener field; no code in the program calls a member of it.
 */
public class a_2$a {
}
