/*
 * Lets the user pick a top-up amount and a payment channel, then creates a trade on the server and
 * hands it to the matching payment SDK. Click listeners in bindAction keep payType and fee
 * current. The charge button sends both to a TradeCreateThread, whose result comes back on
 * MyHandler under a what code chosen from payType. MyHandler then launches the Alipay, WeChat Pay
 * or UnionPay flow, and the Alipay SDK reports back to the same handler under SDK_PAY_FLAG. The
 * UnionPay result arrives in onActivityResult, which reports it to the server using the
 * innerTradeNo saved when the trade was created.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.custom.CustomProgressDialog;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.model.TradeCreateAlipayResponse;
import com.privivio.juba.thread.TradeCreateThread;
import com.privivio.juba.tools.AlipayUtils;
import com.privivio.juba.tools.CustomHttpClient;
import com.privivio.juba.tools.PayResult;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.gallarel.Wxpay;

/**
 * @ClassName: com.privivio.juba.ui.ChargeActivity
 */
public class ChargeActivity extends BaseActivity {
    /**
     * What codes for trade-creation replies on MyHandler; they differ from SDK_PAY_FLAG and
     * SDK_CHECK_FLAG, so one handler can tell server replies apart from SDK callbacks.
     */
    private static final int HANDLE_ACCOUNT_USER_TRADE_CREATE_ALIPAY = 0x100;
    /**
     * 微信充值
     */
    private static final int HANDLE_ACCOUNT_USER_TRADE_CREATE_WEIXIN_PAY = 0x101;

    /**
     * 银联支付
     */
    private static final int HANDLE_ACCOUNT_USER_TRADE_CREATE_UNION_PAY = 0x102;
    /**
     * SDK_PAY_FLAG is passed to AlipayUtils.pay as the what code for the SDK result, which
     * MyHandler parses with PayResult.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    Intent intent;
    // 充值渠道
    private int payType = 6;
    /**
     * Amount sent as "fee". It starts at 100, so a charge works before any amount is touched. It
     * is replaced by the label of a checked amount button, and it is set to 0 when the custom
     * field is tapped or its input is rejected.
     */
    private double fee = 100;
    /**
     * Set only in the UnionPay branch of MyHandler; onActivityResult reads it to tell the server
     * which trade the result belongs to.
     */
    private String innerTradeNo;
    private TextView textViewPhone;
    private RadioButton radioButtonAlipay;
    private RadioButton radioButtonWeixinPay;
    private RadioButton radioButtonUnionPay;
    private View rlAlipay;
    private View rlWeixinPay;
    private View rlUnionPay;
    private Button buttonCharge;
    private RadioGroup radioGroupAmount;
    private EditText editTextCustomAmount;
    // IWXAPI 是第三方app和微信通信的openapi接口
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * MyHandler is built during construction on the main thread, so its messages run on the UI
     * thread, where the Toasts and dialogs it touches must run.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge);
        buildActivity(this, "充值");
    }

    @Override
    protected void initView() {
        // Only looks up views; bindAction and bindData dereference these fields, so they must run
        // after this.
        radioButtonAlipay = (RadioButton) findViewById(R.id.radioButtonAlipay);
        radioButtonWeixinPay = (RadioButton) findViewById(R.id.radioButtonWeixinPay);
        radioButtonUnionPay = (RadioButton) findViewById(R.id.radioButtonUnionPay);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        rlAlipay = findViewById(R.id.rlAlipay);
        rlWeixinPay = findViewById(R.id.rlWeixinPay);
        rlUnionPay = findViewById(R.id.rlUnionPay);
        buttonCharge = (Button) findViewById(R.id.buttonCharge);
        radioGroupAmount = (RadioGroup) findViewById(R.id.radioGroupAmount);
        editTextCustomAmount = (EditText) findViewById(R.id.editTextCustomAmount);
    }

    @Override
    protected void bindAction() {
        // 支付宝
        radioButtonAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearChecked unchecks all three payment buttons and re-checks the tapped one,
                // because this code keeps them exclusive by hand.
                clearChecked(v);
                // The payType values 6, 7 and 3 are sent as the "type" parameter, and they also
                // select the handler what code in the charge click.
                payType = 6;
            }
        });

        // 微信支付
        radioButtonWeixinPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChecked(v);
                payType = 7;
            }

        });

        // 银联支付
        radioButtonUnionPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChecked(v);
                payType = 3;
            }
        });

        // Tapping a channel's row does the same as tapping its button: clear all three, check this
        // one, set payType.
        rlAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllChecked();
                radioButtonAlipay.setChecked(true);
                payType = 6;
            }
        });

        rlWeixinPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllChecked();
                radioButtonWeixinPay.setChecked(true);
                payType = 7;
            }
        });

        rlUnionPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllChecked();
                radioButtonUnionPay.setChecked(true);
                payType = 3;
            }
        });

        buttonCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未选择金额时，每次点击都重新读取输入的金额
                RadioButton amount = (RadioButton) radioGroupAmount.findViewById(radioGroupAmount.getCheckedRadioButtonId());
                // amount is the button radioGroupAmount reports as checked; when it is not
                // checked, the fee is taken from the custom field instead.
                if (!amount.isChecked()) {
                    try {
                        // Example: "0.5" parses to 0.5 and fails the check below, so it shows the
                        // minimum-amount toast and returns with fee 0 and no request. "abc"
                        // throws, becomes 0 and takes the same path.
                        fee = Double.valueOf(editTextCustomAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        // 未输入或输入无效的金额
                        fee = 0d;
                    }
                    if (fee < 1) {
                        Toast.makeText(ChargeActivity.this, "最低充值金额1元", Toast.LENGTH_SHORT).show();
                        fee = 0d;
                        return;
                    }
                }
                // The dialog is dismissed in each trade-creation case of MyHandler.
                loadingDialog.show();

                Map<String, String> params = new HashMap<String, String>();
                params.put("fee", String.valueOf(fee));
                params.put("type", String.valueOf(payType));
                int handleWhat;
                // Maps payType to the what code the reply will carry, so MyHandler launches the
                // SDK that matches the chosen channel; any other payType falls back to the Alipay
                // code.
                switch (payType) {
                    case 3:
                        handleWhat = HANDLE_ACCOUNT_USER_TRADE_CREATE_UNION_PAY;
                        break;
                    case 6:
                        handleWhat = HANDLE_ACCOUNT_USER_TRADE_CREATE_ALIPAY;
                        break;
                    case 7:
                        handleWhat = HANDLE_ACCOUNT_USER_TRADE_CREATE_WEIXIN_PAY;
                        break;
                    default:
                        handleWhat = HANDLE_ACCOUNT_USER_TRADE_CREATE_ALIPAY;
                }
                TradeCreateThread tradeCreateThread = new TradeCreateThread(ChargeActivity.this, params, myHandler, handleWhat);
                // The network call runs off the UI thread, and its result is delivered through
                // myHandler.
                new Thread(tradeCreateThread).start();
            }

        });

        // 充值金额变化监听器
        radioGroupAmount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // Derives fee from the button label by dropping the 元 suffix, so a label of "50元"
                // gives 50.0. A label that is still not a number after that throws
                // NumberFormatException here.
                fee = Double.valueOf(radioButton.getText().toString().replace("元", ""));
            }
        });
        editTextCustomAmount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) radioGroupAmount.findViewById(radioGroupAmount.getCheckedRadioButtonId());
                // Tapping the custom field unchecks the preset amount and zeroes fee, so the
                // charge click must read and validate the typed amount.
                radioButton.setChecked(false);
                fee = 0d;
            }
        });
    }

    /**
     * Unchecks every payment button; the callers then check exactly one, so only the selected
     * channel shows as ticked.
     */
    private void clearAllChecked() {
        radioButtonAlipay.setChecked(false);
        radioButtonWeixinPay.setChecked(false);
        radioButtonUnionPay.setChecked(false);
    }

    /**
     * v must be one of the payment RadioButtons, since it is cast without a check.
     */
    private void clearChecked(View v) {
        clearAllChecked();
        RadioButton radioButton = (RadioButton) v;
        radioButton.setChecked(true);
    }

    @Override
    protected void bindData() {
        intent = this.getIntent();

        // Creates the loading dialog that the charge click shows and MyHandler dismisses.
        loadingDialog = CustomProgressDialog.create(this, null, false, null);
        textViewPhone.setText(application.getAppUser().getPhoneNumber());
    }

    /**
     * Holds the activity only weakly, so pending messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped by the null check.
     */
    private static class MyHandler extends Handler {
        WeakReference<ChargeActivity> weakReference;

        MyHandler(ChargeActivity activity) {
            weakReference = new WeakReference<ChargeActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChargeActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string from the Alipay SDK; PayResult splits it so
                    // resultStatus can be compared with the codes below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        // Finishes only on confirmed success; pending and failed results leave the
                        // screen open, so the user can charge again.
                        activity.finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                // All three trade cases cast msg.obj to TradeCreateAlipayResponse, so the server
                // reply for every channel must have that shape.
                case HANDLE_ACCOUNT_USER_TRADE_CREATE_ALIPAY: {
                    activity.loadingDialog.dismiss();
                    TradeCreateAlipayResponse tradeCreateAlipayResponse = (TradeCreateAlipayResponse) msg.obj;

                    // On success the Alipay order uses the current fee, for example 100 becomes
                    // "100.0", plus the server's inner transaction id and notify URL. The SDK
                    // posts its outcome back to this handler as SDK_PAY_FLAG.
                    if (tradeCreateAlipayResponse.isApiSuccess()) {
                        // 进入支付页
                        AlipayUtils.pay(activity, activity.myHandler, SDK_PAY_FLAG, String.valueOf(activity.fee), tradeCreateAlipayResponse.getInner_transaction_id(),
                                tradeCreateAlipayResponse.getNotify_url());
                    } else {
                        Toast.makeText(activity, "创建订单失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case HANDLE_ACCOUNT_USER_TRADE_CREATE_WEIXIN_PAY: {
                    activity.loadingDialog.dismiss();
                    TradeCreateAlipayResponse tradeCreateAlipayResponse = (TradeCreateAlipayResponse) msg.obj;

                    // The whole response is handed to Wxpay.sendPayReq with the activity's IWXAPI;
                    // this class handles no result for this channel.
                    if (tradeCreateAlipayResponse.isApiSuccess()) {
                        // 进入支付页
                        Wxpay.sendPayReq(tradeCreateAlipayResponse, activity.msgApi);
                    } else {
                        Toast.makeText(activity, "创建订单失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case HANDLE_ACCOUNT_USER_TRADE_CREATE_UNION_PAY: {
                    activity.loadingDialog.dismiss();
                    TradeCreateAlipayResponse tradeCreateAlipayResponse = (TradeCreateAlipayResponse) msg.obj;

                    if (tradeCreateAlipayResponse.isApiSuccess()) {
                        // Saved before the plugin starts because onActivityResult needs it to
                        // report the outcome.
                        activity.innerTradeNo = tradeCreateAlipayResponse.getInner_transaction_id();
                        // 进入支付页
                        String serverMode = "00";
                        // UnionPay is started with the server's transaction_id, not the inner id;
                        // its result returns through onActivityResult.
                        int ret = UPPayAssistEx.startPay(activity, null, null, tradeCreateAlipayResponse.getTransaction_id(), serverMode);
                        // 未安装银联支付插件
                        if (ret == -1) {
                            UPPayAssistEx.installUPPayPlugin(activity);
                        }
                    } else {
                        Toast.makeText(activity, "创建订单失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result Intent with data is processed. The pay_result extra is mapped to a message
        // and to the status sent to the server: success gives "1", fail "0" and cancel "9". Any
        // other value shows an empty toast and sends "0".
        if (data != null) {
            //判断支付结果
            String msg = "";
            String str = data.getExtras().getString("pay_result");
            String ps = "0";
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";
                ps = "1";
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
                ps = "0";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
                ps = "9";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

            // The status is copied into a final local so the anonymous Runnable can read it.
            final String payStatus = ps;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("inner_transaction_id", innerTradeNo);
                    params.put("pay_status", payStatus);

                    // The reply is posted with what 0, which matches no case in MyHandler, so it
                    // is ignored.
                    CustomHttpClient.sendGet(ChargeActivity.this, "/account/ju8user/sync/paymentNotify", params, myHandler,
                            0, BaseResponse.class, true);
                }
            }).start();

        }
    }
}
