package vn.wellaren.paybillsdk.util

open class SingletonHolder<out T, in A>(private var creator: ((A) -> T)?) {

    @Volatile private var value: T? = null

    fun getOrCreate(arg: A): T {
        val i = value
        if (i != null) return i

        // Re-reading value under the lock ensures only one caller runs creator, even when calls
        // race.
        return synchronized(this) {
            val i2 = value

            if (i2 != null) {
                i2
            } else {
                val created = creator!!.invoke(arg)
                value = created
                creator = null
                created
            }
        }
    }
}
