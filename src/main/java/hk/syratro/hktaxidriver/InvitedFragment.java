/*
 * Lets the signed-in driver enter who invited them. When the shared data holds a driver,
 * onCreateView shows the input row and wires the button to invitedTask. invited() hides the input
 * again, returns to the main screen, stores the entered text on the driver, and rebuilds any
 * UserInfoFragment so it is created afresh.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.syratro.hktaxidriver.model.Driver;

public class InvitedFragment extends BaseFragment{

	private static final String TAG = "InvitedFragment";
	private Driver me;
	private EditText mEditTextInvited;
	private TextView mTextViewInvited;
	private LinearLayout mLinearLayoutInvited;
	private Button mButtonInvited;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invited, container, false);

		mTextViewInvited = (TextView) view.findViewById(R.id.invited);
		mEditTextInvited = (EditText) view
				.findViewById(R.id.edittext_user_info_edit_invited);
		mLinearLayoutInvited = (LinearLayout) view
				.findViewById(R.id.user_info_invited);
		mButtonInvited = (Button) view.findViewById(R.id.invited_button);
		me = mContext.getData().me;
		// With no driver, the button gets no listener and the toolbar is left as it was.
		if(me != null)
			initilize();
		return view;
	}

	private void initilize(){
		mLinearLayoutInvited.setVisibility(View.VISIBLE);
		mTextViewInvited.setVisibility(View.GONE);

		mButtonInvited.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mContext.invitedTask(mEditTextInvited.getText().toString());
			}
		});

		mContext.updateToolbar(49);
	}

	public void invited(){
		mLinearLayoutInvited.setVisibility(View.GONE);
		mTextViewInvited.setVisibility(View.VISIBLE);
		mContext.goBackMainScreen();
		// The field is read again here, so the stored value is whatever it holds now, not
		// necessarily what was sent to invitedTask.
		mContext.getData().me.invited_by = mEditTextInvited.getText().toString();
		final UserInfoFragment userInfoFragment = (UserInfoFragment) mContext.mFragmentManager.findFragmentByTag("UserInfoFragment");
		// If no UserInfoFragment is present, nothing is removed or added.
		if(userInfoFragment == null) return;
		// The old instance is removed and a new one is added under the same tag, in two separate
		// transactions.
		mContext.mFragmentManager.beginTransaction()
				.remove(userInfoFragment)
				.commit();
		mContext.mFragmentManager.beginTransaction()
				.add(R.id.fragment_menu, new UserInfoFragment(), "UserInfoFragment")
				.commit();
	}

}
