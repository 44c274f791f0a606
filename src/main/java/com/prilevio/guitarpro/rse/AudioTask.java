package com.prilevio.guitarpro.rse;

import android.media.AudioTrack;
import android.os.AsyncTask;

/**
 * Runs one AudioLayer's fill-and-write work off the main thread: a static layer gets one buffer
 * and then starts playing, a stream layer gets buffers written until its playing flag clears.
 */
public class AudioTask extends AsyncTask<AudioLayer, Void, Void>
{
    @Override
    protected Void doInBackground(AudioLayer... layers)
    {
        if (layers.length > 0)
        {
            AudioLayer layer = layers[0];

            AudioTrack stream = layer.getAudioTrack();
            Conductor conductor = layer.getConductor();

            if (stream.getState() != AudioTrack.STATE_UNINITIALIZED && conductor != null)
            {
                // The layer's size is in bytes, so halving gives the number of 16-bit samples.
                int bufferSize = layer.getBufferSize() / 2;
                short[] buffer = new short[bufferSize];

                // The conductor's monitor is held for the whole loop, so other code synchronizing
                // on it waits until the stream stops.
                synchronized (conductor)
                {
                    if (layer.getMode() == AudioTrack.MODE_STATIC)
                    {
                        for (int i = 0; i < bufferSize; i++) {
                            buffer[i] = 0;
                        }

                        conductor.callback(buffer, 1.0f);

                        stream.write(buffer, 0, bufferSize);
                        // Play comes after the write because a static track needs its data before
                        // it can start.
                        stream.play();
                    } else {
                        while (layer.isPlaying()) {
                            for (int i = 0; i < bufferSize; i++)
                            {
                                buffer[i] = 0;
                            }

                            conductor.callback(buffer, 1.0f);
                            stream.write(buffer, 0, bufferSize);
                        }
                    }
                }
            }
        }

        return null;
    }
}
