/*
 * Shows a property's photos as one large image above a strip of thumbnails. onCreate builds the
 * photo request from the bundle's id and starts ShowPhotoTask, which fetches JSON and downloads
 * each dataType "2" photo as a Bitmap off the main thread. onPostExecute wraps each Bitmap in an
 * ImageView in images, then sets up the ImageSwitcher, a swipe handler and the Gallery. Selecting
 * a Gallery item drives the large view through onItemSelected. The adapter, the selection callback
 * and the swipe logic all index the shared images list, so it is filled before the Gallery gets
 * its adapter.
 */
package com.rentafen.android.broker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.rentafen.android.broker.util.HttpUtils;
import com.rentafen.android.broker.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPhoto extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    /**
     * x coordinates, truncated to int, of the last press on the switcher and of the last release;
     * their difference decides whether a drag counts as a swipe.
     */
    private int downX;
    private int upX;
    
    private String prop_id = null;
    /**
     * Holds one ImageView per downloaded photo, in server order, so Gallery position n and images
     * index n are the same photo.
     */
    private List<ImageView> images = new ArrayList<ImageView>();
    /**
     * The background task appends into this field and returns it, so onPostExecute receives this
     * same list.
     */
    private List<Bitmap> arrayList = new ArrayList<Bitmap>();
    private Bundle bundleInfo = null;
    private Gallery gallery;
    private ImageSwitcher mSwitcher;
    /**
     * Index of the photo to select first, from the "pos" extra, or 0 when the extra is absent.
     */
    private int pos;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_photo);

        Intent intent = getIntent();
        
        // The caller must supply this bundle, because its "id" key is read at once.
        bundleInfo = intent.getBundleExtra("propertyBaseInfo");
        prop_id = bundleInfo.getString("id");
        pos = intent.getIntExtra("pos", 0);

        // The request asks the photo view API for this property's photos as JSON, filtered to
        // dataType 2.
        String url = this.getResources().getString(R.string.api_photo_view) + prop_id
        + "?json"
        + "&dataType=2"
         + "&apikey=YOUR_API_KEY&sign=YOUR_SIGN";
        // The loading indicator stays up until onPostExecute swaps it for the main UI.
        ShowPhotoTask showPhotoTask = new ShowPhotoTask();
        showPhotoTask.execute(url);
    }
    
    /**
     * The ImageSwitcher factory callback, run when setFactory is called, builds the views the
     * switcher alternates between: black background, fit-centre scaling, filling the parent.
     */
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.BLACK);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    /**
     * Reuses the thumbnail's drawable, so the large view shows the same Bitmap without decoding it
     * again, with the fades set in onPostExecute.
     */
    public void onItemSelected(AdapterView parent, View v, int position, long id) {

        mSwitcher.setImageDrawable(images.get(position).getDrawable());
    }

    /**
     * Serves the prebuilt ImageViews from images instead of inflating or recycling convertView;
     * item and id are both just the position.
     */
    private class ImageAdapter extends BaseAdapter {

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the same ImageView instance every time for a position, reapplying thumbnail
            // sizing and the frame background.
            ImageView i= images.get(position); 

            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            i.setBackgroundResource(R.drawable.picture_frame);
            
            return i;
        }
    }
    
    public void onNothingSelected(AdapterView<?> parent) {

    }
    
    /**
     * Takes the request URL and returns the downloaded Bitmaps, or null when the status is not
     * "ok" or the JSON cannot be read.
     */
    private class ShowPhotoTask extends AsyncTask<String, Void, List<Bitmap>>{

        @Override
        protected List<Bitmap> doInBackground(String... strings) {
            String url = strings[0];
            String result;
            try {
                        HttpUtils http= new HttpUtils(url);
                        result = http.runGet();
                        JSONObject jsonRoot = new JSONObject(result);
                        // Any status other than "ok" falls through to return null, which makes
                        // onPostExecute show the empty-data toast.
                        if(jsonRoot.getString("status").equals("ok")){
                        	JSONArray array = jsonRoot.getJSONArray("photo");
                            for (int i=0;i<array.length();i++) {
                            	JSONObject photoinfo = array.getJSONObject(i);
                                // Entries whose dataType is not "2" are skipped, so the list can
                                // be shorter than the JSON array, or empty.
                                if ((photoinfo.getString("dataType")).equals("2")){
                                	String imgUrl = photoinfo.getString("path");
                                    // Images are downloaded one after another on this background
                                    // thread, in array order.
                                    arrayList.add(ImageUtils.getBitmap(imgUrl));
                                }
                            }
                            return arrayList;
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
        }
        
        @Override
        protected void onPostExecute(List<Bitmap> arrayList) {
            // An empty list still takes this branch and builds an empty gallery; only null shows
            // the toast.
            if (null != arrayList) {
                for (int i = 0; i < arrayList.size(); i++) {
                    ImageView iv = new ImageView(ShowPhoto.this);
                    iv.setImageBitmap(arrayList.get(i));
                    images.add(iv);
                }

                
                // The switcher is configured before the gallery's selection listener is
                // registered, because onItemSelected writes into mSwitcher.
                mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
                mSwitcher.setFactory(ShowPhoto.this);
                mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                        ShowPhoto.this, android.R.anim.fade_in));
                mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                        ShowPhoto.this, android.R.anim.fade_out));
                mSwitcher.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean result = false;
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = (int) event.getX();
                            result = true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            upX = (int) event.getX();
                            // A tap or a shorter drag keeps the photo shown.
                            int pos = gallery.getSelectedItemPosition();
                            // Worked example: a press at x=150 and a release at x=300 give 150 >
                            // 100, so the previous photo is selected, wrapping from 0 to the last.
                            // A press at 300 and release at 150 moves to the next photo, wrapping
                            // from the last to 0.
                            if (upX - downX > 100) {
                                if (gallery.getSelectedItemPosition() == 0) {
                                    pos = gallery.getCount() - 1;
                                } else {
                                    pos = gallery.getSelectedItemPosition() - 1;
                                }
                            } else if (downX - upX > 100) {
                                if (gallery.getSelectedItemPosition() == gallery
                                        .getCount() - 1) {
                                    pos = 0;
                                } else {
                                    pos = gallery.getSelectedItemPosition() + 1;
                                }
                            }
                            // An animated setSelection fires onItemSelected, which updates the
                            // large image; a tap reselects the current item.
                            gallery.setSelection(pos, true);
                            result = true;
                        }
                        // Returning true on ACTION_DOWN is what lets this listener receive the
                        // matching ACTION_UP.
                        return result;
                    }
                });

                gallery = (Gallery) findViewById(R.id.gallery);
                gallery.setAdapter(new ImageAdapter());
                gallery.setSelection(pos);
                gallery.setOnItemSelectedListener(ShowPhoto.this);
                
                LinearLayout mLoadingLayout = (LinearLayout)findViewById(R.id.fullscreen_loading_indicator);
                RelativeLayout mUi = (RelativeLayout)findViewById(R.id.mainui);
                
                // Both branches hide the loading indicator and show the main UI, so the screen
                // never stays on the spinner after the task ends.
                mLoadingLayout.setVisibility(View.GONE);
                mUi.setVisibility(View.VISIBLE);
            }
            else {
            	LinearLayout mLoadingLayout = (LinearLayout)findViewById(R.id.fullscreen_loading_indicator);
                RelativeLayout mUi = (RelativeLayout)findViewById(R.id.mainui);
                
                mLoadingLayout.setVisibility(View.GONE);
                mUi.setVisibility(View.VISIBLE);
            	
            	 // Reached when the task returned null: a non-"ok" status or a JSON error.
            	 Toast mToast = Toast.makeText(ShowPhoto.this, "暂无数据", Toast.LENGTH_LONG);
                 mToast.show();	
            }
            
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key opens PropertyDetail with the same bundle and finishes this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent detail_intent = new Intent(this, PropertyDetail.class);
            detail_intent.putExtra("propertyBaseInfo", bundleInfo);
            
            startActivity(detail_intent);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
}
