package com.rentafen.android.broker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 使用Thread异步方式加载图片，支持简单显示Progress。
 * 
 * 最简单调用：loadimage.setUrl("http://www.baidu.com/img/baidu_sylogo1.gif");
 * 
 * 带LoadingView：	loadimage.setUrl(MyURLString, R.drawable.ic_default);
 * 
 * 带DownloadListener：	loadimage.setUrl(MyURLString, new ImageCallback(){
 * 									@Override
 * 									public void imageLoaded(Bitmap bitmap, String imageUrl) {
 *										
 * 									}
 * 								});
 * 
 * 带LoadingView和DownloadListener：	loadimage.setUrl(MyURLString, R.drawable.ic_default, new ImageCallback(){...});
 *
 */
public class LoadImage extends RelativeLayout {

	private ProgressBar _progress;
	private ImageView _image;
	private Context mContext;
	private Bitmap bitmap;
	private String currentUrl;
	private Handler mHandler;
	/**
	 * Zero is never a valid resource ID, so it marks "no default image".
	 */
	static public int NO_DEFAULT = 0;
	private int FILL = RelativeLayout.LayoutParams.FILL_PARENT;
	
	// Handle updates from the UI thread
	final Runnable mUpdateUI = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public LoadImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Bound to the constructing thread's looper; updateUI relies on this to touch views on
		// that thread.
		this.mHandler = new Handler();
	}

	/**
	 * 在指定View中，自动加载网络图片。 将在指定View下，创建子View，用于存放Loading与图片。
	 * 
	 * @param url
	 *            要显示的图片URL。
	 */
	public void setUrl(String url) {
		setUrl(url, LoadImage.NO_DEFAULT, null);
	}

	/**
	 * 在指定View中，自动加载网络图片。 将在指定View下，创建子View，用于存放Loading与图片。
	 * 
	 * @param url
	 *            要显示的图片URL。
	 * @param defImage
	 *            未下载完图片时显示的图片Resource ID。
	 */
	public void setUrl(String url, int defImage) {
		setUrl(url, defImage, null);
	}

	/**
	 * 在指定View中，自动加载网络图片。 将在指定View下，创建子View，用于存放Loading与图片。
	 * 
	 * @param url
	 *            要显示的图片URL。
	 * @param callback
	 *            图片下载完成后的Listener。
	 */
	public void setUrl(String url, ImageCallback callback) {
		setUrl(url, LoadImage.NO_DEFAULT, callback);
	}
	
	
	/**
	 * 在当前View中，自动加载网络图片。 将在指定View下，创建子View，用于存放Loading与图片。
	 * 
	 * @param url
	 *            要显示的图片URL。
	 * @param defImage
	 *            未下载完图片时显示的图片Resource ID。
	 * @param callback
	 *            图片下载完成后的Listener。
	 */
	public synchronized void setUrl(String url, int defImage, ImageCallback callback) {
		this.addComponent();
		this.currentUrl = url;
		if (defImage == LoadImage.NO_DEFAULT)
			this.bitmap = null;
		else
			this.bitmap = ((BitmapDrawable) this.mContext.getResources().getDrawable(defImage)).getBitmap();
		this.loadImage(url, callback);
	}

	private void addComponent() {
		this._progress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
		this._progress.setLayoutParams(new RelativeLayout.LayoutParams(FILL, FILL));
		this.addView(_progress);

		this._image = new ImageView(mContext);
		this._image.setLayoutParams(new RelativeLayout.LayoutParams(FILL, FILL));
	}

	protected void loadImage(final String url, final ImageCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				if (url != null && url.length() != 0) {
					Bitmap bm = ImageUtils.getBitmap(url);
					synchronized (LoadImage.this) {
						// A later setUrl has replaced this load, so its image is not shown.
						if (!url.equals(currentUrl))
							return;
						if( bm != null ) {
							bitmap = bm;
						}
					}
					if(callback != null ){
						// Called on the worker thread, before the UI update. A failed download
						// passes the default bitmap, or null when there is no default.
						callback.imageLoaded(bitmap, url);
					}
				}
				// Runs even for a null or empty url, so the view still leaves the loading state
				// and shows the default image or hides itself.
				mHandler.post(mUpdateUI);
			}
		}).start();
	}
	
	public Bitmap getBitmap(){
		return this.bitmap;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
		// updateUI dereferences _image, so it is created here when setUrl was never called.
		if(this._image == null){
			this._image = new ImageView(mContext);
			this._image.setLayoutParams(new RelativeLayout.LayoutParams(FILL, FILL));
		}
		mHandler.post(mUpdateUI);
	}

	/** 完成后，更新UI显示图片 */
	private void updateUI() {
		// Also removes the ProgressBar that every setUrl call adds.
		this.removeAllViews();
		if (bitmap == null) {
			// A null bitmap hides the whole view until a later image shows it again.
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			this._image.setImageBitmap(this.bitmap);
			this.addView(this._image);
		}
	}
}
