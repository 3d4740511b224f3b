// Stand-in for the virtual-app engine's InstallResult: the outcome of installing an apk into the engine.
package com.lody.virtual.remote

class InstallResult(val isSuccess: Boolean, val packageName: String?, val error: String?)
