/*
 * Shows one GIF in its own activity with a banner ad and an up button that closes it. The ad
 * provider is picked from the ads string resource; the GIF comes from a "gif" extra holding a file
 * path or from a VIEW intent with an image type, and the action bar title is the file name without
 * .gif. The extra is read after the VIEW intent, so when both are present its image is the one
 * shown, while the VIEW intent's name is the title.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.goodarapps.mp4downloader.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;

import ads.BannerAds;
import ads.FacebookAdIds;
import ads.StartAppIds;
import pl.droidsonroids.gif.GifImageView;

public class gifanimate extends AppCompatActivity {

   GifImageView gifView;
    String title = "playing ...";





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.gifanimatedxml);

        LinearLayout adContainer = findViewById(R.id.unitads);
        // The values 1, 2 and 3 pick the banner helper, StartApp and Facebook in turn; any other
        // value adds no banner.
        if(this.getResources().getString(R.string.ads).toLowerCase().equals("1")){
            /*============= Ads ==============*/
            BannerAds.addBanner(this, adContainer);
        }else if(this.getResources().getString(R.string.ads).toLowerCase().equals("2")){
            /*============= Ads ==============*/
            try {

                StartAppSDK.init(this,StartAppIds.appId, true);
                Banner startAppBanner = new Banner(this);
                adContainer.addView(startAppBanner);

            }catch (Exception e){
                e.getStackTrace();
            }
        }else if(this.getResources().getString(R.string.ads).toLowerCase().equals("3")){
            /*============= Ads ==============*/
            try{

                AdView adView = new AdView(this, FacebookAdIds.bannerPlacementId, AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();

            }catch (Exception e){
                e.getStackTrace();
            }
        }



        try {
            if (getIntent().hasExtra("gif")) {

                // Keeps the text after the last slash and cuts at .gif, so dir/cat.gif gives cat;
                // with no slash, lastIndexOf gives -1 and the whole string is kept.
                title = (getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/") + 1)).split("\\.gif")[0];


            }

        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }





        try{

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {

                    try {

                        title = (intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/") + 1)).split("\\.gif")[0];

                    }catch (Exception e){
                    }

                    gifView = findViewById(R.id.gif);
                    gifView.setImageURI(intent.getData());


                }
            }
        }catch (Exception e){

        }

        // Set after both title sources have been read, so "playing ..." stays only when neither
        // supplied a name.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        try {

        if (getIntent().hasExtra("gif")) {
            Uri uri;
            // On API 24 and up the file is reached through FileProvider under the package name
            // plus .provider, which must match a declared provider; a file outside its configured
            // paths throws and shows the toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
            } else {
                uri = Uri.fromFile(new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
            }

            gifView = findViewById(R.id.gif);
            gifView.setImageURI(uri);

        }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes the
            // activity.
            case android.R.id.home:

                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
