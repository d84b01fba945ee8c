/*
 * Declares an empty class holding only an empty companion object.
 */
package vn.wellaren.paycodesdk.data.model

class ModelCompanion {
    companion object
}
