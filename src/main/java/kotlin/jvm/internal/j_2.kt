package kotlin.jvm.internal

import java.util.Arrays

object j_2 {

    /**
     * Shared zero-length result returned for empty input, avoiding a new allocation each call.
     */
    @JvmField
    val a: Array<Any?> = arrayOfNulls(0)

    @u8.d_2
    @JvmStatic
    public fun a(collection: Collection<*>): Array<Any?>{
        var res: Array<Any?> = a
        val size: Int = collection.size
        if(size == 0) return res
        val iterator: Iterator<*> = collection.iterator()
        // The iterator is checked too, since it may yield fewer elements than size reported.
        if(!iterator.hasNext()) return res
        res = arrayOfNulls(size)
        var i: Int = 0
        while (true){
            res[i++] = iterator.next()
            if(i >= res.size){
                if(!iterator.hasNext()) return res
                // Grow by about half, capped just below Int.MAX_VALUE
                val newCapacity: Int = i.times(3).plus(1).ushr(1)
                // Overflow of i * 3 can make newCapacity not exceed i; otherwise, e.g., i = 10
                // grows to 15.
                res = if(newCapacity <= i) {
                    if(i >= Int.MAX_VALUE - 2) throw OutOfMemoryError();
                    Arrays.copyOf(res, Int.MAX_VALUE - 2)
                } else Arrays.copyOf(res, newCapacity)
            } else{
                // The iterator ran out early, so trim to the i elements actually read.
                if(!iterator.hasNext()) return Arrays.copyOf(res, i)
            }
        }
    }

    @u8.d_2
    @JvmStatic
    public fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        var res = array
        var r: Array<Any?>
        var i: Int = 0
        val size = collection.size
        if (size == 0) {
            if (res.size > 0) {
                // Empty input: a null in slot 0 marks where the contents end.
                res[0] = null
            }
        } else {
            val iterator = collection.iterator()
            if (!iterator.hasNext()) {
                if (res.size > 0) {
                    res[0] = null
                }
            } else {
                r = if (size <= res.size) {
                    res
                } else {
                    val tmp = java.lang.reflect.Array.newInstance(res.javaClass.componentType, size)
                    tmp as Array<Any?>
                }
                while (true) {
                    r[i++] = iterator.next()
                    if (i >= r.size) {
                        if (!iterator.hasNext()) {
                            res = r
                            break
                        }

                        val newCapacity = i * 3 + 1 ushr 1
                        r = if (newCapacity <= i) {
                            if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            Arrays.copyOf(r, Int.MAX_VALUE - 2)
                        } else {
                            Arrays.copyOf(r, newCapacity)
                        }
                    } else if (!iterator.hasNext()) {
                        // Null-terminate when the caller's array was large enough
                        if (r === res) {
                            res[i] = null
                        } else {
                            // A grown or newly allocated array is trimmed to exactly i elements.
                            res = Arrays.copyOf(r, i)
                        }
                        break
                    }
                }
            }
        }

        return res
    }
}
