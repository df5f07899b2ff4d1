/*
 * Shows the user's message list. A background thread requests /ju8user/msg, and MyHandler receives
 * the reply on the main thread, stores the messages and builds the list adapter from them. Tapping
 * a row opens MsgActivity with that message's title, content and creation time. The handler writes
 * the msgs field and the click listener reads from it.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.privivio.juba.R;
import com.privivio.juba.adapter.MsgAdapter;
import com.privivio.juba.custom.MyListView;
import com.privivio.juba.model.Msg;
import com.privivio.juba.model.MsgResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 消息中心
 */
public class MsgCenterActivity extends BaseActivity {
    /**
     * The what code that tags the message-list reply on myHandler. handleMessage matches on it.
     */
    public static final int HANDLE_MSG = 0x100;
    private MyListView list;
    private List<Msg> msgs;
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_center);
        buildActivity(this, "消息中心");
    }

    @Override
    protected void initView() {
        list = (MyListView) findViewById(R.id.list);
    }

    @Override
    protected void bindAction() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MsgCenterActivity.this, MsgActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes msgs, which comes from the same reply that fed the adapter,
                // so each row matches its message.
                Msg msg = msgs.get(position);
                bundle.putString("title", msg.getTitle());
                bundle.putString("content", msg.getContent());
                bundle.putString("time", msg.getCreate_time());
                intent.putExtras(bundle);
                MsgCenterActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void bindData() {
        // The request runs on its own thread because Android rejects network calls on the main
        // thread. The reply is expected on myHandler under HANDLE_MSG, with a MsgResponse in obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomHttpClient.sendGet(MsgCenterActivity.this, "/ju8user/msg", null, myHandler, HANDLE_MSG, MsgResponse.class, true);
            }
        }).start();
    }

    /**
     * The class is static and holds the activity only weakly, so a queued reply does not keep a
     * finished activity alive. If the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<MsgCenterActivity> weakReference;

        MyHandler(MsgCenterActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgCenterActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_MSG:
                    MsgResponse obj = (MsgResponse) msg.obj;
                    // On a failed reply nothing changes: the list keeps its current adapter and
                    // msgs keeps its value.
                    if (obj.isApiSuccess()) {
                        activity.msgs = obj.getMsgs();
                        MsgAdapter adapter = new MsgAdapter(activity, obj.getMsgs());
                        activity.list.setAdapter(adapter);
                    }
                    break;
            }
        }
    }
}
