/*
 * Shows a product read from the application singleton: its title, caption, breadcrumb path,
 * rating, image and best new and used prices. The activity closes at once when no product is
 * stored. When a new or used best price exists, tapping the best offer row starts a background
 * task. That task fetches the product's pricing listing, parses it into adverts and sorts each
 * advert list by ascending price. It then stores the response in the application and opens the
 * offers screen. The sell button opens the selling screen for the same product in new mode, and
 * page and click tags are sent on resume, on these taps and on finish.
 */
package com.calvolia.priceminister.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.product.Advert;
import com.calvolia.priceminister.product.AdvertsResponse;
import com.calvolia.priceminister.product.Price;
import com.calvolia.priceminister.product.Product;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ToastHandler;
import com.calvolia.priceminister.util.ViewUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public class ProductPreviewActivity extends BaseActivity {

    /**
     * HTTP fetcher created in onCreate and used by the background task's doInBackground, so it
     * must exist before any listing request runs.
     */
    private HttpRetriever hr;
    Product product;
    TextView txtTitle;
    TextView tvHeadLine;
    TextView tvCaption;
    TextView tvPriceNew;
    TextView tvPriceUsed;
    TextView tvTopic;
    RatingBar ratingBar;
    ImageView imgProduct;
    LinearLayout llNew;
    LinearLayout llUsed;
    /**
     * Product id copied just before the listing request and used only to build its URL.
     */
    private String kw;
    /**
     * Last successful, sorted listing response, handed to the application singleton before the
     * offers screen opens.
     */
    private AdvertsResponse advertsResponse;
    private TextView tv1;
    /**
     * Row that either opens the offers list or, when no new or used price exists, shows a red,
     * non-clickable no-sale message.
     */
    RelativeLayout llBestOffer;
    private ImageView imgChev;
    private Button btnSellYours;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_preview_activity);
        hr = new HttpRetriever();

        // The product comes from the application singleton, not from intent extras. Null means
        // there is nothing to show, so the activity finishes and returns before any view is looked
        // up.
        product = PriceMinisterApplication.getInstance().getProductPreview();
        if (product == null) {
            // This calls the overridden finish below, so the back click tag is sent even on this
            // early exit.
            finish();
            return;
        }

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvHeadLine = (TextView) findViewById(R.id.tvHeadline);
        tvCaption = (TextView) findViewById(R.id.tvCaption);
        tvPriceNew = (TextView) findViewById(R.id.tvPriceNew);
        tvPriceUsed = (TextView) findViewById(R.id.tvPriceUsed);
        tvTopic = (TextView) findViewById(R.id.tvTopic);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        imgProduct = (ImageView) findViewById(R.id.imgProduct);

        btnSellYours = (Button) findViewById(R.id.btnSellYours);

        // Passes the product id and the new advert mode to the selling screen.
        btnSellYours.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                sendClickTag("31", "FicheProduit::VendezLeVotre", ATParams.clicType.action);
                Intent i = new Intent(ProductPreviewActivity.this, SellYoursActivity.class);
                i.putExtra("productid", product.getProductId());
                i.putExtra("mode", API.ADVERT_MODE_NEW);
                startActivity(i);

            }
        });

        llNew = (LinearLayout) findViewById(R.id.llNew);
        llUsed = (LinearLayout) findViewById(R.id.llUsed);
        llBestOffer = (RelativeLayout) findViewById(R.id.llBestOffer);
        tv1 = (TextView) findViewById(R.id.tv1);
        imgChev = (ImageView) findViewById(R.id.imgChev);

        // The same headline fills both the title bar and the headline text.
        txtTitle.setText(product.getHeadLine());
        tvHeadLine.setText(product.getHeadLine());

        // A null or empty caption hides the view instead of leaving a blank line.
        if (product.getCaption() != null && product.getCaption().length() > 0) {
            tvCaption.setText(product.getCaption());
            tvCaption.setVisibility(View.VISIBLE);
        } else {
            tvCaption.setVisibility(View.GONE);
        }

        // Joins the elements with " > " only between them, because the separator is added while i
        // is below size - 1. For example, ["Livres", "Romans"] becomes "Livres > Romans". With no
        // elements, tvTopic keeps its layout text.
        if (product.getBreadcrumbsElements().size() > 0) {
            Iterator<String> itBread = product.getBreadcrumbsElements().iterator();
            int i = 0;
            String txt = "";
            while (itBread.hasNext()) {
                String el = itBread.next();
                txt += el;
                if (i < (product.getBreadcrumbsElements().size() - 1))
                    txt += " > ";
                i++;
            }
            tvTopic.setText(txt);
        }

        // A missing average note shows zero stars.
        if (product.getAverageNote() != null)
            ratingBar.setRating(new Float(product.getAverageNote()));
        else
            ratingBar.setRating(new Float(0.0f));

        String imageUrl = product.getImageUrl();
        if (imageUrl != null) {
            imgProduct.setTag(imageUrl);
            PriceMinisterApplication.getInstance().getImageLoader().DisplayImage(imageUrl, this, imgProduct);
        }

        // All three rows start hidden, and the cases below reveal them.
        llBestOffer.setVisibility(View.GONE);

        llNew.setVisibility(View.GONE);
        llUsed.setVisibility(View.GONE);

        if (product.getBestPrices().size() > 0) {
            llBestOffer.setVisibility(View.VISIBLE);
            boolean foundNewOrUsed = false;

            Iterator<Price> itp = product.getBestPrices().iterator();
            while (itp.hasNext()) {
                Price p = itp.next();
                // The new price fills the new row and the used price the used row. Other types are ignored. If
                // several prices share a type, the last one read is shown.
                if (p.getType() == API.BEST_PRICES_NEW) {   // New
                    foundNewOrUsed = true;
                    tvPriceNew.setText(p.getAmount() + " " + p.getCurrency());
                    llNew.setVisibility(View.VISIBLE);
                } else if (p.getType() == API.BEST_PRICES_USED) { // Used
                    foundNewOrUsed = true;
                    tvPriceUsed.setText(p.getAmount() + " " + p.getCurrency());
                    llUsed.setVisibility(View.VISIBLE);
                }
            }

            // The tap handler is attached only when at least one new or used price was found.
            // Otherwise the row shows the same no-sale message as an empty price list.
            if (foundNewOrUsed) {
                llBestOffer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        sendClickTag("31", "FicheProduit::Annonces", ATParams.clicType.navigation);

                        kw = product.getProductId();
                        PerformProductSearchTask pst = new PerformProductSearchTask();
                        // Builds the listing URL from the product id with the pricing scope and
                        // the product-id parameter, then runs the fetch off the UI thread.
                        pst.execute(new String[]{API.getListingWsUrl(kw, API.SCOPE_PRICING, API.BARCODE_PARAM_PRODUCTID)});
                    }
                });
            } else {
                llBestOffer.setVisibility(View.VISIBLE);
                imgChev.setVisibility(View.GONE);
                llBestOffer.setClickable(false);
                tv1.setText(getString(R.string.no_product_for_sale));
                tv1.setTextColor(getResources().getColor(R.color.PM_RED));
                tv1.setTypeface(null, Typeface.NORMAL);
            }
        } else {
            llBestOffer.setVisibility(View.VISIBLE);
            imgChev.setVisibility(View.GONE);
            llBestOffer.setClickable(false);
            tv1.setText(getString(R.string.no_product_for_sale));
            tv1.setTextColor(getResources().getColor(R.color.PM_RED));
            tv1.setTypeface(null, Typeface.NORMAL);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        sendPageTag("FicheProduit", "31");
    }

    /**
     * Because finish is overridden, every close sends the navigation click tag before the activity
     * ends. This covers the back key, whose default handling calls finish, and the null-product
     * exit.
     */
    public void finish() {
        sendClickTag("31", "FicheProduit::Retour::Search", ATParams.clicType.navigation);
        super.finish();
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground fetches and parses the listing, and
     * onPostExecute closes the dialog and either reports an error or opens the offers screen.
     */
    private class PerformProductSearchTask extends
            AsyncTask<String, Void, AdvertsResponse> {

        private ProgressDialog progressDialog;

        @Override
        protected AdvertsResponse doInBackground(String... params) {
            String parameter = params[0];
            // The raw fetch result goes straight to the parser. A null response coming back is
            // reported in onPostExecute as a network error.
            String s = hr.retrieve(parameter);

            XmlParser xmlParser = new XmlParser();
            AdvertsResponse resp = xmlParser.parseAdvertsResponse(s, getApplicationContext());

            return resp;

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ViewUtils
                    .showProgressDialog(
                            ProductPreviewActivity.this,
                            getString(R.string.app_name),
                            getString(R.string.loading));
        }

        @Override
        protected void onPostExecute(final AdvertsResponse result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // immediately.
            runOnUiThread(new Runnable() {

                public void run() {
                    // The dialog is dismissed first so that it closes on every outcome, success or
                    // failure.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (result != null) {
                        // When the server returns an error response, its text is shown in a toast
                        // and no screen is opened.
                        if (result.getErrorResponse() != null) {
                            ViewUtils
                                    .showToast(
                                            ProductPreviewActivity.this,
                                            getString(R.string.failure),
                                            result.getErrorResponse().toString(),
                                            ToastHandler.ERROR_MSG);
                        } else {
                            advertsResponse = result;

                            // Each list is sorted in place by ascending price, and a null or empty
                            // list is skipped.
                            if (advertsResponse.getAllAdverts() != null && advertsResponse.getAllAdverts().size() > 0)
                                Collections.sort(advertsResponse.getAllAdverts(), new CustomComparator());

                            if (advertsResponse.getNewAdverts() != null && advertsResponse.getNewAdverts().size() > 0)
                                Collections.sort(advertsResponse.getNewAdverts(), new CustomComparator());

                            if (advertsResponse.getUsedAdverts() != null && advertsResponse.getUsedAdverts().size() > 0)
                                Collections.sort(advertsResponse.getUsedAdverts(), new CustomComparator());

                            Intent advertsListView = new Intent(ProductPreviewActivity.this, BestOffersPreviewActivity.class);

                            // The sorted response travels through the application singleton. The
                            // offer counts, headline and product id go as intent extras.
                            PriceMinisterApplication.getInstance().setAdvertsResponse(advertsResponse);
                            advertsListView.putExtra("total", product.getOfferCount().getTotal());
                            advertsListView.putExtra("new", product.getOfferCount().getNewOffers());
                            advertsListView.putExtra("used", product.getOfferCount().getUsed());
                            advertsListView.putExtra("headline", product.getHeadLine());
                            advertsListView.putExtra("product", product.getProductId());

                            startActivity(advertsListView);
                        }
                    } else {
                        ViewUtils
                                .showToast(
                                        ProductPreviewActivity.this,
                                        getString(R.string.failure),
                                        getString(R.string.network_error),
                                        ToastHandler.ERROR_MSG);
                    }
                }
            });
        }
    }

    /**
     * Orders adverts by price amount parsed with the French number format, which uses a comma as
     * the decimal mark. For example, "12,50" parses to 12.5 and "9,99" to 9.99, so the difference
     * is positive, compare returns 1 and the 9,99 advert sorts first. If either amount fails to
     * parse, the stack trace is printed and 0 is returned, so that pair counts as equal.
     */
    private class CustomComparator implements Comparator<Advert> {
        @Override
        public int compare(Advert o1, Advert o2) {
            int rez = 0;

            NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);


            try {
                Number numbero1 = format.parse(o1.getPrice().getAmount());
                Number numbero2 = format.parse(o2.getPrice().getAmount());

                Double intO1 = numbero1.doubleValue();
                Double intO2 = numbero2.doubleValue();

                // Only the sign of the difference is used, mapped to -1, 0 or 1. Casting the
                // difference to an int would instead turn a gap such as 0.5 into 0.
                Double r = intO1 - intO2;

                if (r < 0)
                    rez = -1;
                else if (r == 0)
                    rez = 0;
                else if (r > 0)
                    rez = 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return rez;
        }
    }
}
