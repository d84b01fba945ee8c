/*
 * Source-retained annotation holding integer result groups; the activity's back-out path uses
 * CANCEL.
 */
package vn.wellaren.paycodesdk.data.type

@Retention(AnnotationRetention.SOURCE)
annotation class GroupType {
    companion object {
        const val FAILURE = -1
        const val SUCCESS = 0
        const val UNKNOWN = 1
        const val CANCEL = 2
    }
}
