/*
 * Runs a product query off the main thread: the URL given to execute is fetched by HttpRetriever,
 * parsed into a Response by XmlParser, and the outcome is handled on the UI thread. onPreExecute
 * may show a progress dialog, which onPostExecute dismisses before handling the result. In barcode
 * mode, a result with products is not delivered directly: the product ids are joined and a second
 * task, in normal mode and without progress, queries the listing URL, so that second task delivers
 * the final result to the same callback. In normal mode one product opens ProductPreviewActivity
 * and several are stored in the application singleton before the callback runs.
 */
package com.calvolia.priceminister.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.gui.ProductPreviewActivity;
import com.calvolia.priceminister.product.Product;
import com.calvolia.priceminister.product.Response;

import java.util.Iterator;

public class ProductSearchTask extends AsyncTask<String, Void, Response>
{

    /**
     * Stays null unless showProgress was true, which is why onPostExecute checks it before
     * dismissing.
     */
    private ProgressDialog dialog;

    private Activity activity;

    private AsyncTaskComplete callback;

    private boolean showProgress;

    /**
     * When true, a result with products is resolved through a second lookup by product id instead
     * of being shown.
     */
    private boolean barcodeSearch;

    /**
     * The activity is used in every phase (dialog, toasts, strings, starting the preview), so it
     * must outlive the task.
     */
    public ProductSearchTask(Activity activity, AsyncTaskComplete callback, boolean showProgress, boolean barcodeSearch)
    {
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
        this.barcodeSearch = barcodeSearch;

    }

    @Override
    protected void onPreExecute()
    {
        if (this.showProgress)
        {
            // Runs on the UI thread before doInBackground starts, so the dialog is visible for the
            // whole request.
            this.dialog = ViewUtils.showProgressDialog(this.activity, this.activity.getString(R.string.app_name),
                    this.activity.getString(R.string.loading));
        }

    }

    @Override
    protected Response doInBackground(String... params)
    {
        // Only the first argument is read, and it must be a complete request URL such as one built
        // by API.
        String parameter = params[0];

        HttpRetriever hr = new HttpRetriever();
        String s = hr.retrieve(parameter);

        XmlParser xmlParser = new XmlParser();
        // A null Response here is reported as a network error in normal mode, but is ignored
        // silently in barcode mode.
        Response resp = xmlParser.parseProductResponse(s);

        return resp;
    }

    @Override
    protected void onPostExecute(final Response result)
    {
        // AsyncTask already calls onPostExecute on the UI thread, so runOnUiThread runs this block
        // at once rather than queueing it.
        this.activity.runOnUiThread(new Runnable()
        {
            public void run()
            {

                // The chained second task is built with showProgress false, so it has no dialog to
                // dismiss.
                if (ProductSearchTask.this.dialog != null)
                {
                    ProductSearchTask.this.dialog.dismiss();
                }

                if (ProductSearchTask.this.barcodeSearch)
                {
                    // A null barcode result shows no toast and does not call the callback.
                    if (result != null)
                    {

                        if (result.getErrorResponse() != null)
                        {
                            ViewUtils.showToast(ProductSearchTask.this.activity,
                                    ProductSearchTask.this.activity.getString(R.string.failure), result
                                            .getErrorResponse().toString(), ToastHandler.ERROR_MSG);
                        }
                        else if (0 == result.getProductList().size())
                        {
                            ViewUtils.showToast(ProductSearchTask.this.activity,
                                    ProductSearchTask.this.activity.getString(R.string.failure),
                                    ProductSearchTask.this.activity.getString(R.string.search_no_results),
                                    ToastHandler.ERROR_MSG);

                            if (ProductSearchTask.this.callback != null)
                            {
                                // The empty response is stored before the callback so that
                                // receivers reading the singleton see this search rather than an
                                // older one.
                                PriceMinisterApplication.getInstance().setProductSearchResponse(result);
                                ProductSearchTask.this.callback.onAsyncTaskComplete(new Response[] { result });
                            }
                        }
                        else
                        {
                            // Get productIds
                            Iterator<Product> itProducts = result.getProductList().iterator();
                            // Builds a comma-separated id list: for products with ids 12, 34 and
                            // 56 the loop gives "12,34,56".
                            String kw = "";
                            int i = 0;
                            while (itProducts.hasNext())
                            {
                                Product p = itProducts.next();
                                // The first id is taken without a comma so that the list has no
                                // leading separator.
                                if (i == 0)
                                {
                                    kw = p.getProductId();
                                }
                                else
                                {
                                    kw += "," + p.getProductId();
                                }
                                i++;
                            }

                            // Search exemplaries
                            ProductSearchTask task = new ProductSearchTask(ProductSearchTask.this.activity,
                                    ProductSearchTask.this.callback, false, false);
                            // The new task has barcodeSearch false, so its result goes through the
                            // normal branch below: one product opens the preview and several are
                            // stored as the search response.
                            task.execute(API.getListingWsUrl(kw, API.SCOPE_PRICING, API.BARCODE_PARAM_PRODUCTID));
                        }

                    }
                }
                else
                {
                    if (result != null)
                    {
                        if (result.getErrorResponse() != null)
                        {
                            ViewUtils.showToast(ProductSearchTask.this.activity,
                                    ProductSearchTask.this.activity.getString(R.string.failure), result
                                            .getErrorResponse().toString(), ToastHandler.ERROR_MSG);
                        }
                        else if (0 == result.getProductList().size())
                        {
                            ViewUtils.showToast(ProductSearchTask.this.activity,
                                    ProductSearchTask.this.activity.getString(R.string.failure),
                                    ProductSearchTask.this.activity.getString(R.string.search_no_results),
                                    ToastHandler.ERROR_MSG);

                            if (ProductSearchTask.this.callback != null)
                            {
                                PriceMinisterApplication.getInstance().setProductSearchResponse(result);
                                ProductSearchTask.this.callback.onAsyncTaskComplete(new Response[] { result });
                            }
                        }
                        else if (1 == result.getProductList().size())
                        {
                            // With exactly one product, the search response is not stored; only
                            // the product preview is set.
                            Intent productPreview = new Intent(ProductSearchTask.this.activity,
                                    ProductPreviewActivity.class);
                            // Set before startActivity so that ProductPreviewActivity finds the
                            // product when it starts.
                            PriceMinisterApplication.getInstance().setProductPreview(result.getProductList().get(0));
                            ProductSearchTask.this.activity.startActivity(productPreview);
                            ProductSearchTask.this.callback.onAsyncTaskComplete(new Response[] { result });
                        }
                        else
                        {
                            // Two or more products are kept in the singleton for the receiver of
                            // the callback to list.
                            PriceMinisterApplication.getInstance().setProductSearchResponse(result);
                            ProductSearchTask.this.callback.onAsyncTaskComplete(new Response[] { result });
                        }
                    }
                    else
                    {
                        // In normal mode a null result means the fetch or parse produced nothing,
                        // and the callback is not called.
                        ViewUtils.showToast(ProductSearchTask.this.activity,
                                ProductSearchTask.this.activity.getString(R.string.failure),
                                ProductSearchTask.this.activity.getString(R.string.network_error), ToastHandler.ERROR_MSG);
                    }
                }
            }

        });
    }
}
