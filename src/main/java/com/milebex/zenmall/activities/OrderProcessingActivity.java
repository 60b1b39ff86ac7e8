/*
 * Confirms an order prepared earlier and shows its progress and outcome. The order code, shop name
 * and total come from intent extras and are shown at once. On first creation, onCreate sends a
 * ConfirmOrderRequest, and its listener moves mState from processing to done or failed. showState
 * maps mState to the visibility of the progress, result layout and buttons and to a status text.
 * mState is saved across recreation. The buttons and Back finish the activity with a result code
 * chosen from the state.
 */
package com.milebex.zenmall.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.models.ShopItem;
import com.milebex.zenmall.services.requests.ConfirmOrderRequest;

import java.util.Locale;

/**
 * Completes the order OrderConfirmationFragment prepared and shows the result. Started for result
 * 5; the result code tells the fragment where to go: 1 back, 2 the feed, 3 the order history.
 * After a failure the user goes back to the checkout (RESULT_CANCELED) to try again.
 */
public class OrderProcessingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result codes read by the caller. No code is set after a failure or while the order is still
     * processing, so the caller then gets RESULT_CANCELED.
     */
    public static final int RESULT_BACK = 1;
    public static final int RESULT_FEED = 2;
    public static final int RESULT_ORDERS_HISTORY = 3;

    /**
     * Screen states; the current one is saved in the instance state under STATE.
     */
    private static final int STATE_PROCESSING = 0;
    private static final int STATE_DONE = 1;
    private static final int STATE_FAILED = 2;
    private static final String STATE = "state";

    /**
     * Changed only by the request listener or by restoring the saved state in onCreate.
     */
    private int mState = STATE_PROCESSING;

    private View mProgress;
    private TextView mStatusText;
    private View mResultLayout;
    private View mFeedButton;
    private View mHistoryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_processing);

        mProgress = findViewById(R.id.progress);
        mStatusText = (TextView) findViewById(R.id.status_text);
        mResultLayout = findViewById(R.id.result_layout);
        mFeedButton = findViewById(R.id.feed_button);
        mHistoryButton = findViewById(R.id.history_button);
        findViewById(R.id.back_button).setOnClickListener(this);
        mFeedButton.setOnClickListener(this);
        mHistoryButton.setOnClickListener(this);

        TextView orderCode = (TextView) findViewById(R.id.order_code);
        orderCode.setText(getString(R.string.order_processing_code, getIntent().getStringExtra("order_code")));
        TextView shopName = (TextView) findViewById(R.id.shop_name);
        shopName.setText(getString(R.string.order_processing_shop, getIntent().getStringExtra("shop_name")));
        // Grouped like the checkout screen: 12345 becomes "12 345 Р".
        String total = String.format(Locale.getDefault(), "%,d", getIntent().getIntExtra("total_price", 0)).replace(',', ' ');
        TextView totalPrice = (TextView) findViewById(R.id.total_price);
        totalPrice.setText(getString(R.string.order_processing_total, total + " \u0420"));

        // The order is confirmed only once, not again when the activity is recreated.
        if (savedInstanceState == null) {
            confirmOrder();
        } else {
            // A missing saved value falls back to the processing state.
            mState = savedInstanceState.getInt(STATE, STATE_PROCESSING);
        }
        showState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the state lets a recreated screen show the same outcome without sending the order
        // again.
        outState.putInt(STATE, mState);
    }

    private void confirmOrder() {
        ConfirmOrderRequest.Params params = new ConfirmOrderRequest.Params();
        // Every int extra defaults to 0 and the comment to null when it is missing from the
        // intent.
        params.orderId = getIntent().getIntExtra("order_id", 0);
        params.comment = getIntent().getStringExtra("comment");
        params.paymentMethod = getIntent().getIntExtra("payment_method", 0);
        params.addressId = getIntent().getIntExtra("address_id", 0);
        params.deliveryVariantId = getIntent().getIntExtra("delivery_variant_id", 0);
        params.deliveryPrice = getIntent().getIntExtra("delivery_price", 0);

        // The ShopItem array in the answer is not used here; only whether the request succeeded or
        // failed decides the next state.
        mServiceManager.execute(new ConfirmOrderRequest(params), new RequestListener<ShopItem[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The shared failure handler runs first, then the screen switches to the failure
                // text with no result buttons.
                handleOnRequestFailure(spiceException);
                mState = STATE_FAILED;
                showState();
            }

            @Override
            public void onRequestSuccess(ShopItem[] shopItems) {
                mState = STATE_DONE;
                showState();
            }
        });
    }

    private void showState() {
        // Progress is visible only while processing. The result layout and the feed and history
        // buttons appear only after success, so after a failure only the back button is left.
        mProgress.setVisibility(mState == STATE_PROCESSING ? View.VISIBLE : View.GONE);
        mResultLayout.setVisibility(mState == STATE_DONE ? View.VISIBLE : View.GONE);
        mFeedButton.setVisibility(mState == STATE_DONE ? View.VISIBLE : View.GONE);
        mHistoryButton.setVisibility(mState == STATE_DONE ? View.VISIBLE : View.GONE);
        switch (mState) {
            case STATE_DONE:
                mStatusText.setText(R.string.order_processing_done);
                break;
            case STATE_FAILED:
                mStatusText.setText(R.string.order_processing_failed);
                break;
            // Covers STATE_PROCESSING.
            default:
                mStatusText.setText(R.string.order_processing_in_progress);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // The on-screen back button goes through onBackPressed, so it returns the same
                // result as the system Back key.
                onBackPressed();
                break;
            case R.id.feed_button:
                // The result is set before finish() so the calling fragment receives it.
                setResult(RESULT_FEED);
                finish();
                break;
            case R.id.history_button:
                setResult(RESULT_ORDERS_HISTORY);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A confirmed order leaves the checkout too; otherwise the checkout stays for another try.
        if (mState == STATE_DONE) {
            // For example, done gives RESULT_BACK (1), while processing or failed sets no result,
            // so the caller sees RESULT_CANCELED.
            setResult(RESULT_BACK);
        }
        finish();
    }
}
