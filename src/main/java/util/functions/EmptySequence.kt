/*
 * A shared empty sequence whose take and drop return itself, since any slice of nothing stays
 * empty.
 */
package util.functions

public object EmptySequence : Sequence<Nothing>, SplittableSequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = emptyList<Nothing>().iterator()
    public override fun take(n: Int): Sequence<Nothing> {
       return EmptySequence
    }
    public override fun drop(n: Int): Sequence<Nothing> {
        return EmptySequence
    }
}
