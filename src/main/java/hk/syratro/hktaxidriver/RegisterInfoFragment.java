/*
 * A registration form for a driver's personal and service details, prefilled from
 * mContext.getData().me and written back to it. Surname and forename are typed into edit texts.
 * Gender, shift and four yes/no options are picked from popup menus, each opened by tapping its
 * TextView. Each menu choice stores its item id in a field and updates the text shown. The save
 * button checks the required entries, copies every value and id into me, then calls
 * mContext.registerUserInfoTask().
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import hk.syratro.hktaxidriver.util.Validation;

public class RegisterInfoFragment extends BaseFragment {

    /**
     * The two name fields are filled from me's ocrSurname and ocrForename when those are set, and
     * are read back into the same fields on save.
     */
    EditText etNumberPlate/*車牌號碼*/, etForeName/*名字*/, etSurname/*姓氏*/;
    TextView tvEnglish/*可用英語溝通*/, tvDisabilities/*能接載「輪椅」乘客*/, tvBirds/*能接載寵物鳥*/,
            tvCatDog/*可接載寵物狗*/, tvShift/*更分*/, tvGender/*性別*/, tvCarModel,tvTaxiType;

    /**
     * Each menu is created in onCreateView, anchored to its TextView so it pops up beside it, and
     * shown from that TextView's click listener.
     */
    PopupMenu mEnglishPopupMenu, mDisabilitiesPopupMenu, mBirdsPopupMenu,
            mCatDogPopupMenu, mShiftPopupMenu, mGenderPopUpMenu,mTaxiTypePopupMenu, mCarModelPopupMenu;
    /*
    * Yes/no ids: 0 - yes 2 - no
    * */
    int englishId, disabilitiesId, birdsId, catDogId, shiftId,
            genderId, carModelId, taxiTypeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_register_info, container, false);

        etSurname = (EditText) v.findViewById(R.id.edittext_surname_register_basic_info);
        // Prefill only when a value exists, so a null leaves the layout's own text or hint in
        // place.
        if (mContext.getData().me.ocrSurname != null) {
            etSurname.setText(mContext.getData().me.ocrSurname);
        }

        etForeName = (EditText) v.findViewById(R.id.edittext_forename_register_basic_info);
        if (mContext.getData().me.ocrForename != null) {
            etForeName.setText(mContext.getData().me.ocrForename);
        }


        tvGender = (TextView) v.findViewById(R.id.edittext_gender_register_basic_info);
        // The switch rebuilds the gender label from the stored id. Any id other than 0 or 2 leaves
        // me.gender as it was, and that stored string is then shown.
        genderId = mContext.getData().me.genderId;
        switch (genderId) {
            case 0:
                mContext.getData().me.gender = "男性";
                break;
            case 2:
                mContext.getData().me.gender = "女性";
                break;
        }
        if (mContext.getData().me.gender != null) {
            tvGender.setText(mContext.getData().me.gender);
        }
        // This listener uses mGenderPopUpMenu before the menu is assigned below. That works
        // because onClick can only run after onCreateView has returned and the menu exists.
        tvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGenderPopUpMenu.show();
            }
        });
        mGenderPopUpMenu = new PopupMenu(mContext, tvGender);
        // The arguments are group, item id, order and title. The item id is the value later copied
        // into genderId, so the ids 0 and 2 must match the cases in the switch above.
        mGenderPopUpMenu.getMenu().add(0,0, 0,  "男性");
        mGenderPopUpMenu.getMenu().add(2,2, 2,  "女性");
        mGenderPopUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                tvGender.setText(item.getTitle());
                // Only the local genderId changes here. me.genderId and me.gender are updated only
                // when the save button succeeds.
                genderId = item.getItemId();
                return true;
            }
        });

        tvShift = (TextView) v.findViewById(R.id.edittext_shift_register_basic_info);
        // Shift ids run from 1 to 4 and match the item ids of mShiftPopupMenu. For example, a
        // stored shiftId of 3 shows "特更", while 0 or any other value keeps whatever me.shift
        // already holds.
        shiftId = mContext.getData().me.shiftId;
        switch (shiftId) {
            case 1:
                mContext.getData().me.shift = "日更";
                break;
            case 2:
                mContext.getData().me.shift = "夜更";
                break;
            case 3:
                mContext.getData().me.shift = "特更";
                break;
            case 4:
                mContext.getData().me.shift = "替補更";
                break;
        }
        if (mContext.getData().me.shift != null) {
            tvShift.setText(mContext.getData().me.shift);
        }
        tvShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShiftPopupMenu.show();
            }
        });
        mShiftPopupMenu = new PopupMenu(mContext, tvShift);
        // Item ids 1–4 here are the values saved into me.shiftId. The order argument lists the
        // shifts in that same sequence.
        mShiftPopupMenu.getMenu().add(1,1, 1,  "日更");
        mShiftPopupMenu.getMenu().add(2,2, 2,  "夜更");
        mShiftPopupMenu.getMenu().add(3,3, 3, "特更");
        mShiftPopupMenu.getMenu().add(4,4, 4,  "替補更");
        mShiftPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                tvShift.setText(item.getTitle());
                shiftId = item.getItemId();
                return true;
            }
        });

        /*
        * An id of 0 for cat/dog/bird/disability/english shows as yes.
        * */
        tvCatDog = (TextView) v.findViewById(R.id.cat_dog_register);
        catDogId = mContext.getData().me.catdogId;
        switch (catDogId) {
            case 0:
                mContext.getData().me.catdog = "是";
                break;
            case 2:
                mContext.getData().me.catdog = "否";
                break;
        }
        // There is no null check here, unlike gender and shift, so the stored catdog label is
        // passed to setText as it is.
        tvCatDog.setText(mContext.getData().me.catdog);
        tvCatDog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCatDogPopupMenu.show();
            }
        });
        mCatDogPopupMenu = new PopupMenu(mContext, tvCatDog);
        mCatDogPopupMenu.getMenu().add(0,0, 0,  "是");
        mCatDogPopupMenu.getMenu().add(2,2, 2,  "否");
        mCatDogPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The yes/no menus differ from gender and shift here: choosing an item writes the
                // label into me.catdog at once, before save. The id reaches me.catdogId only on
                // save, so leaving without saving can leave the two out of step.
                catDogId = item.getItemId();
                switch (catDogId) {
                    case 0:
                        mContext.getData().me.catdog = "是";
                        break;
                    case 2:
                        mContext.getData().me.catdog = "否";
                        break;
                }
                tvCatDog.setText(mContext.getData().me.catdog);
                return true;
            }
        });

        tvBirds = (TextView) v.findViewById(R.id.bird_register);
        // This works the same way as cat/dog: 0 gives "是" and 2 gives "否", and the menu item ids 0
        // and 2 feed the same switch.
        birdsId = mContext.getData().me.birdsId;
        switch (birdsId) {
            case 0:
                mContext.getData().me.birds = "是";
                break;
            case 2:
                mContext.getData().me.birds = "否";
                break;
        }
        tvBirds.setText(mContext.getData().me.birds);
        tvBirds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBirdsPopupMenu.show();
            }
        });
        mBirdsPopupMenu = new PopupMenu(mContext, tvBirds);
        mBirdsPopupMenu.getMenu().add(0, 0,0, "是");
        mBirdsPopupMenu.getMenu().add(2,2, 2, "否");
        mBirdsPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The label goes into me.birds immediately. birdsId is copied to me only when the
                // form is saved.
                birdsId = item.getItemId();
                switch (birdsId) {
                    case 0:
                        mContext.getData().me.birds = "是";
                        break;
                    case 2:
                        mContext.getData().me.birds = "否";
                        break;
                }
                tvBirds.setText(mContext.getData().me.birds);
                return true;
            }
        });

        tvDisabilities = (TextView) v.findViewById(R.id.disabilities_register);
        // This follows the same yes/no id scheme. A stored disabilitiesId of 2, for example, shows
        // "否".
        disabilitiesId = mContext.getData().me.disabilitiesId;
        switch (disabilitiesId) {
            case 0:
                mContext.getData().me.disabilities = "是";
                break;
            case 2:
                mContext.getData().me.disabilities = "否";
                break;
        }
        tvDisabilities.setText(mContext.getData().me.disabilities);
        tvDisabilities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisabilitiesPopupMenu.show();
            }
        });
        mDisabilitiesPopupMenu = new PopupMenu(mContext, tvDisabilities);
        mDisabilitiesPopupMenu.getMenu().add(0, 0,0,"是");
        mDisabilitiesPopupMenu.getMenu().add(2,2, 2,"否");
        mDisabilitiesPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // As with the other yes/no menus, me.disabilities changes here without waiting for
                // save.
                disabilitiesId = item.getItemId();
                switch (disabilitiesId) {
                    case 0:
                        mContext.getData().me.disabilities = "是";
                        break;
                    case 2:
                        mContext.getData().me.disabilities = "否";
                        break;
                }
                tvDisabilities.setText(mContext.getData().me.disabilities);
                return true;
            }
        });

        tvEnglish = (TextView) v.findViewById(R.id.english_register);
        // The English option uses the same 0 = yes, 2 = no mapping as the other three yes/no
        // fields.
        englishId = mContext.getData().me.englishId;
        switch (englishId) {
            case 0:
                mContext.getData().me.english = "是";
                break;
            case 2:
                mContext.getData().me.english = "否";
                break;
        }
        tvEnglish.setText(mContext.getData().me.english);
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnglishPopupMenu.show();
            }
        });
        mEnglishPopupMenu = new PopupMenu(mContext, tvEnglish);
        mEnglishPopupMenu.getMenu().add(0, 0,0,  "是");
        mEnglishPopupMenu.getMenu().add(2,2,2,  "否");
        mEnglishPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The label is written into me.english immediately. The id is copied on save.
                englishId = item.getItemId();
                switch (englishId) {
                    case 0:
                        mContext.getData().me.english = "是";
                        break;
                    case 2:
                        mContext.getData().me.english = "否";
                        break;
                }
                tvEnglish.setText(mContext.getData().me.english);
                return true;
            }
        });


        Button mButton = (Button) v.findViewById(R.id.button_save);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first so the toast or the next screen isn't hidden behind
                // it.
                mContext.closeKeyboard();
                // The checks run in order: surname, forename, gender, shift. Only the first empty
                // one shows the shared toast, and nothing is saved. The four yes/no fields are not
                // checked, so they can be saved blank.
                if (!Validation.hasText(etSurname)) {
                    Toast.makeText(mContext, "請填寫您的註冊信息。", Toast.LENGTH_SHORT).show();
                } else if (!Validation.hasText(etForeName)) {
                    Toast.makeText(mContext, "請填寫您的註冊信息。", Toast.LENGTH_SHORT).show();
                } else if (!Validation.hasText(tvGender)) {
                    Toast.makeText(mContext, "請填寫您的註冊信息。", Toast.LENGTH_SHORT).show();
                } else if (!Validation.hasText(tvShift)) {
                    Toast.makeText(mContext, "請填寫您的註冊信息。", Toast.LENGTH_SHORT).show();
                } else {
                    // Names are stored as typed, including any surrounding spaces, because no
                    // trimming happens here.
                    mContext.getData().me.ocrSurname = etSurname.getText().toString();
                    mContext.getData().me.ocrForename = etForeName.getText().toString();

                    // Gender and shift store both the shown label and the chosen id, so me holds
                    // the text and its numeric code together.
                    mContext.getData().me.gender = tvGender.getText().toString();
                    mContext.getData().me.genderId = genderId;

                    mContext.getData().me.shift = tvShift.getText().toString();
                    mContext.getData().me.shiftId = shiftId;

                    // For the yes/no fields, the label is taken from the TextView rather than
                    // rebuilt from the id. Here it is the same text the menu handler already wrote
                    // into me.
                    mContext.getData().me.catdogId = catDogId;
                    mContext.getData().me.catdog = tvCatDog.getText().toString();

                    mContext.getData().me.birdsId = birdsId;
                    mContext.getData().me.birds = tvBirds.getText().toString();

                    mContext.getData().me.disabilitiesId = disabilitiesId;
                    mContext.getData().me.disabilities = tvDisabilities.getText().toString();

                    mContext.getData().me.englishId = englishId;
                    mContext.getData().me.english = tvEnglish.getText().toString();


                    // This call runs only after every value above has been copied into me.
                    mContext.registerUserInfoTask();
                    // The keyboard is closed a second time after the task call, in addition to the
                    // close at the start of the click.
                    mContext.closeKeyboard();
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Only the superclass cleanup runs. The view and menu fields keep their references until
        // onCreateView assigns new ones.
        super.onDestroyView();

    }
}
