// Stand-in for Tencent LiteAV UGC SDK's parts manager: the video parts in order, each with its duration.
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();

    /** Inserts an existing file at index (0..count); its duration is read from its header when it is a WAV, else 0. */
    public synchronized void insertPart(String path, int index) {
        if (path == null || !new File(path).isFile() || index < 0 || index > paths.size()) {
            return;
        }
        paths.add(index, path);
        durations.add(index, Math.max(TXUGCRecord.wavDuration(path), 0));
    }

    public synchronized void deletePart(int index) {
        if (index >= 0 && index < paths.size()) {
            paths.remove(index);
            durations.remove(index);
        }
    }

    public synchronized void deleteLastPart() {
        deletePart(paths.size() - 1);
    }

    public synchronized void deleteAllParts() {
        paths.clear();
        durations.clear();
    }

    public synchronized List<String> getPartsPathList() {
        return new ArrayList<>(paths);
    }

    public synchronized int getDuration() {
        int sum = 0;
        for (int duration : durations) {
            sum += duration;
        }
        return sum;
    }
}
