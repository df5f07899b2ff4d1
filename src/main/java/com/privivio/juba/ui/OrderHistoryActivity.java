/*
 * Lists the user's past orders and opens the evaluation screen for a tapped one. Each onResume
 * shows the loading dialog and starts a background thread that calls CustomHttpClient.sendGet for
 * "/order/history", passing myHandler and HANDLE_ORDER_HISTORY. MyHandler then dismisses the
 * dialog and either fills the list with a HistoryOrderAdapter or shows a failure toast.
 * loadingDialog is created in bindData, so bindData must have run before the first onResume.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.adapter.HistoryOrderAdapter;
import com.privivio.juba.custom.CustomProgressDialog;
import com.privivio.juba.model.Order;
import com.privivio.juba.model.OrderHistoryResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderHistoryActivity extends BaseActivity {

    //通信句柄
    private static final int HANDLE_ORDER_HISTORY = 0x100;

    //页面元素
    private ListView listItem;

    //message句柄
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_history);
        buildActivity(this, "历史记录");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the evaluation screen reloads the list.
        findHistory();
    }

    @Override
    protected void initView() {
        // 绑定页面元素
        listItem = (ListView) findViewById(R.id.listItem);
    }

    @Override
    protected void bindAction() {
        this.listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textViewOrderNo = (TextView) view.findViewById(R.id.textViewOrderNo);
                // The order id is whatever follows the last colon in the row's order-number text;
                // e.g. "No:123" gives "123", and text with no colon gives an empty string.
                String orderId = StringUtils.substringAfterLast(
                        textViewOrderNo.getText().toString(), ":"
                );
                Intent intent = new Intent();
                intent.setClass(OrderHistoryActivity.this, StrokeEvaluateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void bindData() {
        loadingDialog = CustomProgressDialog.create(this, null, false, null);
    }

    private void findHistory() {
        loadingDialog.show();
        new Thread(new Runnable() {
            public void run() {
                CustomHttpClient.sendGet(OrderHistoryActivity.this,
                                        "/order/history",
                                        null,
                                        myHandler,
                                        HANDLE_ORDER_HISTORY,
                                        OrderHistoryResponse.class,
                                        true
                );
            }
        }).start();
    }

    /**
     * Static and holding the activity only weakly, so a pending reply does not keep a finished
     * activity alive; once the activity is collected the message is dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<OrderHistoryActivity> weakReference;

        MyHandler(OrderHistoryActivity activity) {
            weakReference = new WeakReference<OrderHistoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            OrderHistoryActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_ORDER_HISTORY:
                    // The dialog is dismissed before the success check, so it also closes on
                    // failure.
                    activity.loadingDialog.dismiss();
                    OrderHistoryResponse response = (OrderHistoryResponse)msg.obj;
                    if (response.isApiSuccess()) {
                        // Orders are copied into a new list for a new adapter, which replaces the
                        // previous one on every load.
                        List<Order> items = new ArrayList<Order>();
                        for (Order order : response.getList()) {
                            items.add(order);
                        }
                        HistoryOrderAdapter adapter = new HistoryOrderAdapter(activity, items);
                        activity.listItem.setAdapter(adapter);
                    } else {
                        Toast toast=Toast.makeText(activity, "查询历史订单失败。", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }

        }

    }
}
