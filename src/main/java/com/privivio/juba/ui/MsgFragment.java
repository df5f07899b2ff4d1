/*
 * Shows an order message count in one text view. The count is read from the MSG_COUNT argument in
 * onCreate. onCreateView inflates and fills the layout only on its first call and returns the
 * cached view after that.
 */
package com.privivio.juba.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privivio.juba.R;

public class MsgFragment extends Fragment {
    public static final String MSG_COUNT = "MSG_COUNT";
    private View mView;
    private int msgCount;
    private TextView textViewMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the key, msgCount stays 0.
        if (args.containsKey(MSG_COUNT)) {
            msgCount = args.getInt(MSG_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_msg, container, false);
            initView();
            bindData();
        }

        return mView;
    }

    private void bindData() {
        // The order_msg resource is used as a format pattern, with msgCount as its one argument.
        textViewMsg.setText(String.format(getResources().getText(R.string.order_msg).toString(), msgCount));
    }

    private void initView() {
        textViewMsg = (TextView) mView.findViewById(R.id.textViewMsg);
    }
}
