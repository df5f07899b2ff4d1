/*
 * Cancels an order. The user ticks reasons from a fixed list and/or types another reason, then
 * submits. Each row tap records that position's checked state in reasonMap. The title button
 * requires at least one reason, then a background thread joins the checked positions into a comma
 * list and calls /order/cancel with the order id from the launching intent. MyHandler gets the
 * reply on the main thread: on success it returns to MainActivity and finishes this screen, and on
 * failure it shows a toast.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 取消订单
 */
public class OrderCancelActivity extends BaseActivity {
    public static final String ARGS_ORDER_ID = "order_id";
    private static final String TAG = OrderCancelActivity.class.getName();
    /**
     * The what code for the cancel reply, matched in handleMessage.
     */
    private static final int HANDLE_ORDER_CANCEL = 0x100;
    /**
     * Maps a position in the reason list to its checked state. An entry exists only after its row
     * has been tapped, and unchecking stores false instead of removing the entry.
     */
    // Rows are ticked on the main thread while the submit thread reads the map.
    private Map<Integer, Boolean> reasonMap = new ConcurrentHashMap<>();
    private Button btnTitle;
    private ListView listView;
    private EditText editTextOtherReason;
    private String orderId;
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_cancel);
        buildActivity(this, "取消订单");
    }

    @Override
    protected void initView() {
        btnTitle = (Button) findViewById(R.id.btnTitle);
        btnTitle.setText("提交");
        listView = (ListView) findViewById(R.id.listItem);
        editTextOtherReason = (EditText) findViewById(R.id.editTextOtherReason);
    }

    @Override
    protected void bindAction() {
        // 提交
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This becomes true if any stored value is true. An entry left false after
                // unchecking does not count.
                boolean checkOne = false;
                for (boolean item : reasonMap.values()) {
                    checkOne |= item;
                }
                // The text is read on the main thread and captured as final, so the worker thread
                // uses this snapshot instead of the live EditText.
                final String otherReason = editTextOtherReason.getText().toString();
                // 至少要有一项被选择，或者输入其他原因
                boolean checkReason = checkOne | StringUtils.isNotBlank(otherReason);
                if (!checkReason) {
                    Toast.makeText(OrderCancelActivity.this, "请选择或输入取消原因", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request runs off the main thread because Android rejects network calls
                // there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        StringBuilder reason = new StringBuilder("");
                        // Checked positions are joined in the map's iteration order, each followed
                        // by a comma. For example, positions 0 and 2 give "0,2,", which becomes
                        // "0,2" below. With nothing checked, the value sent is the empty string.
                        for (Integer key : reasonMap.keySet()) {
                            if (reasonMap.get(key)) {
                                reason.append(key).append(",");
                            }
                        }
                        params.put("order_id", orderId);
                        params.put("reason", StringUtils.substringBeforeLast(reason.toString(), ","));
                        if (StringUtils.isNotBlank(otherReason)) {
                            // The other reason is sent only when it is non-blank, and it is
                            // trimmed first, so surrounding spaces are not sent.
                            params.put("other_reason", StringUtils.trim(otherReason));
                        }

                        CustomHttpClient.sendGet(OrderCancelActivity.this, "/order/cancel", params, myHandler, HANDLE_ORDER_CANCEL, BaseResponse.class, true);
                    }
                }).start();
            }
        });
    }

    @Override
    protected void bindData() {
        // 订单Id
        orderId = getIntent().getStringExtra(ARGS_ORDER_ID);
        // 取消原因列表
        String[] nameArr = getResources().getStringArray(R.array.arrays_cancel_reason);
        List<Map<String, String>> listItems = new ArrayList<>();
        // Each reason name becomes a one-entry map under "text", which the SimpleAdapter binds to
        // textViewReason in every row. Row positions therefore equal indexes into
        // arrays_cancel_reason.
        for (String name : nameArr) {
            Map<String, String> listItem = new HashMap<>();
            listItem.put("text", name);
            listItems.add(listItem);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.cancel_list_item,
                new String[]{"text"}, new int[]{R.id.textViewReason});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap toggles the row's own CheckBox and stores its new state under the row
                // position. That position is what is later sent as a reason code.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBox.toggle();
                reasonMap.put(position, checkBox.isChecked());
                Log.d(TAG, "reasonMap:" + String.valueOf(reasonMap));
            }
        });
    }

    /**
     * The handler holds the activity weakly, so a late reply does not keep it alive. If the
     * activity has been collected, the reply is ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<OrderCancelActivity> weakReference;

        MyHandler(OrderCancelActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderCancelActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_ORDER_CANCEL:
                    BaseResponse obj = (BaseResponse) msg.obj;
                    if (obj.isApiSuccess()) {
                        // On success the application's have-order flag is cleared before the app
                        // goes to MainActivity. This screen then finishes and leaves the back
                        // stack.
                        activity.application.setHaveOrder(false);
                        Intent intent = new Intent();
                        intent.setClass(activity, MainActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "取消订单失败，请联系客服", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
