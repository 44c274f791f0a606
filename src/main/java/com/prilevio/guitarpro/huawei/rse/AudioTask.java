/*
 * Renders audio for an AudioLayer on an AsyncTask background thread: the first layer passed in has
 * its conductor fill a short buffer that is written to the layer's track, either once before
 * playback starts for a static track, or repeatedly while the layer reports playing for a stream
 * track.
 */
package com.prilevio.guitarpro.huawei.rse;

import android.media.AudioTrack;
import android.os.AsyncTask;

public class AudioTask extends AsyncTask<AudioLayer, Void, Void> {

    @Override
    protected Void doInBackground(AudioLayer... layers) {
        if (layers.length <= 0)
            return null;

        AudioLayer layer = layers[0];
        AudioTrack audioTrack = layer.getAudioTrack();
        Conductor conductor = layer.getConductor();
        if ((audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) || (conductor == null))
            return null;

        short[] shortBuffer;
        // Byte size to 16-bit sample count: 24576 bytes gives 12288 samples.
        int bufferSize = layer.getBufferSize() / 2;
        shortBuffer = new short[bufferSize];
        synchronized (conductor) {
            if (layer.getMode() == AudioTrack.MODE_STATIC) {
                for (int index = 0; index < bufferSize; ++index)
                    shortBuffer[index] = 0;
                conductor.callback(shortBuffer, 1.0f);
                audioTrack.write(shortBuffer, 0, bufferSize);
                audioTrack.play();

            } else {
                // Ends when AudioLayer.stop() clears playing; the conductor's lock is held for the
                // whole loop.
                while (layer.isPlaying()) {
                    for (int index = 0; index < bufferSize; index++)
                        shortBuffer[index] = 0;
                    conductor.callback(shortBuffer, 1.0f);
                    audioTrack.write(shortBuffer, 0, bufferSize);
                }

            }
        }

        return null;
    }
}
