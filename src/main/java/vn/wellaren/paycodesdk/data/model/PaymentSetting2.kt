/*
 * Makes PaymentSetting2 another name for PaymentSetting, so both denote one type.
 */
package vn.wellaren.paycodesdk.data.model

typealias PaymentSetting2 = PaymentSetting
