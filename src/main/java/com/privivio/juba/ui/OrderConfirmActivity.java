/*
 * Shows an order's cost and driver and lets the user pay online or in cash. bindData shows the
 * loading dialog and fetches order details on a background thread. MyHandler fills in the driver
 * fragment and cost from that reply, and then, whether or not it succeeded, requests user info.
 * The user-info reply sets the coupon count and the best coupon and closes the dialog. driveCost,
 * discountAmount and bestCoupon are shared by the handler, the coupon picker result and the pay
 * button. Online payment hands them to OrderPayActivity. Cash payment sends the full cost to the
 * pay endpoint with coupon id 0.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.custom.CustomProgressDialog;
import com.privivio.juba.model.Coupon;
import com.privivio.juba.model.OrderHistoryDetailResponse;
import com.privivio.juba.model.OrderPayResponse;
import com.privivio.juba.model.UserInfoResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OrderConfirmActivity extends BaseActivity {
    public static final String ARGS_ORDER_ID = "order_id";
    public static final String ARGS_KEY_COUPON_AMOUNT = "coupon_amount";
    /**
     * These are the what codes for the three replies MyHandler handles: order details, user info
     * and cash payment.
     */
    private static final int HANDLE_ORDER_HISTORY_INFO = 0x102;
    private static final int HANDLE_INFO = 0x103;
    private static final int HANDLE_ORDER_PAY = 0x104;
    private static final String TAG = "ConfirmOrderActivity";
    private String orderId;
    private boolean isShowDriverInfoFragment = false;
    private Button btnTitle;

    // 优惠币
    private View rlCoupon;
    /**
     * The coupon value subtracted from driveCost for display only. It is 0 until a best coupon
     * arrives or the user picks one.
     */
    private int discountAmount;
    private TextView textViewDiscountAmount;
    /**
     * The coupon forwarded to OrderPayActivity. It is set from the user-info reply or replaced by
     * the picker result, and it is null when neither provided one.
     */
    private Coupon bestCoupon;

    private TextView textViewCouponCount;
    private FrameLayout flCost;
    /**
     * The order cost parsed from the order-details reply. It stays 0.0 until that reply succeeds.
     */
    private double driveCost;
    private ImageView imageViewShowDetail;
    private TextView textViewCost;

    private LinearLayout llOffer;
    private LinearLayout llShowDetail;
    private TextView textViewBtnTip;

    /**
     * The driver name and phone are kept from the order-details reply so they can be forwarded to
     * OrderPayActivity.
     */
    private String driverName;
    private String driverPhone;

    private RadioButton radioButtonOnline;
    private RadioButton radioButtonCash;

    private View llPayConfirm;
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm);
        buildActivity(this, "确认订单");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the coupon picker opened from rlCoupon. A missing amount extra reads
        // as 0. The picked coupon takes the best coupon's place, so the pay screen gets its id and
        // amount.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    discountAmount = data.getIntExtra(ARGS_KEY_COUPON_AMOUNT, 0);
                    bestCoupon = new Coupon();
                    bestCoupon.setId(data.getStringExtra("coupon_id"));
                    bestCoupon.setMoney(discountAmount);
                    // This recomputes the shown total with the picked coupon's amount.
                    displayDiscountAmount();
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        textViewCost = (TextView) findViewById(R.id.textViewCost);
        imageViewShowDetail = (ImageView) findViewById(R.id.imageViewShowDetail);
        flCost = (FrameLayout) findViewById(R.id.flCost);
        llOffer = (LinearLayout) findViewById(R.id.llOffer);
        llShowDetail = (LinearLayout) findViewById(R.id.llShowDetail);
        textViewBtnTip = (TextView) findViewById(R.id.textViewBtnTip);
        textViewCouponCount = (TextView) findViewById(R.id.textViewCouponCount);
        textViewDiscountAmount = (TextView) findViewById(R.id.textViewDiscountAmount);
        btnTitle = (Button) findViewById(R.id.btnTitle);
        btnTitle.setText("投诉");

        radioButtonOnline = (RadioButton) findViewById(R.id.radioButtonOnline);
        radioButtonCash = (RadioButton) findViewById(R.id.radioButtonCash);
        rlCoupon = findViewById(R.id.rlCoupon);
        llPayConfirm = findViewById(R.id.llPayConfirm);
    }

    @Override
    protected void bindAction() {
        // 投诉
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderConfirmActivity.this, ComplaintsActivity.class);
                intent.putExtra(ARGS_ORDER_ID, orderId);
                startActivity(intent);
            }
        });
        // 支付方式选择-现金
        radioButtonCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cash hides the coupon row and shows the undiscounted cost, because the cash
                // request sends no coupon. llOffer uses INVISIBLE so its space stays in the
                // layout. Unchecking the online button here keeps the two choices exclusive.
                if (isChecked) {
                    rlCoupon.setVisibility(View.GONE);
                    radioButtonOnline.setChecked(false);
                    llOffer.setVisibility(View.INVISIBLE);
                    textViewCost.setText(String.valueOf(driveCost));
                    textViewBtnTip.setText(String.format("确认支付 %.1f元", driveCost));
                }
            }
        });
        // 支付方式选择-在线支付
        radioButtonOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Online shows the coupon row and offer area again and recomputes the discounted
                // total from the current discountAmount.
                if (isChecked) {
                    rlCoupon.setVisibility(View.VISIBLE);
                    radioButtonCash.setChecked(false);
                    llOffer.setVisibility(View.VISIBLE);
                    displayDiscountAmount();
                }
            }
        });
        // 确认支付
        llPayConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果选择的是“在线支付”，进入OrderPayActivity
                if (radioButtonOnline.isChecked()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("driver_name", driverName);
                    bundle.putString("driver_phone", driverPhone);
                    bundle.putString(OrderConfirmActivity.ARGS_ORDER_ID, orderId);
                    if (bestCoupon != null) {
                        bundle.putLong("coupon_id", bestCoupon.getIdLong());
                        bundle.putInt("coupon_amount", bestCoupon.getMoney());
                    } else {
                        bundle.putLong("coupon_id", 0);
                        bundle.putInt("coupon_amount", 0);
                    }
                    bundle.putDouble("cost", driveCost);
                    intent.putExtras(bundle);
                    intent.setClass(OrderConfirmActivity.this, OrderPayActivity.class);
                    startActivity(intent);
                    OrderConfirmActivity.this.finish();
                }
                // 现金支付
                else {
                    // The dialog stays up until the HANDLE_ORDER_PAY branch dismisses it.
                    loadingDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<>();
                            // The cash branch sends the undiscounted fee, pay_type 1 and coupon_id
                            // "0", whatever coupon is selected.
                            params.put("fee", String.valueOf(driveCost));
                            params.put("pay_type", String.valueOf(1));
                            params.put("coupon_id", "0");
                            params.put("order_id", orderId);
                            CustomHttpClient.sendGet(OrderConfirmActivity.this, "/ju8user/order/pay", params, myHandler, HANDLE_ORDER_PAY, OrderPayResponse.class, true);
                        }
                    }).start();
                }
            }
        });

        // 选择优惠币
        rlCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OrderConfirmActivity.this, CouponActivity.class);
                // Request code 0 is the one onActivityResult matches to read the picked coupon.
                startActivityForResult(intent, 0);
            }
        });
        imageViewShowDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到行程历史详情
                Intent intent = new Intent(OrderConfirmActivity.this, OrderHistoryDetailActivity.class);
                intent.putExtra(ARGS_ORDER_ID, orderId);
                startActivity(intent);
            }
        });
    }

    /**
     * The total is clamped at zero, so a coupon worth more than the cost shows 0. For example,
     * driveCost 35.5 with discount 10 shows 25.5 and the tip "确认支付 25.5元". A discount of 50 shows
     * 0.0. The discount label always shows the full coupon amount.
     */
    private void displayDiscountAmount() {
        double confirmAmount = driveCost - discountAmount;
        confirmAmount = confirmAmount > 0 ? confirmAmount : 0;
        textViewDiscountAmount.setText("已优惠 " + discountAmount + "元");
        textViewCost.setText(String.valueOf(confirmAmount));
        textViewBtnTip.setText(String.format("确认支付 %.1f元", confirmAmount));
    }

    @Override
    protected void bindData() {
        // The dialog is created before any request because the handler and the cash button both
        // use it. It stays up until the user-info reply closes it.
        loadingDialog = CustomProgressDialog.create(this, null, false, null);
        orderId = getIntent().getStringExtra(ARGS_ORDER_ID);
        loadingDialog.show();
        findOrderHistoryInfo();
    }

    private void findOrderHistoryInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", orderId);
                CustomHttpClient.sendGet(OrderConfirmActivity.this, "/order/history/info", params, myHandler, HANDLE_ORDER_HISTORY_INFO, OrderHistoryDetailResponse.class, true);
            }
        }).start();
    }

    private void findUserInfo() {
        // myHandler and HANDLE_INFO are passed so the reply lands in the HANDLE_INFO branch.
        application.findUserInfo(myHandler, HANDLE_INFO, true);
    }

    private static class MyHandler extends Handler {
        WeakReference<OrderConfirmActivity> weakReference;

        MyHandler(OrderConfirmActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderConfirmActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_ORDER_HISTORY_INFO:
                    OrderHistoryDetailResponse resp = (OrderHistoryDetailResponse) msg.obj;
                    if (resp.isApiSuccess()) {
                        // 司机信息
                        Bundle args = new Bundle();
                        args.putString("IMAGE_URL", resp.getDriver_img());
                        activity.driverName = resp.getDriver_name();
                        args.putString("DRIVER_NAME", resp.getDriver_name());
                        args.putString("DRIVER_ID", resp.getDriver_id());
                        args.putString("DRIVER_GRADE", resp.getGrade());
                        activity.driverPhone = resp.getDriver_phone();
                        args.putString("DRIVER_PHONE", resp.getDriver_phone());

                        OrderInfoFragment orderInfoFragment = new OrderInfoFragment();
                        orderInfoFragment.setArguments(args);
                        activity.getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.llDriverInfo, orderInfoFragment)
                                .commit();
                        activity.isShowDriverInfoFragment = true;

                        String cost = resp.getCost();
                        // driveCost keeps the parsed value for later arithmetic, while the label
                        // shows the server's string as is. The tip formats it to one decimal, so
                        // "35" appears as "确认支付 35.0元".
                        activity.driveCost = Double.valueOf(cost);
                        activity.textViewCost.setText(cost);
                        activity.textViewBtnTip.setText(String.format("确认支付 %.1f元", Float.valueOf(cost)));
                    }
                    // 请求用户信息
                    activity.findUserInfo();
                    break;
                case HANDLE_INFO:
                    // 优惠币信息
                    UserInfoResponse obj = (UserInfoResponse) msg.obj;
                    if (obj.isApiSuccess()) {
                        // 单元格提示
                        int count = obj.getValidCouponCount();
                        activity.textViewCouponCount.setText(count + " 张可用");
                        // bestCoupon is replaced by the reply's value, null included. Only a
                        // non-null coupon updates discountAmount and redraws the totals.
                        activity.bestCoupon = obj.getBestCoupon();
                        if (activity.bestCoupon != null) {
                            activity.discountAmount = activity.bestCoupon.getMoney();
                            activity.displayDiscountAmount();
                        }
                    }
                    // The dialog is dismissed whether or not the reply succeeded, which closes the
                    // one shown in bindData.
                    activity.loadingDialog.dismiss();
                    break;
                case HANDLE_ORDER_PAY:
                    // The dialog is dismissed before the outcome check, so it closes either way.
                    // Success finishes the screen, and failure leaves it open so another payment
                    // method can be tried.
                    activity.loadingDialog.dismiss();
                    OrderPayResponse pay = (OrderPayResponse) msg.obj;
                    if (pay.isApiSuccess()) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "支付失败，请尝试其他支付方式", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
