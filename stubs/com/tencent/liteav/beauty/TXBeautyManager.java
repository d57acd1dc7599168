// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

public class TXBeautyManager {
    private int beautyStyle;
    private float beautyLevel;
    private float whitenessLevel;
    private float ruddyLevel;
    private Bitmap filter;

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
    }

    public void setRuddyLevel(float ruddyLevel) {
        this.ruddyLevel = ruddyLevel;
    }

    public void setFilter(Bitmap image) {
        filter = image;
    }
}
