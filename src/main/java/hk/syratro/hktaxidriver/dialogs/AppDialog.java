/*
 * Describes a custom dialog: an optional image, title, subtitle and up to three buttons, each
 * button with its own text and callback. The fields are set directly and then applied by init,
 * which inflates R.layout.app_dialog into a Material alert dialog and hides each part whose value
 * is missing. Each callback receives the AlertDialog, so the handler can dismiss or inspect it.
 */
package hk.syratro.hktaxidriver.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import hk.syratro.hktaxidriver.R;

public class AppDialog {

    /**
     * Each button has its own interface, all with the same shape, so a caller supplies each
     * handler independently; the argument is the dialog that owns the button.
     */
    public interface OnPositiveClick{
        void onClick(AlertDialog alertDialog);
    }

    public interface OnNegativeClick{
        void onClick(AlertDialog alertDialog);
    }


    public interface OnNeutralClick{
        void onClick(AlertDialog alertDialog);
    }

    /**
     * A null drawable, title or subtitle hides the matching view in init.
     */
    public Drawable drawable;
    public String title;
    public String subtitle;

    public String positiveTitle;
    public String neutralTitle;
    public String negativeTitle;

    /**
     * In init, a button appears only when both its title and its listener are non-null.
     */
    public OnPositiveClick onPositiveClick;
    public OnNegativeClick onNegativeClick;
    public OnNeutralClick onNeutralClick;


    /**
     * Builds a new dialog from the current field values on every call; the dialog is created here
     * but not shown.
     */
    private void init(Context context){
        final AlertDialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.app_dialog, null);
        alertDialog.setContentView(view);

        AppCompatImageView ivView = view.findViewById(R.id.app_dialog_iv);
        AppCompatTextView titleView = view.findViewById(R.id.app_dialog_title_tv);
        AppCompatTextView subtitleView = view.findViewById(R.id.app_dialog_subtitle_tv);
        AppCompatButton btnAffirm = view.findViewById(R.id.app_dialog_positive_btn);
        AppCompatButton btnNeutral = view.findViewById(R.id.app_dialog_neutral_btn);
        AppCompatButton btnNegative = view.findViewById(R.id.app_dialog_negative_btn);

        if(drawable == null){
            ivView.setVisibility(View.GONE);
        }else{
            ivView.setVisibility(View.VISIBLE);
            ivView.setImageDrawable(drawable);
        }

        if(title == null){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if(subtitle == null){
            subtitleView.setVisibility(View.GONE);
        }else{
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }

        // The text and the listener are both required; for example, positiveTitle "OK" with a null
        // onPositiveClick hides the button, so a visible button never calls a null listener here.
        if (positiveTitle != null && onPositiveClick != null) {
            btnAffirm.setVisibility(View.VISIBLE);
            btnAffirm.setText(positiveTitle);
            btnAffirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at click time rather than in init, so reassigning
                    // it afterwards changes what the click does; the same holds for the neutral
                    // and negative buttons.
                    onPositiveClick.onClick(alertDialog);
                }
            });
        } else {
            btnAffirm.setVisibility(View.GONE);
        }

        if (neutralTitle != null && onNeutralClick != null) {
            btnNeutral.setVisibility(View.VISIBLE);
            btnNeutral.setText(neutralTitle);
            btnNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNeutralClick.onClick(alertDialog);
                }
            });
        } else {
            btnNeutral.setVisibility(View.GONE);
        }

        if (negativeTitle != null && onNegativeClick != null) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(negativeTitle);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNegativeClick.onClick(alertDialog);
                }
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }
    }

}
