/*
 * Collects complaint reasons for one order and submits them to the server. Tapping a list row
 * toggles its checkbox and records the row position in reasonMap. The title button checks that at
 * least one reason is ticked or typed, then a background thread sends the ticked positions and the
 * typed text to /order/complaint. The reply comes back on MyHandler, which shows the outcome and
 * closes the screen. The order id must arrive in the launching intent under ARGS_ORDER_ID.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.custom.MyListView;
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
 * @ClassName: com.privivio.juba.ui.ComplaintsActivity
 * @Description: 投诉页面
 */
public class ComplaintsActivity extends BaseActivity {

    /**
     * Intent extra key for the order id that bindData reads and the submit thread sends as
     * "order_id".
     */
    public static final String ARGS_ORDER_ID = "order_id";
    /**
     * What codes for MyHandler; only HANDLE_ORDER_COMPLAINT is passed to sendGet in this class.
     */
    public static final int HANDLE_FEEDBACK = 0x100;
    public static final int HANDLE_ORDER_COMPLAINT = 0x101;
    private Button btnTitle;
    private MyListView listView;
    private EditText editTextOtherReason;
    private String orderId;
    // Rows are ticked on the main thread while the submit thread reads the map.
    private Map<Integer, Boolean> reasonMap = new ConcurrentHashMap<Integer, Boolean>();
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaints);
        buildActivity(this, "投诉");
    }

    @Override
    protected void initView() {
        btnTitle = (Button) findViewById(R.id.btnTitle);
        btnTitle.setText("提交");
        listView = (MyListView) findViewById(R.id.listView);
        editTextOtherReason = (EditText) findViewById(R.id.editTextOtherReason);
    }

    @Override
    protected void bindAction() {
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row toggled back off stays in the map as false, so the values are OR-ed
                // together rather than the map size being tested.
                boolean flag = false;
                for (boolean bl : reasonMap.values()) {
                    flag |= bl;
                }
                // Typed text alone is enough, but whitespace-only text does not count.
                flag |= StringUtils.isNotBlank(editTextOtherReason.getText().toString());
                if (!flag) {// 请选择或输入原因
                    Toast.makeText(ComplaintsActivity.this, "请选择或输入原因", Toast.LENGTH_SHORT).show();
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<String, String>();
                        StringBuffer reason = new StringBuffer("");
                        // Builds a comma list of ticked positions: rows 0 and 2 ticked give
                        // "0,2,", which substringBeforeLast trims to "0,2". With only typed text
                        // the list stays empty and "reason" is sent as an empty string. The order
                        // follows the map's iteration, not necessarily the row order.
                        for (Integer key : reasonMap.keySet()) {
                            if (reasonMap.get(key)) {
                                reason.append(key).append(",");
                            }
                        }
                        params.put("order_id", orderId);
                        params.put("reason", StringUtils.substringBeforeLast(reason.toString(), ","));
                        String otherReason = editTextOtherReason.getText().toString();
                        if (StringUtils.isNotBlank(otherReason)) {
                            // other_reason is sent only when it is non-blank, trimmed of
                            // surrounding whitespace.
                            params.put("other_reason", StringUtils.trim(otherReason));
                        }

                        CustomHttpClient.sendGet(ComplaintsActivity.this, "/order/complaint", params, myHandler,
                                HANDLE_ORDER_COMPLAINT, BaseResponse.class, true);
                    }
                }).start();

            }
        });
    }

    @Override
    protected void bindData() {
        Intent intent = this.getIntent();
        orderId = intent.getStringExtra(ARGS_ORDER_ID);

        // Each string of arrays_complains becomes one row whose text fills R.id.textView; the row
        // position is what gets sent as the reason on submit.
        String[] nameArr = getResources().getStringArray(R.array.arrays_complains);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (String s : nameArr) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("name", s);
            items.add(item);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.complaints_list_item,
                new String[] { "name" }, new int[] { R.id.textView });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBox.toggle();
                // Stores the state after the toggle, keyed by position, so tapping a row twice
                // records false.
                reasonMap.put(position, checkBox.isChecked());
            }
        });

    }

    /**
     * The weak reference lets a finished activity be collected; replies that arrive after that are
     * dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ComplaintsActivity> weakReference;

        MyHandler(ComplaintsActivity activity) {
            weakReference = new WeakReference<ComplaintsActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ComplaintsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_FEEDBACK: {// 意见
                    BaseResponse baseResponse = (BaseResponse) msg.obj;
                    if (!baseResponse.isApiSuccess()) {// 提交出错
                        Toast.makeText(activity, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    // The screen closes whether or not the submission succeeded; the server's msg
                    // is shown only on failure.
                    activity.finish();
                    break;
                }
                case HANDLE_ORDER_COMPLAINT: {
                    BaseResponse baseResponse = (BaseResponse) msg.obj;
                    if (baseResponse.isApiSuccess()) {
                        Toast.makeText(activity, "投诉成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    // Success shows a fixed message and failure shows the server's msg; both end
                    // the activity.
                    activity.finish();
                    break;
                }
            }
        }
    }
}
