package util.functions

import v8.B_2

public object EmptySequence : Sequence<Nothing>, SplittableSequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = B_2.a
    /**
     * Taking or dropping from nothing is still nothing, so this same object is returned.
     */
    public override fun take(n: Int): Sequence<Nothing> {
       return EmptySequence
    }
    public override fun drop(n: Int): Sequence<Nothing> {
        return EmptySequence
    }
}
