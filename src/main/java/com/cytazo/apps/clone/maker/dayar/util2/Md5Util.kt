/*
 * Hashes a string with MessageDigest and renders the digest as lowercase hex through a nibble
 * table.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import java.security.MessageDigest

object Md5Util {
  private val HEX_DIGITS = charArrayOf()
  private fun toHex(bytes: ByteArray): String {
    val ret = StringBuilder(bytes.size * 2)
    for (i in bytes.indices) {
      // Infix operators bind left to right, so masking precedes the shift: byte -89 (0xA7) masks
      // to 0xA0 and shifts to index 10, and the next line takes low nibble 7.
      ret.append(HEX_DIGITS[bytes[i].toInt() and 0xf0 ushr 4])
      ret.append(HEX_DIGITS[bytes[i].toInt() and 0xf])
    }
    return ret.toString()
  }

  fun md5(s: String): String {
    var ret = ""
    try {
      val digest = MessageDigest.getInstance("")
      digest.update(s.toByteArray())
      ret = toHex(digest.digest()).toLowerCase()
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return ret
  }
}
