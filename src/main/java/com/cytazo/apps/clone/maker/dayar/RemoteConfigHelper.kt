/*
 * Wraps Firebase Remote Config. The instance is set up lazily with settings and XML defaults.
 * fetchConfig pulls new values at most once per cache window and activates them. The getters read
 * single keys from whatever set is active, so fetched values only reach them after activation
 * succeeds.
 */
package com.cytazo.apps.clone.maker.dayar

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Helper class for remote config (firebase).
 */
object RemoteConfigHelper {

    /**
     * Expiration 24 jam.
     */
    private val cacheExpiration = TimeUnit.HOURS.toSeconds(24)

    /**
     * One background thread for every fetch's completion.
     */
    private val fetchExecutor = Executors.newSingleThreadExecutor()

    /**
     * Settings and defaults are applied inside the lazy block, so every caller, fetchConfig
     * included, gets a configured instance on first access.
     */
    val firebaseRemoteConfig by lazy<FirebaseRemoteConfig> {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build())
        remoteConfig.setDefaults(R.xml.remote_config_defaults)

        remoteConfig
    }

    fun fetchConfig(){
        // cacheExpiration is 86,400 seconds. Within that window the library may serve cached
        // values instead of contacting the server.
        this.firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(fetchExecutor, object: OnCompleteListener<Void>{
                    // Runs on fetchExecutor, not the main thread.
                    override fun onComplete(task: Task<Void>) {
                        if(task.isSuccessful){
                            // On a failed fetch nothing is activated, so the getters keep
                            // returning the previously active or default values.
                            firebaseRemoteConfig.activateFetched()
                        }
                    }
                })
    }

    fun getVersionCode(): Long {
        return firebaseRemoteConfig.getLong("version_code")
    }

    fun isForceUpdate(): Boolean {
        return firebaseRemoteConfig.getBoolean("force_update")
    }

    fun isShowAds(): Boolean{
        return firebaseRemoteConfig.getBoolean("show_ads_v5")
    }

    fun getAdsInterstitialTimePeriod(): Long {
        return firebaseRemoteConfig.getLong("ads_interstitial_time_period_v5")
    }

    fun getPraiseAppsClickCount(): Long {
        return firebaseRemoteConfig.getLong("praise_apps_click_count")
    }

    fun getPraiseAppsDays(): Long {
        return firebaseRemoteConfig.getLong("praise_apps_days")
    }

}
