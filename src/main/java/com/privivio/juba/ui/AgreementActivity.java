/*
 * Shows the driving agreement text in a scrollable TextView under a title bar; it needs no
 * listeners or data, so bindAction and bindData are left empty.
 */
package com.privivio.juba.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.privivio.juba.R;

/**
 * 代驾协议
 */
public class AgreementActivity extends BaseActivity  {

	private TextView textViewContent;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.agreement);
        
        buildActivity(this, "代驾协议");
    }

	@Override
	protected void initView() {
		textViewContent = (TextView) findViewById(R.id.textViewContent);
		// Lets the TextView scroll its own text without an enclosing ScrollView.
		textViewContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		
	}
	@Override
	protected void bindAction() {
		
	}

	@Override
	protected void bindData() {
		
	}


}
