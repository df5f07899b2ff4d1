/*
 * Title bar fragment: it takes its title text from the TITLE_NAME argument in onCreate, inflates
 * its layout only once and reuses that view, and its back button finishes the host activity.
 */
package com.privivio.juba.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivio.juba.R;

public class TitleFragment extends Fragment {
	public static final String TITLE_NAME = "title_name";

	private View mView;

	private ImageView imageButtonGoBack;
	private TextView topTitle;

	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is used without a null check, so the fragment must be given an arguments
		// Bundle; without the key the title stays null.
		if (getArguments().containsKey(TITLE_NAME)) {
			this.title = getArguments().getString(TITLE_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (mView == null) {
			mView = inflater.inflate(R.layout.title, container, false);
			initView();
			bindData();
		}
		return mView;
	}

	private void bindData() {
		topTitle.setText(title);
	}

	private void initView() {
		imageButtonGoBack = (ImageView) mView.findViewById(R.id.btn_go_back);
		imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		topTitle = (TextView) mView.findViewById(R.id.topTitle);
	}

}
