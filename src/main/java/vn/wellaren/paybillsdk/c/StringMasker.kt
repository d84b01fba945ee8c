package vn.wellaren.paybillsdk.c

/**
 * Luật mask là:
nếu độ dài <= 10 thì mask nửa trước,
ngược lại giữ 6 ký tự đầu và 4 ký tự cuối
 */
public fun maskNumber(s: String?): String {
    // Null input gives an empty string.
    if (s == null) return ""
    val length = s.length
    // The output keeps the input length. For example "12345" gives "**345", and 16 characters give
    // the first 6, then 6 stars, then the last 4.
    return if (length in 0..10) {
        "${repeat("*", s.length / 2)}${s.takeLast(s.length - s.length / 2)}"
    } else {
        "${s.take(6)}${repeat("*", s.length.let { it - 10 })}${s.takeLast(4)}"
    }
}

/**
 * A count of zero or less gives "".
 */
public fun repeat(symbol: String, count: Int): String {
    var start = 1
    var s = ""
    while (start <= count) {
        s += symbol
        start++
    }
    return s
}
