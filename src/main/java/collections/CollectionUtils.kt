/*
 * Null-tolerant membership test: a null collection contains nothing.
 */
package collections

object CollectionUtils {
    fun <T> contains(collection: Collection<T>?, item: T): Boolean =
        collection != null && collection.contains(item)
}
