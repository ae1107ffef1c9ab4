// Stand-in for Tencent's upload client types (TXUGCPublishTypeDef): publish parameters, results and listeners.
package com.tencent.liteav.demo.videouploader.videoupload;

/**
 * Plain data holders for the upload parameters and results, plus the progress and completion
 * listeners an upload reports through; nothing in these classes uploads.
 */
public class TXUGCPublishTypeDef {

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
        public String fileName;
    }

    public static class TXMediaPublishParam {
        public String signature;
        public String mediaPath;
        public String fileName;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoURL;
        public String videoId;
        public String coverURL;
    }

    public static class TXMediaPublishResult {
        public int retCode;
        public String descMsg;
        public String mediaURL;
        public String mediaId;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public interface ITXMediaPublishListener {
        void onMediaPublishProgress(long uploadBytes, long totalBytes);

        void onMediaPublishComplete(TXMediaPublishResult result);
    }
}
