package com.calrovia.gesturescreenlocker.components;

/**
 * One entry of the ads feed; Gson fills the fields by name.
 */
public class Ads {

    private String name;
    private String desc;
    private String image;
    private String link;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
