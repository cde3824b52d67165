package com.sydanex.weatherradarforecast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.common.Constants;

import java.util.Collections;
import java.util.List;

/**
 * The subscription offer. The price and the purchase come from the store's billing client; only
 * a completed purchase marks the user subscribed.
 */
public class ActivityPremium extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final String SUBSCRIPTION_SKU = "premium_subscription";
    private Toolbar toolbar;
    private TextView tv_price;
    private Button btn_subscribe;
    private AppPreference appPrefs;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_premium);
            appPrefs = new AppPreference(getContext());
            setToolbar();
            tv_price = (TextView) findViewById(R.id.tv_premium_price);
            tv_price.setText(appPrefs.getSubscriptionPrice());
            btn_subscribe = (Button) findViewById(R.id.btn_premium_subscribe);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        billingClient = BillingClient.newBuilder(getContext()).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK)
                    querySubscriptionPrice();
                else
                    tv_price.setText(getString(R.string.err_store_unavailable));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        btn_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(SUBSCRIPTION_SKU).setType(BillingClient.SkuType.SUBS).build();
                billingClient.launchBillingFlow(getActivity(), params);
            }
        });
    }

    private void querySubscriptionPrice() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(SUBSCRIPTION_SKU)).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                    appPrefs.setSubscriptionPrice(skuDetailsList.get(0).getPrice());
                    tv_price.setText(appPrefs.getSubscriptionPrice());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size() > 0) {
            appPrefs.setSubscribed(true);
            setResult(RESULT_OK);
            finish();
        } else {
            CommonFunctions.Snackbar(getString(R.string.err_store_unavailable), btn_subscribe);
        }
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            TextView txt_header = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
            txt_header.setText(getString(R.string.toolbar_premium));
            txt_header.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (billingClient != null)
            billingClient.endConnection();
        super.onDestroy();
    }

    private Activity getActivity() {
        return this;
    }

    private Context getContext() {
        return this;
    }
}
