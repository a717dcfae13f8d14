/*
 * Wallet summary screen. It shows total income, today's income and the point balance. Four buttons
 * replace the container with detail screens, and the image sends a lucky-draw request through the
 * host activity. Once the activity exists, income and point balances are requested from the host,
 * and the callbacks write the results into the text views found in onCreateView.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.syratro.hktaxidriver.model.WalletTrans;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.view.TransListAdapter;

import java.text.DateFormat;
import java.util.ArrayList;

public class WalletFragment extends BaseFragment {

    private static final DateFormat dateFormat = DateUtils.DATE_FORMAT_2;

    TransListAdapter mAdapter;
    Button mIncomeDetail, mPointDetail, mBeneficiaryDetail, mDailyPointClaimDetail, mBtnCashOut;
    ImageView mDraw;
    ArrayList<WalletTrans> mList;
    ListView mTransListView;
    TextView total_balance, money_balance, credit_balance, mTotalIncome, mTodayIncome, mTotalPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet, container, false);

        // The balance callbacks write into these views, so they must be looked up before the data
        // requests in onActivityCreated.
        mTodayIncome = (TextView) v.findViewById(R.id.today_income_wallet_fragment);
        mTotalIncome = (TextView) v.findViewById(R.id.total_income_wallet_fragment);
        mTotalPoint =  (TextView) v.findViewById(R.id.total_point_wallet_fragment);
        mIncomeDetail = (Button) v.findViewById(R.id.income_detail_wallet_fragment);
        mPointDetail = (Button) v.findViewById(R.id.point_detail_wallet_fragment);
        mDailyPointClaimDetail = (Button) v.findViewById(R.id.daily_point_claim_detail_wallet_fragment);
        mBeneficiaryDetail = (Button) v.findViewById(R.id.beneficiary_detail_wallet_fragment);

        mIncomeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.replaceContainerFragment(new WalletTransactionFragment());
            }
        });
        mPointDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.replaceContainerFragment(new PocketTransactionFragment());
            }
        });
        mDailyPointClaimDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.replaceContainerFragment(new DailyObjectiveFragment());
            }
        });
        mBeneficiaryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mContext.replaceContainerFragment(new BeneficiaryFragment());
            }
        });
        mDraw = (ImageView) v.findViewById(R.id.draw_fragment_wallet);
        mDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.luckyDrawTask();
            }
        });
        mContext.updateToolbar(10);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the text views exist when the callbacks fill them.
        // getIncomeData and getPointData each skip their request when mContext is null.
        getIncomeData();
        getPointData();
    }

    private void getIncomeData() {
        if (mContext != null) {
            mContext.getIncomeBalanceTask(new MainActivity.getIncomeBalanceCallBack() {
                @Override
                public void getIncomeBalanceCallBack(double totalIncome, double todayIncome) {
                    // String.valueOf on a double does no rounding: 1200 shows as "1200.0". Today's
                    // income gets a leading plus, so 35.5 shows as "+35.5".
                    mTotalIncome.setText(String.valueOf(totalIncome));
                    mTodayIncome.setText("+"+todayIncome);
                }
            });
        }
    }

    private void getPointData() {
        if (mContext != null) {
            mContext.getPocketBalanceTask(new MainActivity.getPocketBalanceCallBack() {
                @Override
                public void getPocketBalanceCallBack(int pocketBalance, boolean dailyCheckinFreeClaim) {
                    // Only the point balance is shown; the daily check-in flag from the callback
                    // is not used here.
                    mTotalPoint.setText(String.valueOf(pocketBalance));
                }
            });
        }
    }

    /**
     * Public entry point that replaces the container with the lucky draw quiz screen.
     */
    public void go(){
        mContext.replaceContainerFragment(new LuckyDrawQuizFragment());
    }

}
