// Stand-in for Tencent LiteAV UGC SDK's beauty manager: takes the beauty and filter settings; there is no camera image to apply them to.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXBeautyManager {
    public void setBeautyStyle(int style) {
    }

    public void setBeautyLevel(int level) {
    }

    public void setChinLevel(int level) {
    }

    public void setEyeScaleLevel(int level) {
    }

    public void setFaceBeautyLevel(int level) {
    }

    public void setFaceShortLevel(int level) {
    }

    public void setFaceSlimLevel(int level) {
    }

    public void setFaceVLevel(int level) {
    }

    public void setNoseSlimLevel(int level) {
    }

    public void setFilter(Bitmap image) {
    }

    public void setFilterStrength(float strength) {
    }

    public void setGreenScreenFile(String file) {
    }

    public void setMotionMute(boolean mute) {
    }
}
