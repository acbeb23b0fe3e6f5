/*
 * Shows one property's details: it loads them on a background task, fills the screen, and lets the
 * user change the price, upload photos or view photos. The starting bundle from the launching
 * intent supplies the property id, image URL and trade type, and it is passed on to each screen
 * this one opens. Loaded data is shared through the propertyDetailData field. A cache in
 * PropertyHolder is checked first and filled after each download or price change. Listeners are
 * bound only after the first load, and a price change runs on its own thread and reports back
 * through a Handler.
 */
package com.rentafen.android.broker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentafen.android.broker.data.PropertyDetailData;
import com.rentafen.android.broker.data.PropertyHolder;
import com.rentafen.android.broker.util.HttpUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetail extends Activity {

    /**
     * Progress dialog shown while a price change is saving; the Handler dismisses it when the
     * worker thread reports back.
     */
    private ProgressDialog proDialog;
    /**
     * Written by the load task and by the price-change thread, and read by the UI and the
     * listeners; it stays null until the first load runs.
     */
    private PropertyDetailData propertyDetailData = null;
    /**
     * Price typed in the dialog; the worker thread replaces it with the converted amount for sales
     * before sending it.
     */
    private String input_price = null;
    /**
     * Set once any price change succeeds; on Back it decides whether the list screen gets the
     * refresh flag.
     */
    private boolean change_price_success = false;

    /**
     * Bundle from the launching intent; it is passed on to every screen this one opens, and its
     * "refresh" key is rewritten on Back.
     */
    private Bundle bundleInfo = null;
    private String photo_num = null;
    
    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and may touch views and show dialogs sent from changePriceHandler.
     */
    Handler changePriceMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean success = msg.getData().getBoolean("success");
            String message = msg.getData().getString("message");
            if (proDialog != null) {
                proDialog.dismiss();
            }

            if (success) {
                TextView price = (TextView) findViewById(R.id.price);
                // By now the worker has stored the new price in propertyDetailData, so the label
                // shows the amount that was sent, e.g. 1200000 for a sale entered as 120.
                price.setText(propertyDetailData.getPrice());
                showDialog("成功", "修改成功。");
            } else {
                // A null message means the reply had no "error" status, or parsing failed, so a
                // generic failure text is shown.
                if (message != null) {
                    showDialog("失败", message);
                } else {
                    showDialog("失败", "未知错误，修改失败。");
                }
            }
        }
    };
    
    private View.OnClickListener uploadPhotoListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The photo count is kept as a string; at 10 or more, uploads are refused, and below
            // that the upload screen replaces this one.
            if (Integer.valueOf(propertyDetailData.getPhotoNum()) >= 10) {
                showDialog("错误", "你不能再上传更多的室内图照片。");
            } else {
                Intent upload_intent = new Intent(PropertyDetail.this, UploadPhoto.class);
                upload_intent.putExtra("propertyBaseInfo", bundleInfo);
                startActivity(upload_intent);
                finish();
            }
            
        }
    };
    
    private View.OnClickListener changePriceListener = new View.OnClickListener() {
        public void onClick(View v) {
            showChangePriceDialog();
        }
    };
    

    private View.OnClickListener showPhotoListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(PropertyDetail.this, ShowPhoto.class);
            intent.putExtra("propertyBaseInfo", bundleInfo);
            intent.putExtra("prop_id", propertyDetailData.getId());
            startActivity(intent);
            finish();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setContentView(R.layout.property_detail);

        setProgressBarIndeterminateVisibility(true);

        init();
        
        // 如果无网络可用，给出一个提示信息
        if (!hasInternet(this)) {
            Toast mToast = Toast.makeText(this, "网络不可用，请检查网络设置", Toast.LENGTH_LONG);
            mToast.show();
        } else {
            PropertyDetailTask dt = new PropertyDetailTask();
            // Arguments are ordered image URL then property id, matching params[0] and params[1]
            // in doInBackground.
            dt.execute(bundleInfo.getString("imgUrl"), bundleInfo.getString("id"));
        }
    }
    
    public boolean hasInternet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True whenever a network is connected, roaming or not.
        return info != null && info.isConnected();
    }

    private void init() {
        // Reads the bundle and colours the top bar: trade type "1" gets the sale colour and any
        // other value gets the rent colour. A non-null "refresh" value replaces the whole detail
        // cache with an empty map, so every property is loaded again.
        bundleInfo = this.getIntent().getBundleExtra("propertyBaseInfo");

        if(bundleInfo.getString("refresh") != null) {
            PropertyHolder.propertyDetailData = new HashMap<String, PropertyDetailData>();
        }
        if(bundleInfo.getString("tradeType").equals("1")) {
            findViewById(R.id.top_layout).setBackgroundColor(getResources().getColor(R.color.detail_sale_background));
        } else {
            findViewById(R.id.top_layout).setBackgroundColor(getResources().getColor(R.color.detail_rent_background));
        }
    }

    /**
     * Builds the URL as the resource base, then the id, then "?json", then the key and sign
     * parameters.
     */
    private String getPropertyDetailUrl(String propertyId) {
        return (this.getResources().getString(R.string.api_property_view) + propertyId
                + "?json" + "&apikey=YOUR_API_KEY&sign=YOUR_API_SIGN");
    }

    private String getPropertyClickInfoUrl(String propertyId) {
        return (this.getResources().getString(R.string.api_click_info) + propertyId
                + "?json" + "&apikey=YOUR_API_KEY&sign=YOUR_API_SIGN");
    }
    
    /**
     * The same pattern as the other URL builders, with a dataType parameter added for the photo
     * list request.
     */
    private String getPhotoUrl(String propertyId) {
        return (this.getResources().getString(R.string.api_photo_view) + propertyId + "?json" 
                + "&dataType=2&apikey=YOUR_API_KEY&sign=YOUR_API_SIGN");
    }

    /**
     * Loads one property's details off the UI thread and then fills the screen on it.
     */
    private class PropertyDetailTask extends AsyncTask<String, Integer, PropertyDetailData> {

        @Override
        protected PropertyDetailData doInBackground(String... params) {
            String imgUrl = params[0];
            String property_id = params[1];
            
            // On a cache hit only the image URL is updated and no request is made, so the click
            // counts and photo count are whatever the cached object already holds.
            propertyDetailData = PropertyHolder.getDetail(property_id);
            if (propertyDetailData != null) {
                propertyDetailData.setImgUrl(imgUrl);
            } else {
                propertyDetailData = new PropertyDetailData();
                JSONObject json;
                String result = "";
                
                try {
                    HttpUtils http = new HttpUtils(getPropertyDetailUrl(property_id));
                    result = http.runGet();
                    json = new JSONObject(result);
                        
                    // Any status other than "ok" leaves the new object empty, apart from what the
                    // photo step below may set.
                    if (json.getString("status").equals("ok")) {
                        JSONObject propertyInfo = json.getJSONObject("property");
                        JSONObject communityInfo = propertyInfo.getJSONObject("community");

                        propertyDetailData.setId(propertyInfo.getString("id"));
                        propertyDetailData.setTradeType(propertyInfo.getString("type"));
                        propertyDetailData.setName(communityInfo.getString("name"));
                        propertyDetailData.setPrice(propertyInfo.getString("price"));
                        propertyDetailData.setUnitprice(propertyInfo.getString("unitprice"));
                        propertyDetailData.setHallNum(propertyInfo.getString("hallNum"));
                        propertyDetailData.setRoomNum(propertyInfo.getString("roomNum"));
                        propertyDetailData.setToiletNum(propertyInfo.getString("toiletNum"));
                        propertyDetailData.setArea(propertyInfo.getString("area"));
                        propertyDetailData.setTitle(propertyInfo.getString("title"));
                        propertyDetailData.setFloorNum(propertyInfo.getString("floorNum"));
                        propertyDetailData.setProFloor(propertyInfo.getString("proFloor"));
                        propertyDetailData.setFitment(propertyInfo.getString("fitment"));
                        propertyDetailData.setOrientation(propertyInfo.getString("houseOri"));
                        propertyDetailData.setDescription(propertyInfo.getString("description"));
                        propertyDetailData.setImgUrl(imgUrl);
                
                        // houseAge is optional in the response; without it the build year stays at
                        // the object's default.
                        if(propertyInfo.has("houseAge")) {
                            propertyDetailData.setBuildYear(propertyInfo.getString("houseAge"));
                        }
                        // Cached under the id the server returned, once here and again after the
                        // click counts are added, so a failed click request still leaves the
                        // detail cached.
                        PropertyHolder.setDetail(propertyInfo.getString("id"), propertyDetailData);

                        // The click request uses the id from the starting bundle, not the server's
                        // id.
                        HttpUtils clickHttp = new HttpUtils(getPropertyClickInfoUrl(bundleInfo.getString("id")));
                        result = clickHttp.runGet();
                        JSONObject clickJson = new JSONObject(result);

                        if (clickJson.getString("status").equals("ok")) {
                            JSONObject clickInfo = clickJson.getJSONObject("click");

                            propertyDetailData.setYesterdayViews(clickInfo.getString("yesterdayClick"));
                            propertyDetailData.setLastMonthViews(clickInfo.getString("lastMonthClick"));
                            propertyDetailData.setCurrentMonthViews(clickInfo.getString("currentMonthClick"));

                            PropertyHolder.setDetail(propertyInfo.getString("id"), propertyDetailData);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A separate try block, so the photo count is still requested when the detail or
                // click parsing above throws a JSONException.
                try {
                    HttpUtils http = new HttpUtils(getPhotoUrl(property_id));
                    result = http.runGet();
                    json = new JSONObject(result);

                    if (json.getString("status").equals("ok")) {
                        JSONArray photos = json.getJSONArray("photo");
                        photo_num = String.valueOf(photos.length());
                    } else {
                        photo_num = "0";
                    }
                    // Stored under the requested id, which may differ from the server's "id" used
                    // above if the API echoes another value. A detail that did not load has no id
                    // and is not cached, so the next visit asks again.
                    propertyDetailData.setPhotoNum(photo_num);
                    if (propertyDetailData.getId() != null)
                        PropertyHolder.setDetail(property_id, propertyDetailData);
                } catch (Exception e) {
                    // photo count is left unset on failure
                }
            }
            return propertyDetailData;
        }

        /**
         * Runs on the UI thread: it swaps the full-screen loading view for the main layout, fills
         * it, and only then binds the click listeners, which all read propertyDetailData.
         */
        protected void onPostExecute(PropertyDetailData propertyDetailData) {
            setProgressBarIndeterminateVisibility(false);

            LinearLayout mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
            LinearLayout mUi = (LinearLayout) findViewById(R.id.mainui);

            mLoadingLayout.setVisibility(View.GONE);
            mUi.setVisibility(View.VISIBLE);

            showPropertyViewData(propertyDetailData);
            bindListener();
        }
    }

    private void showPropertyViewData(PropertyDetailData propertyDetailData) {

        // The photo is shown only if another screen already cached the bitmap under this URL;
        // nothing is downloaded here.
        if (PropertyHolder.imageCache.containsKey(propertyDetailData.getImgUrl())) {
            ImageView image = (ImageView) findViewById(R.id.photo);
            image.setImageBitmap(PropertyHolder.imageCache.get(propertyDetailData.getImgUrl()));
        }
        
        TextView imagecount = (TextView) findViewById(R.id.imagecount);
        imagecount.setText("查看共" + propertyDetailData.getPhotoNum() + "张图");
        imagecount.getPaint().setFakeBoldText(true);

        TextView name = (TextView) findViewById(R.id.name);
        name.setText(propertyDetailData.getName());

        TextView price = (TextView) findViewById(R.id.price);
        price.setText(propertyDetailData.getPrice());
        price.getPaint().setFakeBoldText(true);

        TextView perprice = (TextView) findViewById(R.id.perprice);
        perprice.setText(propertyDetailData.getUnitprice());

        TextView type = (TextView) findViewById(R.id.type);
        type.setText(propertyDetailData.getDetailType());

        TextView area = (TextView) findViewById(R.id.area);
        area.setText(propertyDetailData.getDetailArea());

        TextView floor_text = (TextView) findViewById(R.id.floor_text);
        // Shown as the floor then the total floors, for example "5/18".
        floor_text.setText(propertyDetailData.getProFloor() + "/" + propertyDetailData.getFloorNum());

        TextView year_text = (TextView) findViewById(R.id.year_text);
        // A build year of "0" is shown as a no-information text instead of the number.
        if(!propertyDetailData.getBuildYear().equals("0")) {
            year_text.setText(propertyDetailData.getBuildYear());
        } else {
            year_text.setText("暂无信息");
        }

        TextView fitment_text = (TextView) findViewById(R.id.fitment_text);
        fitment_text.setText(propertyDetailData.getFitment());

        TextView orientation_text = (TextView) findViewById(R.id.orientation_text);
        orientation_text.setText(propertyDetailData.getOrientation());

        TextView title = (TextView) findViewById(R.id.title);
        title.getPaint().setFakeBoldText(true);
        title.setText(propertyDetailData.getTitle());

        TextView description = (TextView) findViewById(R.id.description);
        description.setText(propertyDetailData.getDescription());

        TextView views_content_lastday = (TextView) findViewById(R.id.views_content_lastday);
        // Html.fromHtml renders each view count in bold orange inside its label.
        views_content_lastday.setText(Html.fromHtml("昨日浏览：<font color=\"#eb6100\"><b>" + propertyDetailData.getYesterdayViews()
                + "</b></font> 次"));

        TextView views_content_week = (TextView) findViewById(R.id.views_content_week);
        // Despite the view's name, this line shows the current month's count.
        views_content_week.setText(Html.fromHtml("本月浏览：<font color=\"#eb6100\"><b>" 
                + propertyDetailData.getCurrentMonthViews() + "</b></font> 次"));

        TextView views_content_month = (TextView) findViewById(R.id.views_content_month);
        views_content_month.setText(Html.fromHtml("上月浏览：<font color=\"#eb6100\"><b>" + propertyDetailData.getLastMonthViews()
                + "</b></font> 次"));
    }

    /**
     * Wires three controls: the upload button, the trade-type icon (which opens the price dialog),
     * and the photo (which opens the photo viewer).
     */
    private void bindListener() {
        Button upload_photo_button = (Button) findViewById(R.id.upload_photo);
        upload_photo_button.setOnClickListener(uploadPhotoListener);

        Button trade_type_icon = (Button) findViewById(R.id.trade_type_icon);
        trade_type_icon.setOnClickListener(changePriceListener);
        
        ImageView image = (ImageView) findViewById(R.id.photo);
        image.setOnClickListener(showPhotoListener);
    }

    /**
     * Builds the price dialog and checks the input. Trade type "1" (sale) is entered in units of
     * ten thousand yuan and must be 5 to 50000, inclusive. Any other type is a monthly rent and
     * must be 200 to 200000. For example, a sale entered as 4 is rejected, and 120 is passed to
     * change_price. An empty field shows an error and sends nothing.
     */
    private void showChangePriceDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_change_price, null);

        TextView unit = (TextView) textEntryView.findViewById(R.id.unit);
        if (propertyDetailData.getTradeType().equals("1")) {
            unit.setText("万元");
        } else {
            unit.setText("元/月");
        }
        
        final EditText view_input_price = (EditText) textEntryView.findViewById(R.id.input_price);
        // The field is prefilled from getInputPrice, not from the raw price shown on screen.
        view_input_price.setText(propertyDetailData.getInputPrice());
        view_input_price.requestFocus();
        
        // The keyboard is toggled 500 ms later, from a Timer thread that then ends, so it
        // appears after the dialog is showing.
        Timer time = new Timer();
        time.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view_input_price
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                time.cancel();
            }
        }, 500);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is also asked for right away, before the dialog exists, besides the delayed
        // toggle below.
        inputManager.showSoftInput(view_input_price, 0);

        new AlertDialog.Builder(this).setTitle(R.string.prop_detail_change_price_dialog_title).setView(
                textEntryView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The EditText is found again inside the inflated view that the dialog shows, so
                // the typed text is read at the moment OK is pressed.
                EditText view_input_price = (EditText) textEntryView.findViewById(R.id.input_price);
                if (view_input_price.getText().length() == 0) {
                    showDialog("错误", "请输入价格");
                } else if (propertyDetailData.getTradeType().equals("1")) {
                    if (Integer.valueOf(view_input_price.getText().toString()) < 5
                            || Integer.valueOf(view_input_price.getText().toString()) > 50000) {
                        showDialog("错误", "请填写真实的“买卖双方税费自理价”，违者严肃处理。");
                    } else {
                        change_price(view_input_price.getText().toString());
                    }
                } else {
                    if (Integer.valueOf(view_input_price.getText().toString()) < 200
                            || Integer.valueOf(view_input_price.getText().toString()) > 200000) {
                        showDialog("错误", "请填入正确的租金。");
                    } else {
                        change_price(view_input_price.getText().toString());
                    }
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }
    
    /**
     * Saves the price for the worker thread and shows a cancellable, indeterminate progress
     * dialog. The POST then runs on a new thread, because the request must not block the UI
     * thread.
     */
    private void change_price(String price) {
        input_price = price;
        proDialog = ProgressDialog.show(PropertyDetail.this, "保存中", "请稍后....", true, true);
        Thread changePriceThread = new Thread(new changePriceHandler());
        changePriceThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent list_intent = new Intent(this, PropertyListTab.class);
            if (change_price_success == true) {
                // The refresh flag travels in the bundle, and init clears the detail cache
                // whenever it receives a non-null value.
                bundleInfo.putString("refresh", "refresh");
            } else {
                bundleInfo.putString("refresh", null);
            }
            list_intent.putExtra("propertyBaseInfo", bundleInfo);
            startActivity(list_intent);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.detailmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The refresh item comes from the detailmenu resource inflated above.
            case R.id.refresh:
                refresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing when there is no network. Otherwise it shows the loading view again and reruns
     * the task.
     */
    public void refresh() {
        if (this.hasInternet(this)) {
            // Stores null for this id in the detail cache. doInBackground downloads again whenever
            // getDetail returns null.
            PropertyHolder.setDetail(bundleInfo.getString("id"), null);

            
            LinearLayout mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
            LinearLayout mUi = (LinearLayout) findViewById(R.id.mainui);

            mLoadingLayout.setVisibility(View.VISIBLE);
            mUi.setVisibility(View.GONE);
            
            PropertyDetailTask dt = new PropertyDetailTask();
            dt.execute(bundleInfo.getString("imgUrl"), bundleInfo.getString("id"));
        }
    }

    /**
     * A plain message dialog whose single button only dismisses it.
     */
    private void showDialog(String title, String mess) {
        new AlertDialog.Builder(this).setTitle(title)
            .setMessage(mess)
            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
    }
    
    
    /**
     * Runs on a background thread: it posts the new price and always ends by sending a success
     * flag and an optional server message to changePriceMessage.
     */
    class changePriceHandler implements Runnable {
        public void run() {
            String url;
            String result = "";
            JSONObject jsonObj;
            String mes = null;
            boolean success = false;

            if (propertyDetailData.getTradeType().equals("1")) {
                // Sale prices are entered in ten-thousands, so an input of 120 is sent as 1200000;
                // rent is sent as entered.
                input_price = String.valueOf(Integer.parseInt(input_price) * 10000);
            }
            
            try {
                url = getResources().getString(R.string.api_change_prop)
                        + "&apikey=YOUR_API_KEY&sign=YOUR_API_SIGN";
                HttpUtils http = new HttpUtils(url);
                http.addParam("proid", propertyDetailData.getId());
                http.addParam("price", input_price);

                result = http.runPost();
                jsonObj = new JSONObject(result);
                String status = jsonObj.getString("status");
                if (status.equals("ok")) {
                    // On "ok" the new price goes into the shared data and the cache, and the
                    // success flag also marks the list for a refresh on Back.
                    propertyDetailData.setPrice(input_price);
                    PropertyHolder.setDetail(propertyDetailData.getId(), propertyDetailData);
                    success = change_price_success = true;
                } else if (status.equals("error")) {
                    // Only an "error" status carries a message; any other status leaves success
                    // false and the message null.
                    mes = jsonObj.getString("message");
                }
            } catch (JSONException e) {
            }

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", success);
            bundle.putString("message", mes);
            message.setData(bundle);
            changePriceMessage.sendMessage(message);
        }
    }
}
