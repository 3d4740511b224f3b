package com.cytazo.apps.clone.maker.dayar

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSystemProperties

/**
 * A device on which ro.product.cpu.abi can't be read through SystemProperties.get(key), so
 * CpuAbiChecker's own catch answers "supported". Other keys read as usual.
 */
@Implements(className = "android.os.SystemProperties", isInAndroidSdk = false)
class UnreadableCpuAbiShadow : ShadowSystemProperties() {

    companion object {
        @JvmStatic
        @Implementation
        fun get(key: String): String {
            if (key == "ro.product.cpu.abi") {
                throw SecurityException("$key can't be read on this device")
            }
            return android.os.SystemProperties.get(key, "")
        }
    }
}
