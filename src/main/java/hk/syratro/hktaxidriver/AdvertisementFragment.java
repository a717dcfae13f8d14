/*
 * Shows an advertisement page in a WebView inside a Login2Activity and holds its close button
 * disabled until a once-per-second countdown, starting from the advertisement's showTime, reaches
 * zero. newInstance packs the Advertisement into the fragment arguments, onCreate unpacks it, and
 * onCreateView loads the page and starts a Timer whose ticks move to the UI thread to update the
 * button. onAttach sets and onDetach clears the activity reference that both the ticks and the
 * close click use, and onDestroyView cancels the timer.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import hk.syratro.hktaxidriver.model.Advertisement;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementFragment extends Fragment {

    public static final String ARG_ADVERTISEMENT = "args_advertisement";

    private static final int COUNT_DOWN_CHECK_INTERVAL = 1000;

    private Advertisement mAdvertisement;

    private Login2Activity mActivity;

    private Button btnClose;

    private Timer countDownTimer;
    /**
     * Seconds left before the close button unlocks; it is only changed on the UI thread, and once
     * it reaches 0 it stays there.
     */
    int counter;

    public AdvertisementFragment() {

    }

    /**
     * Passing the advertisement through the arguments Bundle lets the framework restore it when it
     * recreates the fragment with the empty constructor.
     */
    public static AdvertisementFragment newInstance(Advertisement advertisement) {
        AdvertisementFragment fragment = new AdvertisementFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ADVERTISEMENT, advertisement);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAdvertisement = getArguments().getParcelable(ARG_ADVERTISEMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_advertisement, container, false);

        final WebView webView = view.findViewById(R.id.web_view_advertisement);
        btnClose = view.findViewById(R.id.button_close);

        // The page is loaded only for a non-empty url, which is treated as a path appended to
        // Constant.SERVER.
        if (mAdvertisement != null && mAdvertisement.url != null && mAdvertisement.url.length() != 0) {
            String url = Constant.SERVER+mAdvertisement.url;
            webView.loadUrl(url);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click hands control back to the host activity; it can only fire after the
                // countdown has enabled the button.
                mActivity.nextnext();
            }
        });

        // The button starts disabled and blank because the first tick comes only after the initial
        // 1000 ms delay.
        btnClose.setEnabled(false);
        btnClose.setText("");

        // Trace with showTime 3: the ticks show "3", "2" and "1", and the fourth tick, about 4 s
        // after creation, finds counter 0 and shows an enabled "X", which later ticks set again.
        counter = mAdvertisement.showTime;
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread can fire after onDetach, so the activity is checked here and
                // again on the UI thread, because detach may happen between posting and running.
                if (mActivity == null) {
                    return;
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null) {
                            return;
                        }

                        if (counter==0) {
                            btnClose.setText("X");
                            btnClose.setEnabled(true);
                        } else {
                            btnClose.setText(String.valueOf(counter));
                            counter--;
                        }
                    }
                });
            }
        }, 1000, 1000);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops further ticks once the view is gone, so they no longer touch the button of a
        // discarded view.
        countDownTimer.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof Login2Activity)) {
            throw new IllegalStateException("The context is not valid. Please check recheck");
        }

        mActivity = (Login2Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference makes any pending or later tick return early.
        mActivity = null;
    }
}
