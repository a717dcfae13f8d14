/*
 * Shows one notification's title, send time and HTML body, with a delete button that asks mContext
 * to remove it by id. Without a notification it returns the bare layout, and both paths set the
 * same toolbar state.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.syratro.hktaxidriver.model.PNGNotification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class PngNotificationFragment extends BaseFragment {
    private PNGNotification notification;

    public PngNotificationFragment(){}

    /**
     * The empty constructor leaves notification null, and onCreateView then leaves the view empty.
     */
    public PngNotificationFragment(PNGNotification notification){
        this.notification = notification;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message, container, false);
        if (notification == null) {
            mContext.updateToolbar(31);
            return view;
        }

        Button bDel = (Button)view.findViewById(R.id.button_delete);
        bDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request goes through mContext with this notification's id; this
                // screen does not change itself here.
                mContext.deleteMessageTask(notification.id);
            }
        });

        TextView title = (TextView) view.findViewById(R.id.message_title);
        title.setText( (notification.title));

        // Two spaces separate the date from the time in the displayed text.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

        TextView sentAtText = (TextView) view.findViewById(R.id.message_time);
        sentAtText.setText(dateFormat.format(notification.sentAt));

        TextView content = (TextView) view.findViewById(R.id.message_content);
        content.setClickable(true);
        // LinkMovementMethod lets the links in the HTML body respond to taps. Without it they
        // would show but not react.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(Html.fromHtml(notification.body));

        mContext.updateToolbar(31);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
