/*
 * Starts loading one native content ad as soon as the holder is built, using the ad unit id from
 * string resources. When the ad arrives, the callback inflates the ad layout, fills in the
 * headline, body, call to action and optional logo, and registers each view with the
 * NativeContentAdView. It then swaps the result into the container. A failed load is only logged.
 * bind and onClick do nothing, so the row's content comes only from the load started in init.
 */
package com.elremex.ringtone.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elremex.ringtone.R
import com.elremex.ringtone.RingtoneActivity
import com.elremex.ringtone.utils.RingtoneUtils.logMessage
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeContentAdView

class AdViewHolder(itemView: View, mContext: RingtoneActivity) : BaseViewHolder(itemView) {

    private val activity: RingtoneActivity = mContext
    /**
     * itemView must be a FrameLayout, or construction throws ClassCastException.
     */
    val adContainer = itemView as FrameLayout
    private var adLoader: AdLoader

    init {
        val builder = AdLoader.Builder(activity, activity.getString(R.string.admob_native_key))
        builder.forNativeContentAd { nativeContentAd ->
            logMessage("forContentAd ")
            // Visibility is set only on a successful load; after a failed load the container stays
            // as it was inflated.
            adContainer.visibility = View.VISIBLE
            val adView = LayoutInflater.from(activity).inflate(R.layout.item_ads_facebook_list, null) as NativeContentAdView
            val title = adView.findViewById<View>(R.id.native_ad_title) as TextView
            val mLogoImage = adView.findViewById<View>(R.id.native_ad_icon) as ImageView
            val body = adView.findViewById<View>(R.id.native_ad_body) as TextView
            val callToAction = adView.findViewById<View>(R.id.native_ad_call_to_action) as TextView
            val logo = nativeContentAd.logo
            if (logo != null) {
                mLogoImage.setImageDrawable(logo.drawable)
                // The logo view is registered only when the ad supplies a logo; otherwise the
                // image view keeps its layout default.
                adView.logoView = mLogoImage
            }
            title.text = nativeContentAd.headline
            adView.headlineView = title
            body.text = nativeContentAd.body
            adView.bodyView = body
            callToAction.text = nativeContentAd.callToAction
            adView.callToActionView = callToAction
            // Assigned last, after every asset view has been registered.
            adView.nativeAd = nativeContentAd
            // Clearing first keeps a single ad view in the container even if this callback fires
            // more than once.
            adContainer.removeAllViews()
            adContainer.addView(adView)
        }
        builder.withAdListener(AdFailedListener())
        builder.withNativeAdOptions(NativeAdOptions.Builder().build())
        adLoader = builder.build()
        // The request is sent from init, so each constructed holder makes its own ad request.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun bind(position: Int, params: HashMap<String, Any>) {

    }

    override fun onClick(v: View?) {

    }

    /**
     * Logs the error code and makes no retry.
     */
    class AdFailedListener : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            logMessage("onAdFailedToLoad native $errorCode")
        }
    }
}
