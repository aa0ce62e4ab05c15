@file:JvmName("c_2")

package d.l.b

import java.util.Arrays

/**
 * Shared empty result, returned for every empty collection.
 */
private val a = arrayOfNulls<Any>(0)

fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return a
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        return a
    }
    // The iterator may yield more or fewer elements than size reported, so the array grows or
    // shrinks below.
    var result: Array<Any?> = arrayOfNulls(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // check if there are more elements
            if (!it.hasNext()) {
                return result
            }
            // ensure enough capacity
            var newSize = (i * 3 + 1) ushr 1
            // newSize is about 1.5 times i (i=10 gives 15); if that arithmetic overflows and gives
            // no growth, jump to the cap.
            if (newSize <= i) {
                // Already at the cap, so no larger array can be made.
                if (i >= Integer.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Integer.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!it.hasNext()) {
            // shrink array to actual size
            result = Arrays.copyOf(result, i)
            return result
        }
    }
}

fun a(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) {
        throw NullPointerException()
    }
    var array: Array<Any?> = array
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null // Null terminate the target
        }
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.size > 0) {
            array[0] = null // Null terminate the target
        }
        return array
    }
    // Reuse the caller's array when it fits.
    var result = if (size <= array.size) {
        array
    } else {
        // Array does not have enough capacity, allocate one of the same component type
        @Suppress("UNCHECKED_CAST")
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }

    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // check if there are more elements
            if (!it.hasNext()) {
                return result
            }
            // ensure enough capacity
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Integer.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Integer.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!it.hasNext()) {
            // When the caller's array had spare room, the slot after the last element marks the
            // end.
            if (result === array) {
                array[i] = null // Null terminate the target
                return array
            }
            // shrink array to actual size
            array = Arrays.copyOf(result, i)
            return array
        }
    }
}
