package vn.wellaren.paybillsdk.ui.base

/**
 * The default of false reports the back press as not consumed.
 */
interface BackHandler {

    /**
     * Called when back is pressed.
     *
     * @return true if consumed
     */
    fun onBackPressed(): Boolean = false
}
