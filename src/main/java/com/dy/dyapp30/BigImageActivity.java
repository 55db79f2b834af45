/*
 * Shows a swipeable full-screen gallery of either three bundled drawables (when titleid is -1) or
 * a list of image URLs passed in the intent, opening at the "position" extra. The pager adapter
 * builds each page on demand and loads URL images on a background thread; tapping a photo closes
 * the screen. The position field follows the selected page so that onPlay can hand it to the
 * slideshow screen, which sends back the page to return to. isPlay and isShare block a second
 * launch of the slideshow or share screen until that screen's result arrives.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dy.bitmap.bigger.PhotoView;
import com.dy.bitmap.bigger.PhotoViewAttacher;
import com.dy.common.CS;
import com.dy.widget.ViewPagerOverride;
import com.umeng.analytics.MobclickAgent;

public class BigImageActivity extends Activity {
	/** 防止重复打开分享窗口 */
	private boolean isShare;
	/** 用于判断是否播放 */
	private boolean isPlay;
	/** 游标位置，用于播放从0开始，和回退 */
	private int position = 0;
	/**
	 * -1 selects bundled-drawable mode; any other value selects URL mode, where imageUrls comes
	 * from the intent.
	 */
	private int titleid ;
	/**
	 * Only assigned when titleid is not -1, so it stays null in bundled mode and each use sits
	 * behind the same titleid test.
	 */
	private String[] imageUrls ;
	private String titleName;
	/**
	 * Drawables shown in bundled mode, indexed by page number; its length (3) is the page count in
	 * that mode.
	 */
	private int[] img_id = {R.drawable.i1,R.drawable.i2,R.drawable.i3};
	/**
	 * Sent to the share screen in bundled mode in place of imageUrls.
	 */
	private String[] defaultBitmap_url = {"http://photos.example/weddings/img/01.jpg","http://photos.example/weddings/img/02.jpg","http://photos.example/weddings/img/03.jpg"};
	private ViewPagerOverride pager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimage);
		
		// Defaults to the first page when the caller passes no position.
		position = getIntent().getIntExtra("position", 0);
		titleid = getIntent().getIntExtra("titleid", -1);
		titleName = getIntent().getStringExtra("titlename");
		Log.v("song","======bigimage==========titleid="+titleid);
		Log.v("song","======bigimage==========titleName="+titleName);
		if(titleid!=-1){
			imageUrls = getIntent().getStringArrayExtra("imgarray");
		}
		
		pager = (ViewPagerOverride) findViewById(R.id.pager);
		// Page count is 3 in bundled mode or the number of URLs received, e.g. 12 URLs give 12
		// pages.
		if(titleid==-1)
			pager.setAdapter(new ImagePagerAdapter(img_id.length));
		else
			pager.setAdapter(new ImagePagerAdapter(imageUrls.length));
		// Set after the adapter, because the pager checks the index against the adapter's count.
		pager.setCurrentItem(position);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Keeps position on the visible page so onPlay starts the slideshow there.
				position = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * 自定义适配器
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private int length;
		/**
		 * Taken from the enclosing activity when the adapter is constructed.
		 */
		private LayoutInflater inflater = getLayoutInflater();
		
		ImagePagerAdapter(int length){
			this.length = length;
		}
		
		@Override
		public int getCount() {
			return length;
		}

		@Override
		public Object instantiateItem(View view, final int ps) {
			// Each call inflates a new page layout; pages are never reused.
			View imageLayout = inflater.inflate(R.layout.bigimage_pager, null);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			if (imageView != null) {
				// A single tap on the photo closes the whole activity.
				imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						finish();
					}
				});
			}
			// Bundled mode sets the drawable at once, using the page index into img_id.
			if(titleid==-1){
				imageView.setImageResource(img_id[ps]);
			}else{
				// URL mode fetches the bitmap with CS.getImage off the main thread, showing the
				// spinner from onPreExecute until onPostExecute runs.
				new AsyncTask() {
					Bitmap img;

					@Override
					protected Object doInBackground(Object... params) {

						try {
							// Any exception is printed and leaves img null, so the page keeps no
							// image and only the spinner is hidden.
							img = CS.getImage(BigImageActivity.this, imageUrls[ps]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onPreExecute() {
						spinner.setVisibility(View.VISIBLE);
						super.onPreExecute();
					}

					@Override
					protected void onProgressUpdate(Object... values) {
						super.onProgressUpdate(values);
					}

					// Runs on the main thread, where touching the page's views is allowed.
					public void onPostExecute(Object result) {
						super.onPostExecute(result);
						spinner.setVisibility(View.GONE);
						if (img != null) {
							imageView.setImageBitmap(img);
						}
					}

				}.execute();
			}
			((ViewPager) view).addView(imageLayout, 0);

			// The page layout itself is the key object, which isViewFromObject matches by
			// equality.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Saves no adapter state, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Removes the page's view when the pager drops it, so pages far from the current one do
		 * not stay attached.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	/** 播放 */
	public void onPlay(View v){
		if(!isPlay){
			isPlay = true;
			Intent intent = new Intent(this,ShowImagesActivity.class);
			intent.putExtra("titleid", titleid);
			if(titleid!=-1){
				intent.putExtra("imgarray", imageUrls);
			}
			intent.putExtra("position", position);
			// Request code 3000 is matched in onActivityResult, which clears isPlay and moves the
			// pager.
			startActivityForResult(intent,3000);
		}
	}
	/** 分享 */
	public void onShare(View v){
		if(!isShare){
			isShare = true;
			Intent intent = new Intent(this,SelectShareImages.class);
			intent.putExtra("titlename", titleName);
			intent.putExtra("titleid", titleid);
			if(titleid!=-1){
				intent.putExtra("imgarray", imageUrls);
			}else{
				// Bundled mode shares the fixed URL list, because there is no imageUrls to send.
				intent.putExtra("imgarray", defaultBitmap_url);
			}
			// Request code 3001 is matched in onActivityResult, which clears isShare.
			startActivityForResult(intent,3001);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3000:{
			isPlay = false;//可以继续播放
			// The slideshow reports the page it reached, defaulting to 0, and the pager jumps
			// there.
			int pagerPosition = data.getIntExtra("position", 0);
			pager.setCurrentItem(pagerPosition);
			pager.getAdapter().notifyDataSetChanged();
			break;
		}
		case 3001:{
			// Allows the share screen to open again.
			isShare = false;//可以继续分享
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	    // Reports the resume to the analytics library; onPause reports the matching pause.
	    MobclickAgent.onResume(this );
	}

	@Override
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
