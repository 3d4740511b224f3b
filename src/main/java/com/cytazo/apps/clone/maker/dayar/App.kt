/*
 * Sets up the application in each process that VirtualCore runs it in. attachBaseContext starts
 * VirtualCore and ignores any failure. onCreate stores the instance and branches on the process
 * type: the main process fetches remote config and, in the background, builds the process white
 * list from AppGridStore. Server and virtual-app processes get the crash handler plus an
 * initializer that makes listed outside packages visible. Every process also registers an
 * initializer that re-injects HCallbackStub when isEnvBad is true.
 */
package com.cytazo.apps.clone.maker.dayar

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDexApplication
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.hook.proxies.am.HCallbackStub
import com.lody.virtual.client.ipc.VActivityManager
import com.cytazo.apps.clone.maker.dayar.util2.ThreadUtils

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        val virtualCore = VirtualCore.get()
        if(virtualCore.isMainProcess){
            RemoteConfigHelper.fetchConfig()
            ThreadUtils.execute {
                AppGridStore.refresh()
                // The list is built after refresh returns, so it holds the AppGridStore keys
                // present at that moment; later changes to apps do not reach it.
                VActivityManager.get().setProcessWhiteList(ArrayList(AppGridStore.apps.keys))
            }
        }
        if (virtualCore.isServerProcess || virtualCore.isVAppProcess) {
            VirtualCore.get().setCrashHandler(CrashReportHandler)
            VirtualCore.get().initialize(object : VirtualCore.VirtualInitializer() {

                override fun onServerProcess() {
                    val virtualCore = VirtualCore.get()
                    virtualCore.addVisibleOutsidePackage("com.tencent.mobileqq")
                    virtualCore.addVisibleOutsidePackage("com.tencent.mobileqqi")
                    virtualCore.addVisibleOutsidePackage("com.tencent.minihd.qq")
                    virtualCore.addVisibleOutsidePackage("com.tencent.qqlite")
                    virtualCore.addVisibleOutsidePackage("com.tencent.mm")
                    virtualCore.addVisibleOutsidePackage("com.tencent.tmgp.sgame")
                }
            })
        }
        VirtualCore.get().initialize(object : VirtualCore.VirtualInitializer() {

            override fun onVirtualProcess() {
                val defaultInjector = HCallbackStub.getDefault()
                // Any failure from inject is swallowed, so the virtual process carries on even if
                // the environment stays bad.
                if (defaultInjector.isEnvBad) {
                    try {
                        HCallbackStub.getDefault().inject()
                    } catch (e : Throwable){}
                }
            }

        })
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        try {
            // This runs before onCreate, which then asks VirtualCore for the process type.
            VirtualCore.get().startup(newBase)
        } catch (e : Throwable){

        }
    }


    companion object {

        /**
         * Set in onCreate; reading it earlier, for example from attachBaseContext, throws because
         * the property is lateinit.
         */
        lateinit var instance: Application
    }
}
