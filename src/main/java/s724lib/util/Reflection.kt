/*
 * Gives callers a declared field or constructor with access checks already switched off, plus a
 * plain lookup of a class by its name.
 */
package s724lib.util

import java.lang.reflect.Constructor
import java.lang.reflect.Field

/**
 * Opens private members: each handle comes back already made accessible.
 */
object Reflection {
    fun field(clazz: Class<*>, name: String): Field {
        return clazz.getDeclaredField(name).apply { isAccessible = true }
    }

    fun <T> constructor(clazz: Class<T>, vararg parameterTypes: Class<*>): Constructor<T> {
        return clazz.getDeclaredConstructor(*parameterTypes).apply { isAccessible = true }
    }

    fun clazz(name: String): Class<*> {
        return Class.forName(name)
    }
}
