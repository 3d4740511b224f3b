// Stand-in for the virtual-app engine's HCallbackStub: the engine's hook on the activity thread's
// handler. The stand-in hooks nothing, so its environment is never broken.
package com.lody.virtual.client.hook.proxies.am

class HCallbackStub private constructor() {

    val isEnvBad: Boolean
        get() = false

    fun inject() {}

    companion object {
        private val instance = HCallbackStub()

        @JvmStatic
        fun getDefault(): HCallbackStub = instance
    }
}
