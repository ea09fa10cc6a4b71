/*
 * Holds a list of Ads objects behind a plain getter and setter.
 */
package com.calrovia.gesturescreenlocker.components;

import java.util.List;

public class Exit {

    private List <Ads> Ads;

    public List<Ads> getAds() {
        return Ads;
    }

    public void setAds(List<Ads> ads) {
        Ads = ads;}

}
