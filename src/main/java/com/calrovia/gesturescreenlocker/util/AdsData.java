/*
 * Static cache of the promoted-app list shared by all screens in the process, plus the feed's base
 * address; getAds returns an empty list until setAds is called.
 */
package com.calrovia.gesturescreenlocker.util;

import com.calrovia.gesturescreenlocker.components.Ads;

import java.util.ArrayList;
import java.util.List;

public class AdsData {
    private static List<Ads> adsList = new ArrayList<>();
    public static String lastStatus = "";
    public static String adsBaseUrl = "https://adsfeed.example/";
    public static List<Ads> getAds() {
        return adsList;
    }

    public static void setAds(List<Ads> ads) {
        AdsData.adsList = ads;
    }

}
