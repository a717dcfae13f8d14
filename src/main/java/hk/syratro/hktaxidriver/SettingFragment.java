package hk.syratro.hktaxidriver;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;

import hk.syratro.hktaxidriver.util.Text2SpeechHelper;

import java.util.Locale;

/**
 * App settings, kept in the "preference" file under Constant's PREF_* keys and with the defaults
 * their readers use: new_order_tts and traffic_news_tts (MainActivity, default true), language (initLanguage,
 * Constant.LANGUAGE_NAME[1] or [2]), prompt_install_google_tts ("yes"/"no", checkTTSEngine),
 * big_order_text_size (default false) and order_text_size (px added, default 0) for
 * OrderListAdapter, and show_new_order_alert (FCMService, default true). Every reader looks the
 * value up each time it needs it, so a change counts from the next order, news item or list
 * refresh; the language is also handed to the speech engine at once, as initLanguage does.
 */
public class SettingFragment extends BaseFragment {

    // Size steps in pixels added to the pick-up and drop-off texts by OrderListAdapter
    private static final int[] ORDER_TEXT_SIZES = {0, 6, 12};

    private SharedPreferences preference;

    private SwitchMaterial swNewOrderTTS;
    private SwitchMaterial swTrafficNewsTTS;
    private SwitchMaterial swPromptInstallTTS;
    private SwitchMaterial swBigOrderTextSize;
    private SwitchMaterial swShowNewOrderAlert;
    private RadioGroup rgLanguage;
    private RadioButton rbCantonese;
    private RadioButton rbMandarin;
    private RadioGroup rgOrderTextSize;

    /**
     * Kept in a field so changeLanguage can detach and reattach the very same listener.
     */
    private final RadioGroup.OnCheckedChangeListener languageListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Matches on button ids, so a clearCheck (checkedId -1) stores nothing.
            if (checkedId == R.id.radio_cantonese_fragment_setting) {
                changeLanguage(Constant.LANGUAGE_CHINESE_CANTONESE, Text2SpeechHelper.LOCALE_CANTONESE);
            } else if (checkedId == R.id.radio_mandarin_fragment_setting) {
                changeLanguage(Constant.LANGUAGE_CHINESE_MANADRIN, Text2SpeechHelper.LOCALE_MANDARIN);
            }
        }
    };

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Opens the same file and mode as the readers, so every write here is what they look up.
        preference = mContext.getSharedPreferences(Constant.PREFERENCE_NAME, Constant.PREFERENCE_MODE);

        swNewOrderTTS = view.findViewById(R.id.switch_new_order_tts_fragment_setting);
        swTrafficNewsTTS = view.findViewById(R.id.switch_traffic_news_tts_fragment_setting);
        swPromptInstallTTS = view.findViewById(R.id.switch_prompt_install_tts_fragment_setting);
        swBigOrderTextSize = view.findViewById(R.id.switch_big_order_text_size_fragment_setting);
        swShowNewOrderAlert = view.findViewById(R.id.switch_show_new_order_alert_fragment_setting);
        rgLanguage = view.findViewById(R.id.radiogroup_language_fragment_setting);
        rbCantonese = view.findViewById(R.id.radio_cantonese_fragment_setting);
        rbMandarin = view.findViewById(R.id.radio_mandarin_fragment_setting);
        rgOrderTextSize = view.findViewById(R.id.radiogroup_order_text_size_fragment_setting);

        // The labels are the same LANGUAGE_NAME strings stored under PREF_LANGUAGE, which is what
        // lets showLanguage match them.
        rbCantonese.setText(Constant.LANGUAGE_NAME[Constant.LANGUAGE_CHINESE_CANTONESE]);
        rbMandarin.setText(Constant.LANGUAGE_NAME[Constant.LANGUAGE_CHINESE_MANADRIN]);

        showSettings();

        swNewOrderTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.edit().putBoolean(Constant.PREF_NEW_ORDER_TTS, isChecked).commit();
            }
        });

        swTrafficNewsTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.edit().putBoolean(Constant.PREF_TRAFFIC_NEWS_TTS, isChecked).commit();
            }
        });

        swPromptInstallTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // checkTTSEngine shows its install prompt only while the value is "yes"
                preference.edit().putString(Constant.PREF_PROMPT_INSTALL_GOOGLE_TTS, isChecked ? "yes" : "no").commit();
            }
        });

        swBigOrderTextSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.edit().putBoolean(Constant.PREF_BIG_ORDER_TEXT_SIZE, isChecked).commit();
            }
        });

        swShowNewOrderAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.edit().putBoolean(Constant.PREF_SHOW_NEW_ORDER_ALERT, isChecked).commit();
            }
        });

        rgLanguage.setOnCheckedChangeListener(languageListener);

        rgOrderTextSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two larger buttons, the normal button included, stores the
                // first step, 0.
                int size = ORDER_TEXT_SIZES[0];
                if (checkedId == R.id.radio_order_text_size_large_fragment_setting) {
                    size = ORDER_TEXT_SIZES[1];
                } else if (checkedId == R.id.radio_order_text_size_larger_fragment_setting) {
                    size = ORDER_TEXT_SIZES[2];
                }
                // Stores pixels (0, 6 or 12) rather than the button index, because
                // OrderListAdapter adds the value as it is.
                preference.edit().putInt(Constant.PREF_ORDER_TEXT_SIZE, size).commit();
            }
        });

        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_SETTING);
        return view;
    }

    /**
     * Sets every control from the stored values, with the defaults the readers use. Called before
     * the listeners are set, so showing the values stores nothing.
     */
    private void showSettings() {
        swNewOrderTTS.setChecked(preference.getBoolean(Constant.PREF_NEW_ORDER_TTS, true));
        swTrafficNewsTTS.setChecked(preference.getBoolean(Constant.PREF_TRAFFIC_NEWS_TTS, true));
        // A missing key counts as "yes". Any other stored string, "no" included, shows the switch
        // off.
        swPromptInstallTTS.setChecked(preference.getString(Constant.PREF_PROMPT_INSTALL_GOOGLE_TTS, "yes").equals("yes"));
        swBigOrderTextSize.setChecked(preference.getBoolean(Constant.PREF_BIG_ORDER_TEXT_SIZE, false));
        swShowNewOrderAlert.setChecked(preference.getBoolean(Constant.PREF_SHOW_NEW_ORDER_ALERT, true));

        showLanguage();

        // Compares ranges, not exact values, so any stored size still checks a button: 8 shows
        // large, 20 shows larger, and a negative value shows normal.
        int orderTextSize = preference.getInt(Constant.PREF_ORDER_TEXT_SIZE, 0);
        if (orderTextSize >= ORDER_TEXT_SIZES[2]) {
            rgOrderTextSize.check(R.id.radio_order_text_size_larger_fragment_setting);
        } else if (orderTextSize >= ORDER_TEXT_SIZES[1]) {
            rgOrderTextSize.check(R.id.radio_order_text_size_large_fragment_setting);
        } else {
            // The normal button is checked explicitly, so the group always has one selection.
            rgOrderTextSize.check(R.id.radio_order_text_size_normal_fragment_setting);
        }
    }

    /**
     * initLanguage stores one of the two names on the first start that finds a voice; before that
     * neither button is checked.
     */
    private void showLanguage() {
        String languageName = preference.getString(Constant.PREF_LANGUAGE, "");
        if (languageName.equals(Constant.LANGUAGE_NAME[Constant.LANGUAGE_CHINESE_CANTONESE])) {
            rgLanguage.check(R.id.radio_cantonese_fragment_setting);
        } else if (languageName.equals(Constant.LANGUAGE_NAME[Constant.LANGUAGE_CHINESE_MANADRIN])) {
            rgLanguage.check(R.id.radio_mandarin_fragment_setting);
        } else {
            rgLanguage.clearCheck();
        }
    }

    /**
     * Stores the language name under "language" and sets the speech engine to it, the same way
     * initLanguage does at start. A voice the engine reports as missing (checkLanguage 0) is not
     * kept, since initLanguage would replace it at the next start; while the engine is not ready
     * (-1) the name is stored and initLanguage applies it at the next start.
     */
    private void changeLanguage(int language, Locale locale) {
        Text2SpeechHelper helper = Text2SpeechHelper.getInstance();
        // The language is checked before anything is stored, so a choice whose voice is missing
        // never reaches the preference.
        int available = helper.checkLanguage(locale);

        if (available == 0) {
            Toast.makeText(mContext, getString(R.string.setting_language_unavailable), Toast.LENGTH_LONG).show();
            // back to the stored choice, without storing it again
            rgLanguage.setOnCheckedChangeListener(null);
            // The listener is detached around this call; otherwise check() would fire
            // changeLanguage again and show the toast a second time.
            showLanguage();
            rgLanguage.setOnCheckedChangeListener(languageListener);
            return;
        }

        // Stores LANGUAGE_NAME[language], the string showLanguage and initLanguage compare
        // against.
        preference.edit().putString(Constant.PREF_LANGUAGE, Constant.LANGUAGE_NAME[language]).commit();

        if (available == 1) {
            helper.setLanguage(locale);
        }
    }
}
