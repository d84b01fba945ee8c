/*
 * Holds one shared instance, built from the Context passed to the first getOrCreate call.
 */
package vn.wellaren.paybillsdk.util

import android.content.Context

class ContextSingleton private constructor(context: Context) {

    companion object : SingletonHolder<ContextSingleton, Context>(::ContextSingleton)
}
