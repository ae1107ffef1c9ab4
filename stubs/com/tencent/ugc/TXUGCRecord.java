// Stand-in for Tencent LiteAV UGC SDK's recorder: camera preview on a view, recording behind the licence, parts and BGM; other settings are taken and not used.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class TXUGCRecord {
    /** How often the BGM's progress is told, in ms. */
    private static final long BGM_TICK_MS = 200;
    /** Width and height of each VIDEO_RESOLUTION_*. */
    private static final int[][] SIZES = {{360, 640}, {540, 960}, {720, 1280}, {1080, 1920}};

    private static TXUGCRecord instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private TXRecordCommon.ITXVideoRecordListener recordListener;

    private TXCloudVideoView previewView;
    private int resolution = TXRecordCommon.VIDEO_RESOLUTION_540_960;

    private TXRecordCommon.ITXBGMNotify bgmNotify;
    private String bgmPath;
    private int bgmDuration;
    private int bgmFrom;
    private int bgmTo;
    /** ms of the range played before the last start or resume. */
    private long bgmPlayed;
    /** Uptime of the last start or resume while playing, -1 when not playing. */
    private long bgmResumedAt = -1;
    private boolean bgmPaused;

    private final Runnable bgmTick = new Runnable() {
        @Override
        public void run() {
            synchronized (TXUGCRecord.this) {
                tick();
            }
        }

        private void tick() {
            long length = bgmTo - bgmFrom;
            long played = bgmPosition();
            if (played < length) {
                if (bgmNotify != null) {
                    bgmNotify.onBGMProgress(played, length);
                }
                main.postDelayed(this, Math.min(BGM_TICK_MS, length - played));
                return;
            }
            resetBGM();
            if (bgmNotify != null) {
                bgmNotify.onBGMProgress(length, length);
                bgmNotify.onBGMComplete(0);
            }
        }
    };

    private TXUGCRecord(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context);
        }
        return instance;
    }

    /** Stops the preview and the BGM and drops parts, listeners and settings: the next getInstance makes a new recorder. */
    public void release() {
        stopBGM();
        stopCameraPreview();
        partsManager.deleteAllParts();
        recordListener = null;
        bgmNotify = null;
        synchronized (TXUGCRecord.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    // ---- preview ----

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        if (view == null) {
            return TXRecordCommon.START_PREVIEW_ERR_NO_VIEW;
        }
        startPreview(view, config.videoQuality);
        return 0;
    }

    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        if (view == null) {
            return TXRecordCommon.START_PREVIEW_ERR_NO_VIEW;
        }
        startPreview(view, config.videoResolution);
        return 0;
    }

    // the simple config's VIDEO_QUALITY_LOW/MEDIUM/HIGH are the first three resolutions
    private synchronized void startPreview(TXCloudVideoView view, int resolution) {
        previewView = view;
        this.resolution = resolution;
    }

    public synchronized void stopCameraPreview() {
        previewView = null;
    }

    public synchronized boolean switchCamera(boolean isFront) {
        return previewView != null;
    }

    public synchronized boolean toggleTorch(boolean enable) {
        return previewView != null;
    }

    /** A bitmap of the preview (the view's size, or the resolution's when the view is not laid out), on the main thread; null without a preview. */
    public void snapshot(final TXRecordCommon.ITXSnapshotListener listener) {
        Bitmap shot = null;
        synchronized (this) {
            if (previewView != null) {
                int width = previewView.getWidth();
                int height = previewView.getHeight();
                if (width <= 0 || height <= 0) {
                    int[] size = SIZES[Math.max(0, Math.min(SIZES.length - 1, resolution))];
                    width = size[0];
                    height = size[1];
                }
                shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }
        final Bitmap bitmap = shot;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSnapshot(bitmap);
            }
        });
    }

    // ---- recording: it needs the SDK's licence, and TXUGCBase never grants one (its licence server always refuses) ----

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        recordListener = listener;
    }

    public int startRecord() {
        return TXRecordCommon.START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
    }

    public int pauseRecord() {
        return TXRecordCommon.RECORD_ERR_NOT_RECORDING;
    }

    public int resumeRecord() {
        return TXRecordCommon.RECORD_ERR_NOT_RECORDING;
    }

    public int stopRecord() {
        return TXRecordCommon.RECORD_ERR_NOT_RECORDING;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    // ---- background music ----

    public void setBGMNofify(TXRecordCommon.ITXBGMNotify notify) {
        bgmNotify = notify;
    }

    /** The BGM's duration in ms, read from its WAV header; -1 (and no BGM) when the file is missing or not a WAV. */
    public synchronized int setBGM(String path) {
        stopBGM();
        int duration = path == null ? -1 : wavDuration(path);
        bgmPath = duration < 0 ? null : path;
        bgmDuration = Math.max(duration, 0);
        return duration;
    }

    /** Plays the BGM from fromTime to toTime in ms (toTime 0: to its end). */
    public synchronized boolean playBGMFromTime(int fromTime, int toTime) {
        int end = toTime <= 0 || toTime > bgmDuration ? bgmDuration : toTime;
        if (bgmPath == null || fromTime < 0 || fromTime >= end) {
            return false;
        }
        stopBGM();
        bgmFrom = fromTime;
        bgmTo = end;
        bgmResumedAt = SystemClock.uptimeMillis();
        if (bgmNotify != null) {
            bgmNotify.onBGMStart();
        }
        main.postDelayed(bgmTick, Math.min(BGM_TICK_MS, end - fromTime));
        return true;
    }

    public synchronized boolean pauseBGM() {
        if (bgmResumedAt < 0) {
            return false;
        }
        main.removeCallbacks(bgmTick);
        bgmPlayed = bgmPosition();
        bgmResumedAt = -1;
        bgmPaused = true;
        return true;
    }

    public synchronized boolean resumeBGM() {
        if (!bgmPaused) {
            return false;
        }
        bgmPaused = false;
        bgmResumedAt = SystemClock.uptimeMillis();
        main.postDelayed(bgmTick, Math.min(BGM_TICK_MS, bgmTo - bgmFrom - bgmPlayed));
        return true;
    }

    public synchronized boolean stopBGM() {
        if (bgmResumedAt < 0 && !bgmPaused) {
            return false;
        }
        main.removeCallbacks(bgmTick);
        resetBGM();
        return true;
    }

    public synchronized boolean setBGMVolume(float volume) {
        return bgmPath != null;
    }

    private long bgmPosition() {
        long played = bgmPlayed + (bgmResumedAt < 0 ? 0 : SystemClock.uptimeMillis() - bgmResumedAt);
        return Math.min(played, bgmTo - bgmFrom);
    }

    private void resetBGM() {
        bgmPlayed = 0;
        bgmResumedAt = -1;
        bgmPaused = false;
    }

    /** Duration in ms of a RIFF/WAVE file: its data chunk's size over the fmt chunk's byte rate; -1 when missing or not a WAV. */
    static int wavDuration(String path) {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                    || !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
                return -1;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                long next = in.getFilePointer() + size + (size & 1);
                if (id.equals("fmt ") && size >= 16) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                } else if (id.equals("data") && byteRate > 0) {
                    return (int) (Math.min(size, in.length() - in.getFilePointer()) * 1000 / byteRate);
                }
                in.seek(next);
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }

    // ---- settings ----

    public void setAspectRatio(int ratio) {
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setMute(boolean isMute) {
    }

    public void setRecordSpeed(int speed) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setReverb(int reverbType) {
    }

    public void setVideoBitrate(int videoBitrate) {
    }

    public void setVideoRenderMode(int mode) {
    }

    public synchronized void setVideoResolution(int videoResolution) {
        resolution = videoResolution;
    }

    public void setVoiceChangerType(int changerType) {
    }

    public void setZoom(int distance) {
    }
}
