/*
 * Shows one gift event's detail, either as text in a scroll view or as a page in a web view, and
 * lets a tap sequence on four buttons trigger redemption. The constructor stores the event id, and
 * the saved-state bundle carries it across recreation. onActivityCreated asks the host activity to
 * fetch the detail, and the host is expected to pass the result to updateDetail. updateDetail
 * picks the ViewSwitcher child, records whether the description itself is a URL, then posts
 * updateUI to the UI thread, which fills either the web view or the text fields. Button taps feed
 * addSequence, which keeps a running fragment of MATCHED_SEQUENCE.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import hk.syratro.hktaxidriver.model.GiftEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class GiftDetailFragment extends BaseFragment {
    TextView tvEventName, tvEventDescription, tvEventDate, tvEventStatus, tvGiftStatus;
    ViewSwitcher viewSwitcher;
    WebView wvEvent;
    /**
     * Set only as a side effect of validURL inside updateDetail and read by updateUI, so updateUI
     * depends on updateDetail having run first for the current event.
     */
    boolean withWebView = false;
    /**
     * Digits tapped so far; after each addSequence call it is either empty or a substring of
     * MATCHED_SEQUENCE shorter than the whole.
     */
    String sequence = "";
    String MATCHED_SEQUENCE = "4444";
    View vScrollViewEvent;
    Button btn1, btn2, btn3, btn4;
    GiftEvent giftEvent;
    /**
     * Zero when built through the no-argument constructor, until onCreate restores a saved value.
     */
    int giftEventId;
    DateFormat dateFormat;

    public GiftDetailFragment() {
        // Used when the system recreates the fragment without arguments; the real id then comes
        // back from the bundle in onCreate.
        this(0);
    }

    public GiftDetailFragment(int ev) {
        super();
        this.giftEventId = ev;
        // Pattern with single M and d prints month and day without leading zeros, so month 3, day
        // 5 shows as 3/5 after the year.
        this.dateFormat = new SimpleDateFormat("yyyy/M/d");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment reads the bundle; a fresh one keeps the id given to the
        // constructor.
        if (savedInstanceState != null) {
            giftEventId = savedInstanceState.getInt("giftEventId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key must match the one read back in onCreate.
        outState.putInt("giftEventId", giftEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_detail, container, false);

        viewSwitcher = view.findViewById(R.id.viewswitcher_fragment_gift_detail);
        vScrollViewEvent = view.findViewById(R.id.scrollview_fragment_gift_detail);
        wvEvent = view.findViewById(R.id.webview_fragment_gift_detail);
        // DOM storage and JavaScript are switched on before any page is loaded in updateUI.
        wvEvent.getSettings().setDomStorageEnabled(true);
        wvEvent.getSettings().setJavaScriptEnabled(true);

        tvEventName = view.findViewById(R.id.event_name_fragment_gift_detail);
        tvEventDescription = view.findViewById(R.id.event_description_fragment_gift_detail);
        tvEventDate = view.findViewById(R.id.event_date_fragment_gift_detail);
        tvEventStatus = view.findViewById(R.id.event_status_fragment_gift_detail);
        tvGiftStatus = view.findViewById(R.id.gift_status_fragment_gift_detail);

        // Cleared on every new view so partial input from an earlier view does not count toward a
        // match.
        sequence = "";
        btn1 = view.findViewById(R.id.btn_1_fragment_gift_detail);
        btn2 = view.findViewById(R.id.btn_2_fragment_gift_detail);
        btn3 = view.findViewById(R.id.btn_3_fragment_gift_detail);
        btn4 = view.findViewById(R.id.btn_4_fragment_gift_detail);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSequence("1");
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSequence("2");
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSequence("3");
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSequence("4");
            }
        });

        // tell mContext to update what toolbar content to display
        mContext.updateToolbar(44);

        return view;
    }

    /**
     * Appends one digit, fires redemption on a full match, and drops input that can no longer
     * match. Trace with "4444": taps 4, 4 keep "44"; a following 3 gives "443", which is not
     * contained, so it resets to empty. Four 4s equal the target, so redeemGiftTask runs with the
     * current event id and the sequence resets.
     */
    void addSequence(String seq) {
        this.sequence += seq;
        if (MATCHED_SEQUENCE.equals(this.sequence)) {
            //hard-coded secret command: redeem gift
            mContext.redeemGiftTask(giftEventId);
            //reset sequence
            sequence = "";
        }

        // Runs after the match branch too; an empty sequence is contained in any string, so a
        // just-reset sequence stays empty.
        if (MATCHED_SEQUENCE.contains(this.sequence) == false) {
            //reset sequence
            sequence = "";
        }
    }

    @Override
    public void onActivityCreated(Bundle inState) {
        // The fetch is repeated each time the activity is created; its result arrives later
        // through updateDetail.
        super.onActivityCreated(inState);

        // refresh state when the fragment is created
        mContext.getGiftDetailTask(this.giftEventId);
    }

    /**
     * Chooses among three displays: the description loaded as a URL, a server page built from
     * eventURL being non-null, or plain text fields.
     */
    private void updateUI() {
        if (this.withWebView) {
            // Here eventDescription is treated as the address itself, because validURL found it to
            // be a complete web URL.
            this.wvEvent.loadUrl(this.giftEvent.eventDescription);
        } else {
            if (this.giftEvent.eventURL != null) {
                // go to the server webpage to display event detail
                String urlGetProfile = Constant.URI_EVENT_GIFT_GET_PROFILE;
                // The query carries the logged-in driver id from the host data and the event's
                // eventId; %d needs both to be integer types.
                String urlData = String.format("?driver_id=%d&event_id=%d", mContext.getData().me.id, this.giftEvent.eventId);
                this.wvEvent.loadUrl(urlGetProfile + urlData);
            } else {
                // just show the text to users
                this.tvEventName.setText(this.giftEvent.eventName);

                this.tvEventDescription.setClickable(true);
                this.tvEventDescription.setMovementMethod(LinkMovementMethod.getInstance());
                // Turns the two-character text backslash-n into a real newline before HTML
                // parsing, and the movement method set above makes links in the result tappable.
                this.tvEventDescription.setText(Html.fromHtml(this.giftEvent.eventDescription.replace("\\n", "\n")));
                // Holds zero, one or two lines, one for each non-null validity bound; with both
                // null the date view is set to empty text.
                String strEventDate = "";
                if (this.giftEvent.eventValidFrom != null) {
                    strEventDate += String.format("開始時間: %s\n", this.dateFormat.format(this.giftEvent.eventValidFrom));
                }
                if (this.giftEvent.eventValidTo != null) {
                    strEventDate += String.format("完結時間: %s\n", this.dateFormat.format(this.giftEvent.eventValidTo));
                }
                this.tvEventDate.setText(strEventDate);
                // A missing or empty status hides the view with INVISIBLE, which keeps its space
                // in the layout.
                if (this.giftEvent.eventStatusName != null && this.giftEvent.eventStatusName.length() != 0) {
                    this.tvEventStatus.setText(this.giftEvent.eventStatusName);
                } else {
                    this.tvEventStatus.setVisibility(View.INVISIBLE);
                }
                if (this.giftEvent.giftStatusName != null && this.giftEvent.giftStatusName.length() != 0) {
                    this.tvGiftStatus.setText(this.giftEvent.giftStatusName);
                } else {
                    this.tvGiftStatus.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Called by the host with the fetched event; the switcher is flipped on the calling thread,
     * while field updates are posted to the UI thread.
     */
    public void updateDetail(GiftEvent ev) {
        this.giftEvent = ev;

        // use the correct viewswitcher view.
        if (validURL(this.giftEvent.eventDescription) || (this.giftEvent.eventURL != null)) {
            // The switcher has two children, and showNext or showPrevious toggles between them, so
            // the current child is checked first to avoid flipping away from the wanted one.
            if (viewSwitcher.getCurrentView() != wvEvent) {
                viewSwitcher.showNext();
            }
        } else {
            if (viewSwitcher.getCurrentView() != vScrollViewEvent) {
                viewSwitcher.showPrevious();
            }
        }

        // force update ui on UI thread
        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /**
     * Stores and returns whether the whole string matches the platform web URL pattern; a URL
     * embedded in longer text does not count.
     */
    private boolean validURL(CharSequence url) {
        this.withWebView = Patterns.WEB_URL.matcher(url).matches();
        return this.withWebView;
    }
}
