/*
 * Shows the driver's registration details as an editable form and writes them back into the shared
 * driver record, mContext.getData().me. onCreate turns the four stored preference ids into boolean
 * flags. onCreateView fills the name fields and sets the gender, shift and preference labels from
 * me, rewriting those label strings in me as it goes, and attaches a popup menu to each label.
 * Menu picks change only the label and a local id or flag. me is left alone until the save button
 * passes its checks; then every field is copied into me and mContext.registerUserInfoTask() is
 * called.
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

public class RegisterBasicInfoFragment extends BaseFragment {

    EditText etSurname;
    EditText etForeName;
    TextView tvGender;
    TextView tvShift;

    TextView tvCatDog;
    TextView tvBirds;
    TextView tvDisabilities;
    TextView tvEnglish;

    PopupMenu mGenderPopUpMenu;
    PopupMenu mShiftPopupMenu;

    PopupMenu mCatDogPopupMenu;
    PopupMenu mBirdsPopupMenu;
    PopupMenu mDisabilitiesPopupMenu;
    PopupMenu mEnglishPopupMenu;

    /**
     * True means "does not accept". These flags are instance fields with no saved state, so each
     * new fragment instance starts them from me's stored ids, where id 2 means "does not accept".
     */
    boolean catDogId = false;
    boolean birdsId = false;
    boolean disabilitiesId = false;
    boolean englishId = false;

    /**
     * These hold the picked menu item id, not its title. Both are reloaded from me on every
     * onCreateView, so an unsaved gender or shift pick is dropped when the view is rebuilt. The
     * four preference flags are set only in onCreate, so they keep an unsaved pick across a
     * rebuild.
     */
    int shiftId;
    int genderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs once per fragment instance, before onCreateView, so the flags exist before the
        // labels are built from them. Example: a stored catdogId of 2 gives true, while 0 or 1
        // gives false. On save, false is written back as 0, so a stored 1 becomes 0.
        catDogId = mContext.getData().me.catdogId == 2;
        birdsId = mContext.getData().me.birdsId == 2;
        disabilitiesId = mContext.getData().me.disabilitiesId == 2;
        englishId = mContext.getData().me.englishId == 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_register_basic_info, container, false);

        etSurname = (EditText) view.findViewById(R.id.edittext_surname_register_basic_info);
        // The null check keeps a missing stored name from going into the field. Any non-null
        // value, even an empty one, is shown.
        if(mContext.getData().me.surname!=null){
            etSurname.setText(mContext.getData().me.surname);
        }

        etForeName = (EditText) view.findViewById(R.id.edittext_forename_register_basic_info);
        if(mContext.getData().me.forename!=null){
            etForeName.setText(mContext.getData().me.forename);
        }

        tvGender = (TextView) view.findViewById(R.id.edittext_gender_register_basic_info);
        genderId = mContext.getData().me.genderId;
        // Only ids 0 and 2 rewrite me.gender. Any other id leaves the existing text shown
        // unchanged. These cases must stay in step with the item ids added to the gender menu
        // below.
        switch(genderId){
            case 0:
                mContext.getData().me.gender = "男性";
                break;
            case 2:
                mContext.getData().me.gender = "女性";
                break;
        }
        tvGender.setText(mContext.getData().me.gender);
        // The listener reads mGenderPopUpMenu only when the label is clicked. That happens after
        // onCreateView has assigned the menu a few lines below, so the menu exists by the time it
        // is shown.
        tvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGenderPopUpMenu.show();
            }
        });
        mGenderPopUpMenu = new PopupMenu(mContext, tvGender);
        // The item id is what ends up in genderId, so ids 0 and 2 must match the switch above.
        mGenderPopUpMenu.getMenu().add(0, 0, 0, "男性");
        mGenderPopUpMenu.getMenu().add(2, 2, 2, "女性");
        mGenderPopUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Only the label and the local genderId change here; me.genderId is written on
                // save. Example: picking 女性 shows that title and sets genderId to 2.
                tvGender.setText(item.getTitle());
                genderId = item.getItemId();
                return true;
            }
        });

        tvShift = (TextView) view.findViewById(R.id.edittext_shift_register_basic_info);
        shiftId = mContext.getData().me.shiftId;
        // Ids 1 to 4 map to the same titles as the shift menu items. Other ids keep whatever
        // me.shift already holds.
        switch(shiftId){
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
        tvShift.setText(mContext.getData().me.shift);
        tvShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShiftPopupMenu.show();
            }
        });
        // The item id becomes shiftId when picked. Example: choosing 特更 sets shiftId to 3, and
        // after a save the switch above turns 3 back into the same title the next time the view is
        // built.
        mShiftPopupMenu = new PopupMenu(mContext, tvShift);
        mShiftPopupMenu.getMenu().add(1, 1, 1, "日更");
        mShiftPopupMenu.getMenu().add(2, 2, 2, "夜更");
        mShiftPopupMenu.getMenu().add(3, 3, 3, "特更");
        mShiftPopupMenu.getMenu().add(4, 4, 4, "替補更");
        mShiftPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                tvShift.setText(item.getTitle());
                shiftId = item.getItemId();
                return true;
            }
        });

        tvCatDog = view.findViewById(R.id.cat_dog_register);

        // The flag holds the stored preference or the driver's last pick, and this branch writes
        // the matching menu title into me.catdog and the label.
        if(!catDogId){
            mContext.getData().me.catdog = "可以接受猫狗";
        }
        else {
            mContext.getData().me.catdog = "不能接受猫狗";
        }
        tvCatDog.setText(mContext.getData().me.catdog);

        tvCatDog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCatDogPopupMenu.show();
            }
        });
        mCatDogPopupMenu = new PopupMenu(mContext, tvCatDog);
        mCatDogPopupMenu.getMenu().add(0, 0, 0, "可以接受猫狗");
        // Item id 1 is the "does not accept" choice here, while the stored id for that choice is
        // 2. The boolean flag bridges the two numbering schemes.
        mCatDogPopupMenu.getMenu().add(1, 1, 1, "不能接受猫狗");
        mCatDogPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Picking item 0 sets the flag to false, and any other item sets it to true. Only
                // the flag changes here, not me. The saved values are the label text and the flag,
                // read on save.
                if(item.getItemId()==0){
                    catDogId = false;
                }
                else {
                    catDogId = true;
                }
                tvCatDog.setText(item.getTitle());
                return true;
            }
        });

        tvBirds = view.findViewById(R.id.bird_register);
        // Same pattern as the cat and dog row: the title that matches the flag is shown and stored.
        if(!birdsId){
            mContext.getData().me.birds = "可以接受雀鳥";
        }
        else {
            mContext.getData().me.birds = "不能接受雀鳥";
        }
        tvBirds.setText(mContext.getData().me.birds);
        tvBirds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBirdsPopupMenu.show();
            }
        });
        // The menu item ids follow the cat and dog row: 0 clears birdsId and 1 sets it.
        mBirdsPopupMenu = new PopupMenu(mContext, tvBirds);
        mBirdsPopupMenu.getMenu().add(0, 0, 0, "可以接受雀鳥");
        mBirdsPopupMenu.getMenu().add(1, 1, 1, "不能接受雀鳥");
        mBirdsPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==0){
                    birdsId = false;
                }
                else {
                    birdsId = true;
                }
                tvBirds.setText(item.getTitle());
                return true;
            }
        });

        // The flag picks the title written into me.disabilities and shown. The menu below flips
        // only the flag and the label.
        tvDisabilities = view.findViewById(R.id.disabilities_register);
        if(!disabilitiesId){
            mContext.getData().me.disabilities = "可以接受殘疾乘客";
        }
        else {
            mContext.getData().me.disabilities = "不能接受殘疾乘客";
        }
        tvDisabilities.setText(mContext.getData().me.disabilities);
        tvDisabilities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisabilitiesPopupMenu.show();
            }
        });
        mDisabilitiesPopupMenu = new PopupMenu(mContext, tvDisabilities);
        mDisabilitiesPopupMenu.getMenu().add(0, 0, 0, "可以接受殘疾乘客");
        mDisabilitiesPopupMenu.getMenu().add(1, 1, 1, "不能接受殘疾乘客");
        mDisabilitiesPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==0){
                    disabilitiesId = false;
                }
                else {
                    disabilitiesId = true;
                }
                tvDisabilities.setText(item.getTitle());
                return true;
            }
        });

        // The flag picks the title written into me.english and shown, as in the rows above, and it
        // is converted back to 2 or 0 on save.
        tvEnglish = view.findViewById(R.id.english_register);
        if(!englishId){
            mContext.getData().me.english = "可以接受英語乘客";
        }
        else {
            mContext.getData().me.english = "不能接受英語乘客";
        }
        tvEnglish.setText(mContext.getData().me.english);
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnglishPopupMenu.show();
            }
        });
        mEnglishPopupMenu = new PopupMenu(mContext, tvEnglish);
        mEnglishPopupMenu.getMenu().add(0, 0, 0, "可以接受英語乘客");
        mEnglishPopupMenu.getMenu().add(1, 1, 1, "不能接受英語乘客");
        mEnglishPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==0){
                    englishId = false;
                }
                else {
                    englishId = true;
                }
                tvEnglish.setText(item.getTitle());
                return true;
            }
        });

        Button btnUpdate = (Button) view.findViewById(R.id.button_save);
        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is closed first, so it is hidden whether or not the checks pass.
                mContext.closeKeyboard();

                // Checks run in order: surname, forename, gender, shift. The first one that fails
                // shows the same toast, and nothing is written to me. The four preference labels
                // are not checked, because onCreateView always gives them a title from the flags
                // and a pick only swaps in a menu title.
                if(Validation.hasText(etSurname)){
                    if(Validation.hasText(etForeName)){
                        if(Validation.hasText(tvGender)){
                            if(Validation.hasText(tvShift)){
                                mContext.getData().me.surname = etSurname.getText().toString();
                                mContext.getData().me.forename = etForeName.getText().toString();
                                // registerUserInfoTask sends the names from the ocr fields.
                                mContext.getData().me.ocrSurname = mContext.getData().me.surname;
                                mContext.getData().me.ocrForename = mContext.getData().me.forename;
                                // Gender and shift are stored both as the label text and as the
                                // item id picked from the menu.
                                mContext.getData().me.gender = tvGender.getText().toString();
                                mContext.getData().me.genderId = genderId;
                                mContext.getData().me.shift = tvShift.getText().toString();
                                mContext.getData().me.shiftId = shiftId;
                                mContext.getData().me.catdog = tvCatDog.getText().toString();
                                mContext.getData().me.birds = tvBirds.getText().toString();
                                mContext.getData().me.disabilities = tvDisabilities.getText().toString();
                                mContext.getData().me.english = tvEnglish.getText().toString();
                                // Flags go back to stored ids: true becomes 2 and false becomes 0.
                                // For ids 0 and 2 this reverses the reading done in onCreate.
                                mContext.getData().me.catdogId = catDogId ? 2 : 0;
                                mContext.getData().me.birdsId = birdsId ? 2 : 0;
                                mContext.getData().me.disabilitiesId = disabilitiesId ? 2 : 0;
                                mContext.getData().me.englishId = englishId ? 2 : 0;

                                // This runs only after every field above has been copied into me.
                                mContext.registerUserInfoTask();
                            }
                            else {
                                Toast.makeText(mContext, "請填寫您的註冊信息。", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(mContext, "請填寫您的註冊信息。", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(mContext, "請填寫您的註冊信息。", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(mContext, "請填寫您的註冊信息。", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A negative status passes 17 alone. A status of zero or above also sets bit 8, giving 25.
        if(mContext.getData().me.status<0){
            mContext.updateToolbar(17);
        }
        else {
            mContext.updateToolbar(17|8);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }




}
