/*
 * Lists the user's coupons and returns the tapped one to the caller. Every onResume asks the
 * application for user info, whose reply on MyHandler fills both coupons and the list adapter from
 * the same list. A tap uses the row position to pick the coupon and puts its id and amount on the
 * launching intent as the RESULT_OK data.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.adapter.CouponAdapter;
import com.privivio.juba.custom.MyListView;
import com.privivio.juba.model.Coupon;
import com.privivio.juba.model.UserInfoResponse;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @ClassName: com.privivio.juba.ui.CouponActivity
 */
public class CouponActivity extends BaseActivity {

    public static final int HANDLE_INFO = 0x100;
    private static final String TAG = CouponActivity.class.getName();

    private MyListView listCoupon;
    private Intent intent;

    /**
     * Filled from the user info reply; row positions index into it because the adapter is built
     * from this list.
     */
    private List<Coupon> coupons;

    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon);
        buildActivity(this, "我的优惠券");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queried again on every resume, so the list reflects the current coupons each time the
        // screen returns.
        findUserInfo();
    }

    @Override
    protected void initView() {
        listCoupon = (MyListView) findViewById(R.id.listCoupon);
    }

    @Override
    protected void bindAction() {
        listCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "[onItemClick]position=" + position);
                Coupon coupon = coupons.get(position);
                // The result keys are coupon_id and coupon_amount; the launching intent is reused
                // as the result data.
                intent.putExtra("coupon_id", coupon.getId());
                intent.putExtra("coupon_amount", coupon.getMoney());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void bindData() {
        intent = this.getIntent();
    }

    private void findUserInfo() {
        // The reply arrives on myHandler under HANDLE_INFO.
        application.findUserInfo(myHandler, HANDLE_INFO, true);
    }

    /**
     * Holds the activity weakly; replies that arrive after it is gone are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<CouponActivity> weakReference;

        MyHandler(CouponActivity activity) {
            weakReference = new WeakReference<CouponActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CouponActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_INFO: {
                    UserInfoResponse userInfoResponse = (UserInfoResponse) msg.obj;// 用户主页信息
                    if (userInfoResponse.isApiSuccess()) {
                        // On failure the previous list stays and a toast reports the failed query.
                        activity.coupons = userInfoResponse.getCoupon();
                        CouponAdapter couponAdapter = new CouponAdapter(activity, activity.coupons);
                        activity.listCoupon.setAdapter(couponAdapter);
                    } else {
                        Toast.makeText(activity, "查询数据失败。", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }
}
