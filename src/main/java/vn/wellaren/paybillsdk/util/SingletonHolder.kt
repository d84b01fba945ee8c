/*
 * Lazily creates one instance with double-checked locking: the volatile field lets later calls
 * skip the lock, the creator is dropped after use, and arguments after the first call are ignored.
 */
package vn.wellaren.paybillsdk.util

open class SingletonHolder<out T, in A>(private var creator: ((A) -> T)?) {

    @Volatile private var value: T? = null

    fun getOrCreate(arg: A): T {
        val existing = value
        if (existing != null) return existing

        return synchronized(this) {
            val current = value

            if (current != null) {
                current
            } else {
                val created = creator!!.invoke(arg)
                value = created
                creator = null
                created
            }
        }
    }
}
