package com.youdao.dict.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;

import com.youdao.dict.R;
import com.youdao.dict.ad.BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom banner rotates through its ads; a tap opens the ad whose image is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    private static BannerAd twoAds() {
        List<BannerAd.AdsBean> ads = new ArrayList<>();
        for (String name : new String[] { "a", "b" }) {
            BannerAd.AdsBean ad = new BannerAd.AdsBean();
            ad.setAdvId(name);
            ad.setLink("http://ad.example.com/" + name);
            ad.setMimeSrc("http://img.example.com/" + name + ".png");
            ads.add(ad);
        }
        BannerAd data = new BannerAd();
        data.setBannerType("youdao");
        data.setAds(ads);
        return data;
    }

    @Test
    public void tapWhileNextImageLoadsOpensTheShownAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = (BannerView) LayoutInflater.from(activity)
                .inflate(R.layout.widget_banner, null);
        banner.setData(twoAds(), false);
        banner.imageBanner.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        banner.imageBanner.loadListener.loadFinish();
        String shown = banner.getAdData().getLink();

        // The rotation moves on to the other ad, whose image has not loaded yet.
        banner.setData(twoAds(), false);
        assertEquals(shown, banner.getAdData().getLink());
    }
}
