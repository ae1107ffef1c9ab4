// Stand-in for Tencent LiteAV UGC SDK's beauty manager: keeps the beauty and filter settings it is given.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXBeautyManager {
    private int beautyStyle;
    private int beautyLevel;
    private int chinLevel;
    private int eyeScaleLevel;
    private int faceBeautyLevel;
    private int faceShortLevel;
    private int faceSlimLevel;
    private int faceVLevel;
    private int noseSlimLevel;
    private Bitmap filter;
    private float filterStrength;
    private String greenScreenFile;
    private boolean motionMute;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setChinLevel(int level) {
        chinLevel = level;
    }

    public void setEyeScaleLevel(int level) {
        eyeScaleLevel = level;
    }

    public void setFaceBeautyLevel(int level) {
        faceBeautyLevel = level;
    }

    public void setFaceShortLevel(int level) {
        faceShortLevel = level;
    }

    public void setFaceSlimLevel(int level) {
        faceSlimLevel = level;
    }

    public void setFaceVLevel(int level) {
        faceVLevel = level;
    }

    public void setNoseSlimLevel(int level) {
        noseSlimLevel = level;
    }

    public void setFilter(Bitmap image) {
        filter = image;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }

    public void setGreenScreenFile(String file) {
        greenScreenFile = file;
    }

    public void setMotionMute(boolean mute) {
        motionMute = mute;
    }
}
