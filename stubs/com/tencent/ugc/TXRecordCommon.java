// Stand-in for Tencent LiteAV UGC SDK's recording types: configs, result, listeners and codes.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Recording constants and types: quality and resolution codes, preview and record error codes, the
 * simple and custom preview configs with their defaults, the record result, and the record,
 * snapshot and background-music listener interfaces.
 */
public class TXRecordCommon {
    public static final int VIDEO_QUALITY_LOW = 0;
    public static final int VIDEO_QUALITY_MEDIUM = 1;
    public static final int VIDEO_QUALITY_HIGH = 2;

    public static final int VIDEO_RESOLUTION_360_640 = 0;
    public static final int VIDEO_RESOLUTION_540_960 = 1;
    public static final int VIDEO_RESOLUTION_720_1280 = 2;
    public static final int VIDEO_RESOLUTION_1080_1920 = 3;

    /** startCameraSimplePreview / startCameraCustomPreview: there is no view to show the preview on. */
    public static final int START_PREVIEW_ERR_NO_VIEW = -1;
    /** pauseRecord / resumeRecord / stopRecord: no recording is running. */
    public static final int RECORD_ERR_NOT_RECORDING = -1;
    /** startRecord: the SDK's licence was not granted. */
    public static final int START_RECORD_ERR_LICENCE_VERIFICATION_FAILED = -5;

    public static class TXUGCSimpleConfig {
        public int videoQuality = VIDEO_QUALITY_MEDIUM;
        public boolean isFront = true;
        public int minDuration = 5000;
        public int maxDuration = 60000;
        public boolean touchFocus = true;
    }

    public static class TXUGCCustomConfig {
        public int videoResolution = VIDEO_RESOLUTION_540_960;
        public int videoFps = 20;
        public int videoBitrate = 1800;
        public int videoGop = 3;
        public int minDuration = 5000;
        public int maxDuration = 60000;
        public boolean isFront = true;
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    public interface ITXBGMNotify {
        void onBGMStart();

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int error);
    }
}
