/*
 * Lists the rows of the arrays_more string array, opening FeedbackActivity for the first row and
 * AgreementActivity for every other row.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privivio.juba.R;

/**
 * 更多：意见反馈、服务协议
 */
public class MoreActivity extends BaseActivity {

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		buildActivity(this, "更多");
	}

	@Override
	protected void initView() {
		list = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void bindAction() {
		// Any position other than 0 opens the agreement, so adding rows to arrays_more means
		// changing this choice as well.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 行序与 arrays_more 一致
				Intent intent = new Intent(MoreActivity.this,
						position == 0 ? FeedbackActivity.class : AgreementActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void bindData() {
		String[] rows = getResources().getStringArray(R.array.arrays_more);
		// ArrayAdapter puts each string into the TextView with id textView inside more_list_item,
		// so that layout must contain it.
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.more_list_item, R.id.textView, rows));
	}
}
