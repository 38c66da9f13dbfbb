// Stand-in for the MP3 recorder library: records the microphone with Android's own MediaRecorder
// (AAC, whatever the file is called); where that fails the file stays empty. onStop fires on the
// main thread after stop().
package com.czt.mp3recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    public interface OnStopListener {
        void onStop();
    }

    private final File file;
    private MediaRecorder recorder;
    private OnStopListener onStopListener;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setOnStopListener(OnStopListener onStopListener) {
        this.onStopListener = onStopListener;
    }

    public void start() throws IOException {
        new FileOutputStream(file).close();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception ex) {
            release();
        }
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ex) {
                // stopped before any audio was captured
            }
            release();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onStopListener != null) onStopListener.onStop();
            }
        });
    }

    private void release() {
        if (recorder != null) recorder.release();
        recorder = null;
    }
}
