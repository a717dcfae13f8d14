/*
 * Dialog fragment showing an icon and an HTML message, with one of two button layouts. newInstance
 * stores the icon and message both in fields and in arguments, and onCreate reads them back from
 * the arguments. An optional callback becomes action, which dismisses the dialog and then calls
 * the callback. onCreateView shows cancel, check and a separator when action is set, or a single
 * OK button when it is not. onCreateDialog removes the title and background and keeps outside taps
 * from closing the dialog.
 */
package hk.syratro.hktaxidriver.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import hk.syratro.hktaxidriver.R;

public class MessageDialog extends DialogFragment {

    int icon;
    String message;
    /**
     * Null when no callback was given; this null check decides every button's visibility.
     */
    View.OnClickListener action;

    /**
     * Icon and message are kept in arguments; the callback is set directly, so it is lost if the
     * system recreates the fragment.
     */
    public static MessageDialog newInstance(int icon, String message, View.OnClickListener callback) {
        final MessageDialog fragment = new MessageDialog();
        fragment.icon = icon;
        fragment.message = message;
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("message", message);
        fragment.setArguments(args);
        if (callback != null) {
            fragment.action = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal is requested before the callback runs, for every click routed
                    // through action.
                    fragment.dismiss();
                    callback.onClick(v);
                }
            };
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt falls back to 0 when the key is missing.
            icon = getArguments().getInt("icon");
            message = getArguments().getString("message");
        }
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container);

        ((ImageView) view.findViewById(R.id.imageview_message)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), icon, null));
        // LinkMovementMethod lets taps on links in the HTML act; the display is limited to ten
        // lines.
        TextView messageTextView = ((TextView) view.findViewById(R.id.textview_message));
        messageTextView.setClickable(true);
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextView.setText(Html.fromHtml(message));
        messageTextView.setMaxLines(10);

        // Cancel only dismisses and never runs the callback.
        Button btn = view.findViewById(R.id.button_cancel);
        btn.setVisibility(action != null ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn = view.findViewById(R.id.button_check);
        btn.setVisibility(action != null ? View.VISIBLE : View.GONE);
        if (action != null) {
            btn.setOnClickListener(action);
        }

        ((LinearLayout) view.findViewById(R.id.button_separator)).setVisibility(action != null ? View.VISIBLE : View.GONE);

        btn = view.findViewById(R.id.button_ok);
        // OK is visible only without a callback, and then it just dismisses; when action exists,
        // its listener replaces the dismiss handler below, but the button is hidden in that case.
        btn.setVisibility(action != null ? View.GONE : View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (action != null) {
            btn.setOnClickListener(action);
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
