/*
 * Declares an empty class with no properties, methods or constructor parameters.
 */
package com.example.wellaren_payment_sdk_sample

class SampleOrderExternalSyntheticBackport0
