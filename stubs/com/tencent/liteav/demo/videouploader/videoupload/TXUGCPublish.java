// Stand-in for Tencent's VOD upload client (TXUGCPublish): uploads into files/vod/<userId>/<id>/ of the app, a chunk at a time.
package com.tencent.liteav.demo.videouploader.videoupload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TXUGCPublish {
    private static final int CHUNK = 64 * 1024;     // bytes sent per step
    private static final long PACE_MS = 50;         // time between steps, as a network would take
    private static final int OK = 0;
    private static final int ERR_PARAM = 1000;      // no signature, or no such file
    private static final int ERR_BUSY = 1001;       // an upload is already in progress
    private static final int ERR_UPLOAD = 1003;     // reading or storing failed
    private static final int ERR_CANCELLED = 1017;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File userDir;
    private TXUGCPublishTypeDef.ITXVideoPublishListener videoListener;
    private TXUGCPublishTypeDef.ITXMediaPublishListener mediaListener;
    private Upload upload;

    /**
     * Unlike Tencent's client, which sends files to its cloud VOD service, this stub copies them
     * into the app's files directory. The URLs it reports on success are therefore file URIs on
     * the device.
     */
    public TXUGCPublish(Context context, String userId) {
        userDir = new File(new File(context.getFilesDir(), "vod"), userId);
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        videoListener = listener;
    }

    public void setListener(TXUGCPublishTypeDef.ITXMediaPublishListener listener) {
        mediaListener = listener;
    }

    public void publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        String[] paths = TextUtils.isEmpty(param.coverPath)
                ? new String[]{param.videoPath} : new String[]{param.videoPath, param.coverPath};
        start(true, param.signature, param.fileName, paths);
    }

    public void publishMedia(TXUGCPublishTypeDef.TXMediaPublishParam param) {
        start(false, param.signature, param.fileName, new String[]{param.mediaPath});
    }

    /** Stops the upload in progress: it completes as cancelled and its stored part is removed. */
    public void canclePublish() {
        if (upload != null) {
            upload.finish(ERR_CANCELLED, "publish cancelled");
        }
    }

    private void start(boolean video, String signature, String fileName, String[] paths) {
        Upload next = new Upload(video, paths);
        int code = OK;
        String error = null;
        if (upload != null) {
            code = ERR_BUSY;
            error = "another upload is in progress";
        } else if (TextUtils.isEmpty(signature)) {
            code = ERR_PARAM;
            error = "signature is empty";
        } else {
            for (File source : next.sources) {
                if (!source.isFile()) {
                    code = ERR_PARAM;
                    error = "file not found: " + source.getPath();
                    break;
                }
            }
        }
        if (error != null) {
            String message = error;
            int ret = code;
            handler.post(() -> next.complete(ret, message));
            return;
        }
        int id = 1;
        while (taken(String.valueOf(id))) {
            id++;
        }
        next.id = String.valueOf(id);
        next.folder = new File(userDir, next.id);
        next.folder.mkdirs();
        next.targets[0] = new File(next.folder, TextUtils.isEmpty(fileName) ? next.sources[0].getName() : fileName);
        if (next.sources.length > 1) {
            next.targets[1] = new File(next.folder, "cover-" + next.sources[1].getName());
        }
        for (File source : next.sources) {
            next.total += source.length();
        }
        upload = next;
        handler.post(next);
    }

    /** Ids are the service's: none is used twice, whoever uploaded. */
    private boolean taken(String id) {
        String[] users = userDir.getParentFile().list();
        if (users != null) {
            for (String user : users) {
                if (new File(new File(userDir.getParentFile(), user), id).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    private final class Upload implements Runnable {
        final boolean video;
        final File[] sources;
        final File[] targets;
        final byte[] buffer = new byte[CHUNK];
        String id;
        File folder;
        long total;
        long sent;
        int part;

        Upload(boolean video, String[] paths) {
            this.video = video;
            sources = new File[paths.length];
            for (int i = 0; i < paths.length; i++) {
                sources[i] = new File(paths[i]);
            }
            targets = new File[paths.length];
        }

        /** One step: the next chunk of the current file is stored after what is already there. */
        @Override
        public void run() {
            int read;
            try (RandomAccessFile in = new RandomAccessFile(sources[part], "r");
                 FileOutputStream out = new FileOutputStream(targets[part], true)) {
                in.seek(targets[part].length());
                read = Math.max(0, in.read(buffer));
                out.write(buffer, 0, read);
            } catch (IOException e) {
                finish(ERR_UPLOAD, "upload failed: " + e);
                return;
            }
            sent += read;
            if (targets[part].length() >= sources[part].length()) {
                part++;
            }
            if (video) {
                if (videoListener != null) {
                    videoListener.onPublishProgress(sent, total);
                }
            } else if (mediaListener != null) {
                mediaListener.onMediaPublishProgress(sent, total);
            }
            if (part < sources.length) {
                handler.postDelayed(this, PACE_MS);
            } else {
                finish(OK, "publish success");
            }
        }

        void finish(int code, String message) {
            handler.removeCallbacks(this);
            upload = null;
            if (code != OK) {
                for (File target : targets) {
                    target.delete();
                }
                folder.delete();
            }
            complete(code, message);
        }

        void complete(int code, String message) {
            if (video) {
                TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                result.retCode = code;
                result.descMsg = message;
                if (code == OK) {
                    result.videoId = id;
                    result.videoURL = Uri.fromFile(targets[0]).toString();
                    if (targets.length > 1) {
                        result.coverURL = Uri.fromFile(targets[1]).toString();
                    }
                }
                if (videoListener != null) {
                    videoListener.onPublishComplete(result);
                }
            } else {
                TXUGCPublishTypeDef.TXMediaPublishResult result = new TXUGCPublishTypeDef.TXMediaPublishResult();
                result.retCode = code;
                result.descMsg = message;
                if (code == OK) {
                    result.mediaId = id;
                    result.mediaURL = Uri.fromFile(targets[0]).toString();
                }
                if (mediaListener != null) {
                    mediaListener.onMediaPublishComplete(result);
                }
            }
        }
    }
}
