package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.Utility;

import java.io.File;

/**
 * Plays the recorded voice of a call-centre order. A tap downloads the clip into the cache folder,
 * under the same name MainActivity.downloadOrderTask uses, so a clip that was already played once
 * is not fetched again, and plays it with a MediaPlayer; a second tap stops it.
 */
public class PlayButton extends Button implements View.OnClickListener {
    private static final String TAG = PlayButton.class.getSimpleName();

    private Context mContext;
    private String mUrl;
    private MediaPlayer mPlayer;
    /**
     * Counts the clips set on this button, so a download that finishes after the button got
     * another clip (a recycled list row) is not played.
     */
    private int mGeneration;
    /**
     * True from the start of a download until its result is handled on the UI thread; taps
     * meanwhile do nothing.
     */
    private boolean mLoading;

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Not focusable, so a list row holding the button still gets its own item clicks.
        setFocusable(false);
        setOnClickListener(this);
        // Disabled until setPlayFileName gives a URL, so load never runs before mContext is set.
        setEnabled(false);
        updateText();
    }

    /**
     * Sets the clip to play, by its URL. A null or empty path leaves the button disabled. ctx gives
     * the cache folder; null uses the view's own context.
     */
    public void setPlayFileName(Context ctx, String path) {
        // A clip still playing is ended. The generation bump drops a download still running for
        // the old URL, and resetting mLoading lets the new clip load at once.
        stop();
        mGeneration++;
        mLoading = false;
        mContext = ctx != null ? ctx : getContext();
        mUrl = path;
        setEnabled(path != null && path.length() > 0);
        updateText();
    }

    @Override
    public void onClick(View v) {
        if (mPlayer != null) {
            stop();
        } else if (!mLoading) {
            load();
        }
        updateText();
    }

    private void load() {
        final String url = mUrl;
        if (url == null || url.length() == 0) {
            return;
        }
        // Named after the URL's last segment: "a/b/clip.mp3" becomes "<cache>/clip.mp3". URLs
        // ending in the same name share one file.
        final String filePath = String.format("%s/%s", mContext.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        final int generation = mGeneration;
        mLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, since the download blocks; a file already in the cache
                // is used as it is.
                final boolean downloaded = new File(filePath).exists() || Utility.downloadFile(url, filePath);
                if (!downloaded) {
                    // A failed download may leave part of a file, which must not pass for the clip
                    // next time.
                    new File(filePath).delete();
                }
                // post hands the result back to the UI thread, where the player and the text may
                // be touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A new clip or a detach since the tap changed mGeneration; the result is
                        // dropped and mLoading is left as that change set it.
                        if (generation != mGeneration) {
                            return;
                        }
                        mLoading = false;
                        if (downloaded) {
                            play(filePath);
                        } else {
                            showFailure();
                        }
                        updateText();
                    }
                });
            }
        }).start();
    }

    private void play(String filePath) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    updateText();
                }
            });
            player.prepare();
            player.start();
            // mPlayer is set only once playback has started, so a failure leaves the button
            // showing play.
            mPlayer = player;
        } catch (Exception e) {
            Log.e(TAG, "play() - " + e);
            // Never stored on failure, so it is released here or not at all.
            player.release();
            showFailure();
        }
    }

    private void stop() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; release still follows.
                mPlayer.stop();
            } catch (IllegalStateException ignore) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void showFailure() {
        Toast.makeText(getContext(), R.string.play_button_failed, Toast.LENGTH_SHORT).show();
    }

    private void updateText() {
        if (mPlayer != null) {
            setText(R.string.play_button_stop);
        } else if (mLoading) {
            setText(R.string.play_button_loading);
        } else {
            setText(R.string.play_button_play);
        }
    }

    /**
     * Playback ends with the screen or row that shows the button.
     */
    @Override
    protected void onDetachedFromWindow() {
        stop();
        mGeneration++;
        mLoading = false;
        updateText();
        super.onDetachedFromWindow();
    }
}
