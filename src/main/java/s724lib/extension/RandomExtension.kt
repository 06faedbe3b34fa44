/*
 * Extension functions on java.util.Random for weighted true/false draws, uniform picks from a
 * list, array or enum, and ranged Int, Long, Float and Double values. Bad bounds or an empty
 * source raise IllegalArgumentException.
 */
package s724lib.extension

import java.util.Random

fun Random.nextBoolean(chance: Double): Boolean {
    // The negated form also rejects NaN, because every comparison with NaN is false.
    if (!(chance >= 0 && chance <= 1)) throw IllegalArgumentException("chance < 0 or chance > 1")
    return this.nextDouble() <= chance
}

fun <E> Random.nextElement(list: List<E>): E {
    if (list.isEmpty()) throw IllegalArgumentException("List should be not empty")
    return list[this.nextInt(list.size)]
}

fun <E> Random.nextElement(array: Array<E>): E {
    if (array.isEmpty()) throw IllegalArgumentException("List should be not empty")
    return array[this.nextInt(array.size)]
}

fun <E : Enum<*>> Random.nextElement(c: Class<E>): E {
    return this.nextElement(c.enumConstants)
}

fun Random.nextInt(from: Int, to: Int): Int {
    if (to < from) throw IllegalArgumentException("to < from")
    // Both ends are inclusive: from=3, to=5 gives 3 + nextInt(3), which is 3, 4 or 5.
    return from + this.nextInt(to - from + 1)
}

fun Random.nextFloat(from: Float, to: Float): Float {
    if (!(to >= from)) throw IllegalArgumentException("to < from")
    // nextFloat lies in [0,1), so the offset runs from 0 toward to - from; when from == to, the
    // result is from.
    return from + this.nextFloat() * (to - from)
}

fun Random.nextDouble(from: Double, to: Double): Double {
    if (!(to >= from)) throw IllegalArgumentException("to < from")
    return from + this.nextDouble() * (to - from)
}

fun Random.nextLong(bound: Long): Long {
    if (bound < 1) throw IllegalArgumentException("bound < 1")
    // Scales a double in [0,1) by bound and truncates it. For example, bound=10 and a draw of 0.57
    // give 5.
    return (this.nextDouble() * bound).toLong()
}

fun Random.nextLong(from: Long, to: Long): Long {
    if (to < from) throw IllegalArgumentException("to < from")
    // Inclusive range: from=-2, to=2 draws nextLong(5), giving 0..4, which is then shifted to
    // -2..2.
    return from + this.nextLong(to - from + 1)
}
