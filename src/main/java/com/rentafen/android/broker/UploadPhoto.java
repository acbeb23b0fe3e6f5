/*
 * Lets the user pick a gallery image or take a camera photo for a property, previews a downsampled
 * copy and uploads it. Picking and capturing go through startActivityForResult, and
 * onActivityResult resolves the source file. showPreviewPhoto then decodes it into photo_bm and
 * reveals the upload button. An upload click writes photo_bm as a JPEG into rentafenUpload and
 * starts a worker thread that posts that file with the broker id, the property id and photo_type
 * 2. The worker reports back through the uploadPhotoMessage Handler: success opens ShowPhoto and
 * finishes, failure shows a dialog.
 */
package com.rentafen.android.broker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentafen.android.broker.util.HttpFileUpload;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class UploadPhoto extends Activity {

    /**
     * Directory under the external storage root that holds both the camera output and the
     * thumbnail that is uploaded.
     */
    public static final String CAMERA_UPLOAD_PATH = "rentafenUpload";

    public static final String CAMERA_FILENAME = "photo.jpg";

    public static final String CAMERA_THUMBNAIL_FILENAME = "thumbnail_photo.jpg";

    /**
     * Target width for preview decoding; the sample size is the image width divided by this value,
     * truncated.
     */
    public static final int PHOTO_MAX_WIDTH = 800;
    /**
     * photo is the source file from the picker or camera, photo_upload is the recompressed JPEG
     * actually sent, and a non-null photo_bm means a preview is ready to upload.
     */
    private File photo = null;
    private File photo_upload = null;
    private Bitmap photo_bm = null;
    private Button upload_button = null;
    private ImageButton sdcard_photo = null;
    private ImageButton capture_photo = null;
    private Drawable sdcard_choosen_drawable = null;
    private Drawable sdcard_unchoosen_drawable = null;
    private Drawable capture_choosen_drawable = null;
    private Drawable capture_unchoosen_drawable = null;
    private Bundle bundleInfo = null;
    private String prop_id = null;
    private ProgressDialog proDialog;
    
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread, where dialogs and startActivity are allowed.
     */
    Handler uploadPhotoMessage = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();  
            String res = data.getString("res");  
            if(proDialog != null) {
            	proDialog.dismiss();
            }
            // The preview is cleared on both outcomes, so after a failure the user must choose a
            // photo again.
            cancelPreviewPhoto();
            // Compared with the exact failure string the worker sets; any other value is treated
            // as success.
            if (res.equals("上传失败")) {
                showDialog("提示", res);
            }else{
                Intent upload_intent = new Intent(UploadPhoto.this, ShowPhoto.class);
                // Adds the "refresh" key to the same bundle that is forwarded to ShowPhoto.
                bundleInfo.putString("refresh", "1");
                upload_intent.putExtra("propertyBaseInfo", bundleInfo);
                startActivity(upload_intent);
                finish();
            }
        }
    };

    /**
     * Runs on a background thread and reads photo_upload and prop_id, which the main thread sets
     * before starting it.
     */
    private class uploadHandler implements Runnable{

        @Override
        public void run() {
            // Any exception, from the network, the JSON or a thumbnail that was not written,
            // leaves this failure value in place, so the handler always receives a message.
            String res = "上传失败";
            try {
                // The broker id comes from the login preferences and defaults to "0" when none was
                // stored.
                SharedPreferences login_mSharedPreferences = getSharedPreferences("shared_login_tag",
                0);
                String broker_id = login_mSharedPreferences.getString("shared_userid", "0");
                HttpFileUpload httpUpload = new HttpFileUpload(photo_upload);
                httpUpload.addParam("broker_id", broker_id);
                httpUpload.addParam("photo_type", "2");
                httpUpload.addParam("prop_id", prop_id);
                httpUpload.setFilename("file");
                httpUpload.setActionUrl(getResources().getString(R.string.api_change_photo)
                        + "&apikey=YOUR_API_KEY&sign=YOUR_SIGN");
                // Blocks until the server replies; only a JSON body whose "status" is "ok" counts
                // as success.
                String response = httpUpload.upload();
                JSONObject jsonRoot = new JSONObject(response);
                String status = jsonRoot.getString("status");
                if (status.equals("ok")) {
                    res = "上传成功";
                } else {
                    res = "上传失败";
                }
            } catch (Exception e) {
                
            }
            Message message = new Message();  
            Bundle bundle = new Bundle(); 
            bundle.putString("res", res);
            message.setData(bundle);   
            // Hands the result to the main-thread handler, which dismisses the progress dialog and
            // acts on it.
            uploadPhotoMessage.sendMessage(message);
        }
    }
    
    /**
     * button的监听函数
     */
    private View.OnClickListener uploadPhotoListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Offline clicks only show a toast; no file is written and no thread is started.
            if (!hasInternet(UploadPhoto.this)) {
                // 网络不可用
                Toast mToast = Toast.makeText(UploadPhoto.this, "网络不可用，请检查网络设置", Toast.LENGTH_LONG);
                mToast.show();
            } else {
                if (photo_bm != null) {
                	// The thumbnail is written synchronously before the thread starts, so the
                	// worker already sees photo_upload. The progress dialog is cancelable.
                	proDialog = ProgressDialog.show(UploadPhoto.this, "保存中", "请稍候……",true, true);
                    savePhotoToSDcard();
                    Thread uploadThread = new Thread(new uploadHandler());
                    uploadThread.start();
                } else {
                    showDialog("提示", "请先选择照片！");
                }
                
            }
        }
        
    };
    
    private View.OnClickListener capturePhotoListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The highlight switches to the camera button even when the storage check then fails.
            sdcard_photo.setImageDrawable(sdcard_unchoosen_drawable);
            capture_photo.setImageDrawable(capture_choosen_drawable);
            // The camera is started only when external storage is mounted. checkSDcard also
            // creates rentafenUpload for the capture file.
            if (checkSDcard())
                cameraCapturePhoto();
        }
    };
    
    private View.OnClickListener sdcardChooseListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            sdcard_photo.setImageDrawable(sdcard_choosen_drawable);
            capture_photo.setImageDrawable(capture_unchoosen_drawable);
            // As for the camera: savePhotoToSDcard writes into rentafenUpload.
            if (checkSDcard())
                sdcardChoosePhoto();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_photo);
        Intent intent = getIntent();

        bundleInfo = intent.getBundleExtra("propertyBaseInfo");
        prop_id = bundleInfo.getString("id");

        init();
        bindListener();
    }
    
    /**
     * Hides the upload button until a preview exists and caches the four drawables used to toggle
     * the two source buttons.
     */
    public void init() {
        upload_button = (Button) findViewById(R.id.upload);
        upload_button.setVisibility(View.GONE);
        sdcard_photo = (ImageButton) findViewById(R.id.sdcard_photo);
        capture_photo = (ImageButton) findViewById(R.id.capture_photo);
        sdcard_choosen_drawable = getResources().getDrawable(R.drawable.sdcard_choosen);
        sdcard_unchoosen_drawable = getResources().getDrawable(R.drawable.sdcard_unchoosen);
        capture_choosen_drawable = getResources().getDrawable(R.drawable.capture_choosen);
        capture_unchoosen_drawable = getResources().getDrawable(R.drawable.capture_unchoosen);
        sdcard_photo.setImageDrawable(sdcard_unchoosen_drawable);
        capture_photo.setImageDrawable(capture_unchoosen_drawable);
    }

    /**
     * Request code 0 marks the picker result for onActivityResult.
     */
    public void sdcardChoosePhoto() {
        // 选择照片的时候，直接限定照片的格式即可
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mIntent.setType("image/*");
        startActivityForResult(mIntent, 0);
    }

    /**
     * Request code 1; the camera writes the full image to a fixed path so it can be read back as a
     * file, and the extra asks for portrait capture.
     */
    public void cameraCapturePhoto() {
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 图像路径为SD卡/rentafenUpload/photo.jpg
        photo = new File(Environment.getExternalStorageDirectory(), CAMERA_UPLOAD_PATH + "/" + CAMERA_FILENAME);
        Uri originalUri = Uri.fromFile(photo);
        mIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
        startActivityForResult(mIntent, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the previous photo and preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Request 0 is a gallery pick. Any other code is the camera capture, whose output went
            // to rentafenUpload/photo.jpg.
            if (requestCode == 0) {
                Uri originalUri = data.getData(); // 获得图片的uri
                // A null projection returns every column; only the data column is then used.
                Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
                cursor.moveToFirst();
                // The path is read from the data column of the first row returned for the picked URI.
                String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)); // 图片文件路径
                cursor.close();
                photo = new File(imgPath);
            } else {
                photo = new File(Environment.getExternalStorageDirectory(), CAMERA_UPLOAD_PATH + "/" + CAMERA_FILENAME);
            }
            // 选择的照片
            showPreviewPhoto(photo);
        }
    }

    /**
     * Decodes the file into photo_bm and makes the upload button visible, which enables the upload
     * path.
     */
    private void showPreviewPhoto(File photo) {
        ImageView preview = (ImageView) findViewById(R.id.preview_photo);
        photo_bm = getBitMapFromSDcard(photo.toString());
        preview.setImageBitmap(photo_bm);
        upload_button.setVisibility(View.VISIBLE);
    }

    /**
     * Resets photo_bm to null, so a later upload click shows the choose-a-photo dialog until a new
     * preview exists.
     */
    private void cancelPreviewPhoto() {
        ImageView preview = (ImageView) findViewById(R.id.preview_photo);
        preview.setImageBitmap(null);
        photo_bm = null;
        upload_button.setVisibility(View.GONE);
    }

    /**
     * Decodes twice: first only the dimensions, then the pixels with a sample size. Example: a
     * 2000-pixel-wide image gives 2000/800 = 2.5, truncated to 2, about 1000 pixels wide; a
     * 600-wide image gives 0, raised to 1 for full size.
     */
    private Bitmap getBitMapFromSDcard(String path) {
        Bitmap resize_bm = null;
        // 设置sample_size参数来缩小要读取的bitmap的大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int sample_size = (int) (options.outWidth / (float) PHOTO_MAX_WIDTH);
        sample_size = (sample_size <= 0) ? 1 : sample_size;
        options.inSampleSize = sample_size;
        resize_bm = BitmapFactory.decodeFile(path, options);
        return resize_bm;
    }

    /**
     * Overwrites the same thumbnail file on every upload, JPEG quality 80, from the already
     * downsampled preview bitmap.
     */
    private void savePhotoToSDcard() {
        // 将照片放入SD卡
        photo_upload = new File(Environment.getExternalStorageDirectory(), CAMERA_UPLOAD_PATH + "/"
                + CAMERA_THUMBNAIL_FILENAME);
        try {
            FileOutputStream out = new FileOutputStream(photo_upload);
            if (photo_bm.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            // No thumbnail was written, so the worker has no file to upload and reports failure.
            photo_upload = null;
        }
    }

    /**
     * 绑定控件的监听事件
     */
    public void bindListener() {
        upload_button.setOnClickListener(uploadPhotoListener);
        sdcard_photo.setOnClickListener(sdcardChooseListener);
        capture_photo.setOnClickListener(capturePhotoListener);
        
    }
    
    /**
     * 检查sd卡，如果sd卡存在则新建目录
     * @return boolean值，SD卡是否存在
     */
    public boolean checkSDcard() {
        // Returns true whenever storage is mounted, even if the root cannot be read or mkdir
        // fails; otherwise it shows an alert and returns false.
        boolean flag = true;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            if (sdCardDir.canRead()) { 
                File mkFile = new File(sdCardDir, CAMERA_UPLOAD_PATH);
                if (!mkFile.exists()) {
                    mkFile.mkdir();
                }
            }
        } else {
            new AlertDialog.Builder(this).setMessage(this.getResources().getString(R.string.sdcard_not_exist))
                    .setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            flag = false;
        }
        return flag;
    }  

    /**
     * 显示提示信息的弹出框
     */

    private void showDialog(String title, String mess) {
        // A dialog with a title, a message and one button that only dismisses it.
        new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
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
    
    /**
     * Returns true for any connected active network, roaming or not, and false when there is no
     * active network.
     */
    public boolean hasInternet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.isRoaming()) {
                // 漫游漫游漫游
                return true;
            } else {
                // 本地本地本地
                return true;
            }
        }
        return false;
    }
}
