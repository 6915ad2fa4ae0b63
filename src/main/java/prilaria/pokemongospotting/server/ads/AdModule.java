/*
 * Initializes the Mobile Ads SDK with an ID taken from one of two string resources and loads a
 * banner request into a given AdView. Every method returns this, so calls can be chained, for
 * example initializeMainBanner().startBanner(adView).
 */
package prilaria.pokemongospotting.server.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import prilaria.pokemongospotting.R;

public class AdModule {

    Context context;

    public AdModule(Context context) {
        this.context = context;
    }

    public AdModule initializeMainBanner() {
        MobileAds.initialize(context, context.getResources().getString(R.string.banner_ad_mapfragment));
        return this;
    }

    public AdModule initializePokemonBanner() {
        MobileAds.initialize(context, context.getResources().getString(R.string.banner_ad_pokemonfragment));
        return this;
    }

    /**
     * Builds a new request on every call, with a test device added, and loads it into the given
     * view.
     */
    public AdModule startBanner(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
        return this;
    }

}
