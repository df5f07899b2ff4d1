/*
 * Shows one driver's photo, name, id and star grade, and lets the user phone the driver. The
 * values arrive as string arguments under the five public keys and are copied to fields in
 * onCreate. They are bound to views the first time onCreateView inflates the layout.
 */
package com.privivio.juba.ui;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privivio.juba.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class OrderInfoFragment extends Fragment {

    /**
     * Keys a caller puts into the fragment's arguments Bundle; each is optional, and a missing key
     * leaves its field null.
     */
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String DRIVER_NAME = "DRIVER_NAME";
    public static final String DRIVER_ID = "DRIVER_ID";
    public static final String DRIVER_GRADE = "DRIVER_GRADE";
    public static final String DRIVER_PHONE = "DRIVER_PHONE";

    private String imageUrl;
    private String driverName;
    private String driverId;
    private String driverGrade;
    private String driverPhone;//司机电话

    private View mView;

    // 页面元素
    private RatingBar ratingbarGrade;
    private TextView textViewDriverId;
    private TextView textViewDriverName;
    private ImageView imageViewDriverHead;
    private ImageButton imageButtonCallDriver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        if (getArguments().containsKey(IMAGE_URL)) {
            imageUrl = getArguments().getString(IMAGE_URL);
        }
        if (getArguments().containsKey(DRIVER_NAME)) {
            driverName = getArguments().getString(DRIVER_NAME);
        }
        if (getArguments().containsKey(DRIVER_ID)) {
            driverId = getArguments().getString(DRIVER_ID);
        }
        if (getArguments().containsKey(DRIVER_GRADE)) {
            driverGrade = getArguments().getString(DRIVER_GRADE);
        }
        if (getArguments().containsKey(DRIVER_PHONE)) {
            driverPhone = getArguments().getString(DRIVER_PHONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in mView, so later calls return the same view and the binding
        // runs only once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_order_info, container, false);

            // initView must come first because bindData and bindAction use the views it looks up.
            initView();

            bindData();

            bindAction();
        }

        return mView;
    }

    /**
     * 绑定页面元素
     */
    private void initView() {
        textViewDriverName = (TextView) mView.findViewById(R.id.textViewDriverName);
        textViewDriverId = (TextView) mView.findViewById(R.id.textViewDriverId);
        imageViewDriverHead = (ImageView) mView.findViewById(R.id.imageViewDriverHead);
        ratingbarGrade = (RatingBar) mView.findViewById(R.id.ratingbarGrade);
        imageButtonCallDriver = (ImageButton) mView.findViewById(R.id.imageButtonCallDriver);
    }

    private void bindAction() {
        imageButtonCallDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no phone number there is nobody to call.
                if (StringUtils.isBlank(driverPhone)) {
                    return;
                }
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+driverPhone));
                startActivity(intent);
            }
        });
    }

    private void bindData() {
        // The photo is requested only for a non-blank URL; otherwise the image view keeps what the
        // layout gives it.
        if (StringUtils.isNotBlank(imageUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageUrl, imageViewDriverHead);
        }

        // A missing name or id sets null text, which TextView shows as empty.
        textViewDriverName.setText(driverName);
        textViewDriverId.setText(driverId);

        // The server grade uses a 10-point scale and the bar uses 5 stars, so 8 shows as 4 stars. A
        // missing or non-numeric grade shows no stars.
        ratingbarGrade.setRating(NumberUtils.toFloat(driverGrade) / 2);
    }

}
