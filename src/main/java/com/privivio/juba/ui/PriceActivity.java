/*
 * Loads the price table from the server once and lists each entry's time period and price.
 * bindData sends the request on a worker thread, and MyHandler, holding the activity only weakly,
 * receives the reply on the UI thread. On success it turns the Price list into maps that
 * SimpleAdapter binds to the two item text views; on failure it shows a toast and leaves the list
 * empty.
 */
package com.privivio.juba.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.privivio.juba.R;
import com.privivio.juba.custom.MyListView;
import com.privivio.juba.model.Price;
import com.privivio.juba.model.PriceListResponse;
import com.privivio.juba.tools.CustomHttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceActivity extends BaseActivity {

	private MyListView myListViewPrice;
	
	private static final int HANDLE_PRICE_LIST = 0x100;

	Intent intent;
	
	private MyHandler myHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		buildActivity(PriceActivity.this, "价格表");
		
	}

	@Override
	protected void initView() {
		myListViewPrice = (MyListView)findViewById(R.id.myListViewPrice);
	}

	@Override
	protected void bindAction() {
		
	}

	@Override
	protected void bindData() {
		intent = getIntent();

		//查询价格表
		new Thread(new Runnable(){
			@Override
			public void run(){
				// Sends no parameters; the reply comes back to myHandler as HANDLE_PRICE_LIST.
				CustomHttpClient.sendGet(PriceActivity.this, 
						"/price/list", 
						null, 
						myHandler, 
						HANDLE_PRICE_LIST, 
						PriceListResponse.class, 
						false);
			}
		}).start();
	}
	
	
	/*------------------------------------------Handler--------------------------------------------*/
	
	private static class MyHandler extends Handler {
		
		WeakReference<PriceActivity> weakReference;
		
		MyHandler(PriceActivity activity) {
			weakReference = new WeakReference<PriceActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns early if the activity has been collected, since its views can no longer be
			// updated.
			PriceActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case HANDLE_PRICE_LIST:{
				PriceListResponse resp = (PriceListResponse)msg.obj;
				if(resp.isApiSuccess()){
					List<Price> list = resp.getList();
					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
					
					// Keys put here must match the from array below, and each maps to the view at
					// the same index in the to array; an empty list gives an empty table.
					for(Price price : list){
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("time_period", price.getTime_period());
						listItem.put("price", price.getPrice());
						listItems.add(listItem);
					}
					
					SimpleAdapter adapter = new SimpleAdapter(activity, 
							   listItems, 
							   R.layout.price_list_item, 
							   new String[]{"time_period", "price"},   
							   new int[]{R.id.textViewTimePeriod, R.id.textViewPrice});
					
					activity.myListViewPrice.setAdapter(adapter);
				}
				else{
					Toast.makeText(activity, "查询价格表失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		}	
		
	}
}
