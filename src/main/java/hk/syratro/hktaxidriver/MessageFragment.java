/*
 * Shows one PNGNotification as its title, send time and body, with a delete button that asks the
 * host mContext to delete that notification by id. The toolbar is updated with 31 whether or not a
 * notification was supplied.
 */
package hk.syratro.hktaxidriver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.syratro.hktaxidriver.model.PNGNotification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/*
 * <p>A simple {@link Fragment} subclass.</p>
*/
public class MessageFragment extends BaseFragment {

    /**
     * Set only by the one-argument constructor; onCreateView leaves the view empty when it is null.
     */
    private PNGNotification notification;

    public MessageFragment() {

    }

    /**
     * The lint warning is suppressed for a constructor with arguments; a fragment the system
     * recreates is built with the no-argument constructor and so has no notification.
     */
    @SuppressLint("ValidFragment")
    public MessageFragment(PNGNotification notification) {
        this.notification=notification;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_message, container, false);
        if (notification == null) {
            mContext.updateToolbar(31);
            return view;
        }
        Button button=view.findViewById(R.id.button_delete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the notification id is passed to the host; removing the message is the
                // host's job.
                mContext.deleteMessageTask(notification.id);
            }
        });

        TextView title=view.findViewById(R.id.message_title);
        title.setText(notification.title);

        // The pattern has two spaces between date and time and uses the default locale and time
        // zone; sentAt must be a type DateFormat.format accepts.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        TextView send_time=view.findViewById(R.id.message_time);
        send_time.setText(sdf.format(notification.sentAt));

        TextView body=view.findViewById(R.id.message_content);
        body.setText(notification.body);


        mContext.updateToolbar(31);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
