/*
 * Holds one interstitial, made by init and reloaded each time it closes. onReturnToApp shows it
 * only when it is loaded and the time stored in AppPrefs has passed, then moves that time one
 * interval ahead. running stays true from show until the close.
 */
package com.elremex.ringtone.service

import android.content.Context
import com.elremex.ringtone.R
import com.elremex.ringtone.utils.AppPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The interstitial shown when the user returns to the app: loaded during the splash, shown at most
 * once per interval.
 */
object MusicService {
    /**
     * One hour in milliseconds.
     */
    private const val interval = 60 * 60 * 1000L
    private var interstitial: InterstitialAd? = null
    private var running = false

    fun init(context: Context) {
        val ad = InterstitialAd(context)
        ad.setAdUnitId(context.getString(R.string.admob_interstitial_key))
        ad.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                running = false
                ad.loadAd(AdRequest.Builder().build())
            }
        })
        ad.loadAd(AdRequest.Builder().build())
        interstitial = ad
    }

    fun isRunning(): Boolean = running

    fun onReturnToApp() {
        val ad = interstitial ?: return
        val now = System.currentTimeMillis()
        // Example: an ad shown at time t blocks the next one until t + 3,600,000 ms, and an
        // earlier return does nothing.
        if (ad.isLoaded() && now >= AppPrefs.getNextInterstitialTime()) {
            running = true
            ad.show()
            AppPrefs.setNextInterstitialTime(now + interval)
        }
    }
}
