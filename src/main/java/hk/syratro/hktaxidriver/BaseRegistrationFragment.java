/*
 * Base for the registration screens: onAttach accepts only a Login2Activity host, throwing
 * IllegalStateException otherwise, and stores it in mActivity for subclasses.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class BaseRegistrationFragment extends Fragment {
    public Login2Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof Login2Activity)) {
            throw new IllegalStateException("The context is not valid. Please check recheck");
        }

        mActivity = (Login2Activity) context;
    }

}
