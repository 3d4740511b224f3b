/*
 * Reads the device's primary CPU ABI property and matches it against substrings.
 */
package com.cytazo.apps.clone.maker.dayar.util2

object CpuAbiChecker {

    fun checkCpuAbi(): Boolean {
        return try {
            // Hidden platform class reached by reflection; any lookup or invoke failure yields
            // false.
            val spClz = Class.forName("android.os.SystemProperties")
            val getMethod = spClz.getDeclaredMethod("get", String::class.java)
            val cpuAbiList: String = getMethod.invoke(null, "ro.product.cpu.abi") as String
            cpuAbiList.contains("") || cpuAbiList.contains("")
        } catch (e: Throwable) {
            false
        }
    }
}
