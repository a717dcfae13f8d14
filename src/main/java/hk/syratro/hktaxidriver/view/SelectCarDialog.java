/*
 * Dialog that lets the user pick a car model and a color from two popup menus anchored to text
 * fields. Each pick stores the chosen menu item's id in carModelId or carColorId and shows its
 * title in the field. The model list comes from newInstance, which must run before the view is
 * created. That list is held in a static field, so every instance uses the list from the latest
 * newInstance call. The confirm button only dismisses the dialog.
 */
package hk.syratro.hktaxidriver.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.CarModel;

import java.util.LinkedList;

public class SelectCarDialog extends DialogFragment {
    /**
     * Menu item id of the picked model, which is a CarModel id. It stays 0 until a model is
     * chosen.
     */
    int carModelId;
    /**
     * Menu item id of the picked color, 11 or 12 from the two fixed entries. It stays 0 until a
     * color is chosen.
     */
    int carColorId;
    private static LinkedList<CarModel>carModels;
    View.OnClickListener action;

    /**
     * Stores the model list statically. When a listener is given, wraps it so the dialog is
     * dismissed before the listener runs. A null listener leaves action null.
     */
    public static SelectCarDialog newInstance(LinkedList<CarModel>car_models,View.OnClickListener actionButton){
        final SelectCarDialog dialog = new SelectCarDialog();
        carModels = car_models;
        if (actionButton != null) {
            dialog.action = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    actionButton.onClick(view);
                }
            };
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_enter_vehicle, container);
        EditText car_plate = (EditText) view.findViewById(R.id.car_plate);
        final TextView carColor = (TextView) view
                .findViewById(R.id.taxi_color);
        final  PopupMenu mCarColorPopupMenu;
        mCarColorPopupMenu = new PopupMenu(getContext(), carColor);
        // Two fixed color entries with item ids 11 and 12. These ids are what carColorId receives.
        mCarColorPopupMenu.getMenu().add(0, 11, 0, "\u7d05\u7684");
        mCarColorPopupMenu.getMenu().add(1, 12, 1, "\u7da0\u7684");
        mCarColorPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
               carColorId = item.getItemId();
                carColor.setText(item.getTitle());
                return true;
            }
        });
        carColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCarColorPopupMenu.show();
            }
        });

        final TextView carModel = (TextView) view
                .findViewById(R.id.car_model);
        final  PopupMenu mCarModelPopupMenu;
        mCarModelPopupMenu = new PopupMenu(getContext(), carModel);
        String label;
        int id;
        // The null check in the loop condition turns a missing model list into an empty menu
        // instead of a NullPointerException.
        for (int i = 0; carModels != null && i <carModels.size() ; i++) {
             label = carModels.get(i).nameZh;
             id = carModels.get(i).id;
            // The item id is the CarModel id, so the click handler can store it directly.
            // orderByIndex decides where the entry sits in the menu.
            mCarModelPopupMenu.getMenu().add(0, id, carModels.get(i).orderByIndex, label);
        }

        mCarModelPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                carModel.setText(item.getTitle());
                carModelId = item.getItemId();
                return true;
            }
        });
        carModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCarModelPopupMenu.show();
            }
        });

        Button button = (Button) view.findViewById(R.id.button_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to come before the content is set, so it is applied here on the
        // freshly built dialog. The transparent background lets the layout's own shape show, and
        // outside taps do not close the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
