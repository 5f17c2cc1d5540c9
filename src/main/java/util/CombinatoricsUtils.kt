/*
 * Stateless helpers: an integer binomial coefficient used by a combination counter, a mapping from
 * network exceptions to error-key strings, a hash over serialization descriptors, and two argument
 * checks. It also implements SettingSource through zza.
 */
package util

import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import java.net.ConnectException
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Arrays
import javax.net.ssl.SSLException
import kotlinx.serialization.descriptors.SerialDescriptor
import app.measurement.SettingSource

object CombinatoricsUtils : SettingSource {
    /**
     * Binomial coefficient "n choose k", dividing while multiplying to keep intermediate values small.
     */
    fun binomial(n: Int, k: Int): Int {
        var n = n
        var i = 1
        var nSubK = n - k
        var kPrime = k
        if (nSubK > kPrime) {
            // swap both
            var tmp = nSubK
            nSubK = kPrime
            kPrime = tmp
        }
        var result = i
        // The larger of k and n-k sets where multiplying stops, and the smaller supplies the
        // divisors. For binomial(5, 2), result goes 5/1 = 5, then 20/2 = 10, and the loop stops at
        // n = 3. Each division is exact because a product of m consecutive integers is divisible
        // by m!.
        while (n > kPrime) {
            result *= n
            if (i <= nSubK) {
                result /= i
                ++i
            }
            --n
        }
        while (i <= nSubK) {
            result /= i
            ++i
        }
        return result
    }

    fun mapExceptionToErrorKey(e1: Throwable): String {
        return when (e1) {
            is ConnectException -> "connectExceptionOccurred"
            is UnknownHostException, is SocketException, is MalformedURLException, is SocketTimeoutException -> "operationTimeoutOccurred"
            is SSLException -> "sslExceptionOccurred"
            else -> "operationExceptionOccurred"
        }
    }

    /**
     * Sums binomial-coefficient counts over [sizes]; counts above [maxSize] are subtracted,
     * and [ignore1] subtracts a further term.
     */
    fun countWeightedCombinations(sizes: IntArray, maxSize: Int, ignore1: Boolean): Int {
        // N starts as the total of all sizes and drops by each processed size, or by 1 when a size
        // is 0 or less. The last size never starts an outer pass, so fewer than two sizes return
        // 0.
        var N = 0
        for (s in sizes) N += s
        var grandTotal = 0
        var setBits = 0
        for (i in 0 until sizes.size - 1) {
            // Bit i is set at the start of pass i and cleared after its first inner step, so
            // setBits is 0 from the second step on. When sizes[i] is 1 or less, the bit stays set
            // for all later passes, and the ignore1 term never applies again.
            setBits = setBits or (1 shl i)
            var j = 1
            while (j < sizes[i]) {
                val smallerN = N - j
                val desiredAdditionalBits = sizes.size - i - 1 - 1
                // r counts the sizes after index i; desiredAdditionalBits is r-1, and
                // sizes.size-i-3 below is r-2.
                val r = sizes.size - i - 1
                var combinations = binomial(smallerN - 1, r - 1)
                if (ignore1) {
                    if (setBits == 0) if (smallerN - r >= r) combinations -= binomial(
                        smallerN - r - 1,
                        desiredAdditionalBits
                    )
                }
                // With more than one size left, the code subtracts r times the sum of
                // binomial(smallerN-n-1, r-2) for n from smallerN-r+1 down to maxSize+1. With one
                // size left, it subtracts only 1, and only when smallerN exceeds maxSize. For
                // sizes [2, 1] and a large maxSize, the single step adds binomial(1, 0) = 1.
                if (sizes.size - i - 1 > 1) {
                    var betaCombinations = 0
                    var n = smallerN - desiredAdditionalBits
                    while (n > maxSize) {
                        betaCombinations += binomial(smallerN - n - 1, sizes.size - i - 3)
                        n--
                    }
                    combinations -= (sizes.size - i - 1) * betaCombinations
                } else if (smallerN > maxSize) {
                    --combinations
                }
                grandTotal += combinations
                j++
                setBits = setBits and (1 shl i).inv()
            }
            N -= j
        }
        return grandTotal
    }

    /*
     * Hash code built from the type's serialName, its type parameters and the serialName and kind
     * values of each of its elements.
     */
    fun typeHash(type: SerialDescriptor, typeParams: Array<SerialDescriptor>): Int {
        var hash = type.serialName.hashCode()
        hash = hash * 31 + Arrays.hashCode(typeParams)
        var fieldsInHierarchy = 1
        var typeFieldCounter = type.elementsCount
        while (typeFieldCounter > 0) {
            // Elements are visited in index order, 0 up to elementsCount-1. The 31-multiplier
            // makes the hash depend on that order.
            val fieldName = type.getElementDescriptor(type.elementsCount - typeFieldCounter--).serialName
            fieldsInHierarchy =
                fieldsInHierarchy * 31 + (if (fieldName == null) 0 else fieldName.hashCode())
        }
        hash = hash * 31 + fieldsInHierarchy

        fieldsInHierarchy = 1
        typeFieldCounter = type.elementsCount
        while (typeFieldCounter > 0) {
            val hashedInHier = type.getElementDescriptor(type.elementsCount - typeFieldCounter--).kind
            fieldsInHierarchy =
                fieldsInHierarchy * 31 + (if (hashedInHier == null) 0 else hashedInHier.hashCode())
        }
        hash = hash * 31 + fieldsInHierarchy
        return hash
    }

    override fun zza(): Any? {
        return (O4_2.supplier.get() as N4_2).N()
    }

    fun requireNotNull(obj: Any?, message: String) {
        if (obj == null) {
            throw NullPointerException(message)
        }
    }

    fun requirePositive(value: Int, message: String) {
        if (value <= 0) {
            // Zero also fails, with a message such as "count > 0 required but it was 0".
            throw IllegalArgumentException("$message > 0 required but it was $value")
        }
    }
}
