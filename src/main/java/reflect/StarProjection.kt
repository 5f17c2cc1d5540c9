/*
 * A stateless star projection: every instance equals every other, hashes to 0 and prints as an
 * asterisk, so instances can be used interchangeably.
 */
package reflect

public class StarProjection
{
    public override fun equals(other: Any?): Boolean
    {
        return this === other || other is StarProjection
    }

    public override fun hashCode(): Int
    {
        return 0
    }

    public override fun toString(): String
    {
        return "*"
    }
}
