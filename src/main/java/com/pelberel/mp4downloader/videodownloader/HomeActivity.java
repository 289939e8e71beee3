/*
 * Home screen. onCreate picks one ad network from the ads string resource and adds its banner to
 * the unitads layout; for network 1 it also keeps an interstitial loaded. The other methods each
 * take a View and open the browser, the downloads list, the queue, the store page or the search
 * dialog.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.BannerAds;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.goodarapps.mp4downloader.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class HomeActivity extends AppCompatActivity {
	/**
	 * Shared across instances. It is created only in onCreate when ads is 1, so loadInterstitial
	 * must not be called before that.
	 */
	static InterstitialAd interstitialAd;
	
	static void loadInterstitial() {
		AdRequest adRequest= new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

    public void browser(View view) {
        Intent browser = new Intent(this, MainActivity.class);
        startActivity(browser);
    }

    public void downloads(View view) {
        Intent downloads = new Intent(this, recyclerview.class);
        startActivity(downloads);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Initialized before any branch, so it runs whichever network the ads resource selects.
        MobileAds.initialize(this, getResources().getString(R.string.App_id));


        LinearLayout mainLayout=findViewById(R.id.unitads);

        // The ads value selects the network: 1 uses BannerAds, 2 a StartApp Banner, and 3 a
        // Facebook AdView of 320x50. Any other value adds no banner.
        if(getResources().getString(R.string.ads).toLowerCase().equals("1"))
        {
            BannerAds.addBanner(this,mainLayout);
        }
        else if(getResources().getString(R.string.ads).toLowerCase().equals("2"))
        {
            // Failures while setting up the StartApp banner are caught, so the home screen still
            // opens without it.
            try {
                StartAppSDK.init(this, StartAppIds.appId, true);
                Banner startAppBanner = new Banner(this);
                mainLayout.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("3"))
        {
            try {
                AdView adView = new AdView(this, FacebookAdIds.bannerPlacementId, AdSize.BANNER_320_50);
                mainLayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {e.getStackTrace();}
        }

        // Same check as the first branch: only network 1 gets an interstitial.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(BannerAds.interstitialUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                	// Reloading on close keeps a fresh ad ready for the next show; the first load
                	// is started just below.
                	loadInterstitial();
                }
            });
            loadInterstitial();
        }
       
    }

    public void queue(View view) {
        Intent queueIntent = new Intent(this, queue.class);
        startActivity(queueIntent);
    }

    public void rateus(View view) {
        try {
            // The market: link opens the store app. If no app handles it,
            // ActivityNotFoundException is thrown and the https store page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }
    public void searcher(View view) {
        FragmentManager fm = getSupportFragmentManager();
        VideoSearchDialog dialog = new VideoSearchDialog();
        try {

            // show can throw, for example IllegalStateException once the activity has saved its
            // state. The fallback commits an empty transaction with commitAllowingStateLoss and
            // tries once more; a second failure only shows a toast.
            dialog.show(fm, "fragment_mp4Searcher");
        }
        catch(Exception e)
        {
            try {
                fm.beginTransaction().commitAllowingStateLoss();
                // Display DialogFragment here
                dialog.show(fm, "fragment_mp4Searcher");
            }catch (Exception ee){
            	Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
            	
            }
        }
    }}
