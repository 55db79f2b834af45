/*
 * Shows a three-page swipeable result screen for one score. It reads a percent, two boolean flags
 * and two encoded portraits from the launching Intent. It fills three copies of the same item
 * layout with round portraits, a percent badge and a text chosen by score band, and an indicator
 * dot row tracks the visible page. Page selection swaps in that page's title image and moves the
 * highlighted dot. ondownload and onShare both capture the window through shot() and write it as a
 * PNG named by the current millisecond time: one saves through CS on a background thread, the
 * other writes to the SD path and opens a share dialog on that file.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dy.adapter.ShakeAdapter;
import com.dy.common.ImageHelper;
import com.dy.common.CS;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowResult extends Activity {
	private ViewPager pager;
	/**
	 * The three pages are inflated separately from one layout, so each suffix 0/1/2 holds its own
	 * view references and matches the page index used by the pager listener.
	 */
	private View view0,view1,view2;
	private ImageView img_man0,img_woman0, img_title0,img_percent0,img_isMan0,img_isWoman0;
	private TextView text0;
	private ImageView img_man1,img_woman1, img_title1,img_percent1,img_isMan1,img_isWoman1;
	private TextView text1;
	private ImageView img_man2,img_woman2, img_title2,img_percent2,img_isMan2,img_isWoman2;
	private TextView text2;
	
	/**
	 * Page indicators, one per page; after any selection exactly one shows gdot and the rest show
	 * wdot.
	 */
	private ImageView[] dot = new ImageView[3];
	private List<View> views;

	/**
	 * Indexed by page number. Page 0 gets its title in onCreate; pages 1 and 2 get theirs only
	 * when first selected, and keep it afterwards.
	 */
	private int[] title_id = { R.drawable.event, R.drawable.living, R.drawable.baby };
	
	/**
	 * Text tables filled from resources in onCreate. percent_0 is used when either flag is false,
	 * percent_100 at exactly 100, the three-entry under_30 tables for scores below 30, and the
	 * four-entry _30 tables for 30 to 99.
	 */
	private String[]percent_0=new String[3];
	private String[]percent_100=new String[3];
	private String[]shiye_under_30=new String[3];
	private String[]living_under_30=new String[3];
	private String[]child_under_30=new String[3];
	
	private String[]shiye_30=new String[4];
	private String[]living_30=new String[4];
	private String[]child_30=new String[4];
	
	/**
	 * Defaults to 0 when the Intent carries no "percent" extra.
	 */
	private int percent;
	private boolean isMan, isWoman;
	
	/**
	 * Both ids are read in onCreate and used only to build the share text in onShare.
	 */
	private String UID; 
	private String WID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showresult);
		Log.v("song", "----------------ShowResult----------------");
		
		WID=this.getResources().getString(R.string.app_building_wedding_id);
	    UID=CS.getSaveString(this, "SAVE_PERSON_UID", "");
	    
		percent=this.getIntent().getIntExtra("percent", 0);
		isMan=this.getIntent().getBooleanExtra("isman", false);
		Log.v("song", "isMan="+isMan);
		isWoman=this.getIntent().getBooleanExtra("iswoman", false);
		Log.v("song", "isWoman="+isWoman);
		
		// Both "man" and "woman" byte extras are required: an absent extra comes back null and
		// bis.length would throw before the screen is built.
		byte[] bis = getIntent().getByteArrayExtra("man");
		Bitmap man_bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		
		byte[] bis1 = getIntent().getByteArrayExtra("woman");
		Bitmap woman_bitmap = BitmapFactory.decodeByteArray(bis1, 0, bis1.length);
		
		
		percent_0[0]=this.getResources().getString(R.string.yaoyao_01);
		percent_0[1]=this.getResources().getString(R.string.yaoyao_02);
		percent_0[2]=this.getResources().getString(R.string.yaoyao_03);
		
		percent_100[0]=this.getResources().getString(R.string.shiye_100);
		percent_100[1]=this.getResources().getString(R.string.shenghuo_100);
		percent_100[2]=this.getResources().getString(R.string.child_100);
		
		shiye_under_30[0]=this.getResources().getString(R.string.shiye_under30_0);
		shiye_under_30[1]=this.getResources().getString(R.string.shiye_under30_1);
		shiye_under_30[2]=this.getResources().getString(R.string.shiye_under30_2);
		
		living_under_30[0]=this.getResources().getString(R.string.shenghuo_under30_0);
		living_under_30[1]=this.getResources().getString(R.string.shenghuo_under30_1);
		living_under_30[2]=this.getResources().getString(R.string.shenghuo_under30_2);

		child_under_30[0]=this.getResources().getString(R.string.child_under30_0);
		child_under_30[1]=this.getResources().getString(R.string.child_under30_1);
		child_under_30[2]=this.getResources().getString(R.string.child_under30_2);

		shiye_30[0]=this.getResources().getString(R.string.shiye_30_0);
		shiye_30[1]=this.getResources().getString(R.string.shiye_30_1);
		shiye_30[2]=this.getResources().getString(R.string.shiye_30_2);
		shiye_30[3]=this.getResources().getString(R.string.shiye_30_3);

		living_30[0]=this.getResources().getString(R.string.shenghuo_30_0);
		living_30[1]=this.getResources().getString(R.string.shenghuo_30_1);
		living_30[2]=this.getResources().getString(R.string.shenghuo_30_2);
		living_30[3]=this.getResources().getString(R.string.shenghuo_30_3);


		child_30[0]=this.getResources().getString(R.string.child_30_0);
		child_30[1]=this.getResources().getString(R.string.child_30_1);
		child_30[2]=this.getResources().getString(R.string.child_30_2);
		child_30[3]=this.getResources().getString(R.string.child_30_3);

		
		
		// The dots live in the activity layout, outside the pager, so they stay fixed while pages
		// swipe.
		dot[0] = (ImageView) findViewById(R.id.dot0);
		dot[1] = (ImageView) findViewById(R.id.dot1);
		dot[2] = (ImageView) findViewById(R.id.dot2);

		pager = (ViewPager) findViewById(R.id.pager);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();

		view0 = inflater.inflate(R.layout.showresult_item, null);
		img_man0 = (ImageView) view0.findViewById(R.id.img_man);
		img_woman0 = (ImageView) view0.findViewById(R.id.img_woman);
		img_title0 = (ImageView) view0.findViewById(R.id.img_title);
		img_percent0 = (ImageView) view0.findViewById(R.id.img_percent);
		text0 = (TextView) view0.findViewById(R.id.text);
		
		img_isMan0 = (ImageView) view0.findViewById(R.id.img_isman);
		img_isWoman0 = (ImageView) view0.findViewById(R.id.img_iswoman);
		
		view1 = inflater.inflate(R.layout.showresult_item, null);
		img_man1 = (ImageView) view1.findViewById(R.id.img_man);
		img_woman1 = (ImageView) view1.findViewById(R.id.img_woman);
		img_title1 = (ImageView) view1.findViewById(R.id.img_title);
		img_percent1 = (ImageView) view1.findViewById(R.id.img_percent);
		text1 = (TextView) view1.findViewById(R.id.text);
		img_isMan1 = (ImageView) view1.findViewById(R.id.img_isman);
		img_isWoman1 = (ImageView) view1.findViewById(R.id.img_iswoman);
		
		view2 = inflater.inflate(R.layout.showresult_item, null);
		img_man2 = (ImageView) view2.findViewById(R.id.img_man);
		img_woman2 = (ImageView) view2.findViewById(R.id.img_woman);
		img_title2 = (ImageView) view2.findViewById(R.id.img_title);
		img_percent2 = (ImageView) view2.findViewById(R.id.img_percent);
		text2 = (TextView) view2.findViewById(R.id.text);
		img_isMan2 = (ImageView) view2.findViewById(R.id.img_isman);
		img_isWoman2 = (ImageView) view2.findViewById(R.id.img_iswoman);

		views.add(view0);
		views.add(view1);
		views.add(view2);

		// Only page selection matters here; the scroll callbacks are left empty.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int ps) {
				// Indices outside 0 to 2 fall through the switch and change no title, but the dot
				// loop below still runs.
				switch (ps) {
				case 0:
					img_title0.setImageResource(title_id[0]);
					break;
				case 1:
					img_title1.setImageResource(title_id[1]);
					break;
				case 2:
					img_title2.setImageResource(title_id[2]);
					break;
				}
				// Rewrites every dot each time so a stale highlight from the previous page is
				// always cleared.
				for (int i = 0; i < dot.length; i++) {
					if (i == ps) {
						dot[i].setImageResource(R.drawable.gdot);
					} else {
						dot[i].setImageResource(R.drawable.wdot);
					}
				}
			}

		});

		// Set directly so the first page has a title without relying on a selection callback for
		// the initial page.
		img_title0.setImageResource(title_id[0]);
		
		// Scores are shown only when both flags are true. The branches are checked in order 100,
		// 20–29, 10–19, below 10, 30–39, 40–59, 60–79, 80–99. For percent 45 the 40–59 branch
		// applies: badges percent80, percent70, percent75 and texts shiye_30[3], living_30[1],
		// child_30[2]. A negative percent lands in the below-10 branch; a value above 100 matches
		// none, so badges and texts keep their layout defaults.
		if (isMan && isWoman) {
			if(percent==100){
				img_percent0.setImageResource(R.drawable.percent100);
				img_percent1.setImageResource(R.drawable.percent100);
				img_percent2.setImageResource(R.drawable.percent100);
				
				text0.setText(percent_100[0]);
				text1.setText(percent_100[1]);
				text2.setText(percent_100[2]);
				
			}else if (percent < 30 && percent >= 20){
				img_percent0.setImageResource(R.drawable.percent70);
				img_percent1.setImageResource(R.drawable.percent65);
				img_percent2.setImageResource(R.drawable.percent80);
				
				text0.setText(shiye_under_30[0]);
				text1.setText(living_under_30[1]);
				text2.setText(child_under_30[2]);
				
			}else if(percent < 20 && percent >= 10){
				img_percent0.setImageResource(R.drawable.percent60);
				img_percent1.setImageResource(R.drawable.percent75);
				img_percent2.setImageResource(R.drawable.percent65);
				
				text0.setText(shiye_under_30[1]);
				text1.setText(living_under_30[2]);
				text2.setText(child_under_30[0]);
				
			}else if(percent < 10){
				img_percent0.setImageResource(R.drawable.percent60);
				img_percent1.setImageResource(R.drawable.percent60);
				img_percent2.setImageResource(R.drawable.percent65);
				
				text0.setText(shiye_under_30[2]);
				text1.setText(living_under_30[0]);
				text2.setText(child_under_30[1]);
				
			}else if(percent < 40 && percent >= 30){
				img_percent0.setImageResource(R.drawable.percent70);
				img_percent1.setImageResource(R.drawable.percent60);
				img_percent2.setImageResource(R.drawable.percent75);
				
				text0.setText(shiye_30[2]);
				text1.setText(living_30[0]);
				text2.setText(child_30[1]);
				
			}else if(percent < 60 && percent >= 40){
				img_percent0.setImageResource(R.drawable.percent80);
				img_percent1.setImageResource(R.drawable.percent70);
				img_percent2.setImageResource(R.drawable.percent75);
				
				text0.setText(shiye_30[3]);
				text1.setText(living_30[1]);
				text2.setText(child_30[2]);
				
			}else if(percent < 80 && percent >= 60){
				img_percent0.setImageResource(R.drawable.percent90);
				img_percent1.setImageResource(R.drawable.percent80);
				img_percent2.setImageResource(R.drawable.percent85);
				
				text0.setText(shiye_30[1]);
				text1.setText(living_30[2]);
				text2.setText(child_30[3]);
				
			}else if(percent < 100 && percent >= 80){
				img_percent0.setImageResource(R.drawable.percent95);
				img_percent1.setImageResource(R.drawable.percent90);
				img_percent2.setImageResource(R.drawable.percent95);
				
				text0.setText(shiye_30[0]);
				text1.setText(living_30[3]);
				text2.setText(child_30[0]);
				
			}
			
		} else {
			// Reached when either flag is false, whatever the percent; all three pages get the
			// zero badge and their own percent_0 entry.
			img_percent0.setImageResource(R.drawable.percent0);
			img_percent1.setImageResource(R.drawable.percent0);
			img_percent2.setImageResource(R.drawable.percent0);
			
			text0.setText(percent_0[0]);
			text1.setText(percent_0[1]);
			text2.setText(percent_0[2]);
			
		}

		// Each page calls toRoundBitmap on the same decoded source, so all three pages show the
		// same portraits.
		img_man0.setImageBitmap(ImageHelper.toRoundBitmap(man_bitmap));
		img_man1.setImageBitmap(ImageHelper.toRoundBitmap(man_bitmap));
		img_man2.setImageBitmap(ImageHelper.toRoundBitmap(man_bitmap));
		
		img_woman0.setImageBitmap(ImageHelper.toRoundBitmap(woman_bitmap));
		img_woman1.setImageBitmap(ImageHelper.toRoundBitmap(woman_bitmap));
		img_woman2.setImageBitmap(ImageHelper.toRoundBitmap(woman_bitmap));

		// The marker is hidden when the flag is true and shown when it is false; the same rule is
		// repeated for the woman marker below.
		if (isMan) {
			img_isMan0.setVisibility(View.INVISIBLE);
			img_isMan1.setVisibility(View.INVISIBLE);
			img_isMan2.setVisibility(View.INVISIBLE);
		} else {
			img_isMan0.setVisibility(View.VISIBLE);
			img_isMan1.setVisibility(View.VISIBLE);
			img_isMan2.setVisibility(View.VISIBLE);
		}
		
		if (isWoman) {
			img_isWoman0.setVisibility(View.INVISIBLE);
			img_isWoman1.setVisibility(View.INVISIBLE);
			img_isWoman2.setVisibility(View.INVISIBLE);
		} else {
			img_isWoman0.setVisibility(View.VISIBLE);
			img_isWoman1.setVisibility(View.VISIBLE);
			img_isWoman2.setVisibility(View.VISIBLE);
		}
		
		
		// The adapter is attached only after all three pages are filled, so the pager never shows
		// an unpopulated page.
		pager.setAdapter(new ShakeAdapter(views));
		pager.setCurrentItem(0);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	public void onBack(View v) {
		finish();
	}
	
	public  void ondownload(View v){
		
		   Date dt=new Date();
		   // Captured on the calling thread before the task starts, so the name and the screenshot
		   // are fixed at tap time; the drawing cache is only touched on the UI thread.
		   final Long time=dt.getTime();
		   // If shot() throws, the exception is printed and pic stays null; the save task still
		   // runs with it, and whatever saveFile returns decides which toast appears.
		   Bitmap b = null;
		   try {
			   b = shot();
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   final Bitmap pic = b;
		   // doInBackground runs off the UI thread while onPostExecute runs back on it, which is
		   // why the toasts are raised only there.
		   new AsyncTask()
		         {
		                  @Override
		                  protected Object doInBackground(Object... params)
		                  {
		                           try {
		                        	// Any exception is caught and printed here, and the task
		                        	// returns null, which reads as a failed save.
		                        	return CS.saveFile(ShowResult.this,  pic, "1",time+".png");   
								} catch (Exception e) {
									e.printStackTrace();
								}
		                           return null;
		                  }
		 
		                  @Override
		                  public void onPreExecute()
		                  {
		                           super.onPreExecute();
		                  }
		 
		                  @Override
		                  protected void onProgressUpdate(Object... values)
		                  {
		                           super.onProgressUpdate(values);
		                  }
		 
		                  @Override
		                  public void onPostExecute(Object result)
		                  {
		                           super.onPostExecute(result);
		    	                   // result is TRUE only when the file was written.
		    	                   if (!Boolean.TRUE.equals(result)) {
		    	                	   Toast.makeText(ShowResult.this, "保存失败", Toast.LENGTH_SHORT).show();
		    	                	   return;
		    	                   }
		    	                   Toast.makeText(ShowResult.this, "保存成功", Toast.LENGTH_SHORT).show();
		    	                   Log.v("song", "-------保存成功---------------");
		                  }
		         }.execute();
		
		    // Logged right after execute(), so the save may still be in progress at this point.
		    Log.v("song", "String.valueOf(time)="+time);
		
	}
	
	/**
	 * Unlike ondownload, this writes the screenshot synchronously on the UI thread before the
	 * share dialog opens.
	 */
	public void onShare(View v){
		Log.v("song", "--------main-----share----");
		
	    Date dt=new Date();
	    Long time=dt.getTime();
	    // The millisecond timestamp and ".png" are appended directly to the SD path string, with
	    // no separator inserted here.
	    final String path=CS.getSDPath(this)+String.valueOf(time)+".png";
	     
	    // The share SDK is initialised on every call, before the share dialog is built.
	    ShareSDK.initSDK(this);
	    // The file is written only when absent, which a fresh timestamp name normally ensures. Any
	    // Throwable from creating, capturing or writing is printed and sharing still goes ahead
	    // with the same path.
	    try {
						  File file=new File(path);
						  if(!file.exists())
						  {
						    	   file.createNewFile();

						           Bitmap pic = shot();

						           FileOutputStream fos=new FileOutputStream(file);
						           pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
						           fos.flush();
						           fos.close();

						  }
						
					} catch (Throwable t) {
						t.printStackTrace();
					}
	
	    
		 	OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.icon, this.getString(R.string.app_name));
			oks.setTitle(this.getString(R.string.share));
			
			// The share text carries WID and UID as query parameters, so both must be loaded in
			// onCreate before a share.
			oks.setText("http://share.example/weddings/fuqi.php?wid="+WID+"&uid="+UID);

			// The same PNG is passed as both the image and the file to share.
			oks.setImagePath(path);// 需要分享的路径
			oks.setFilePath(path);
			oks.setSilent(false);
			// 启动分享GUI
			oks.show(this);
		
	}
		// Screenshot of the window without the status bar
		private Bitmap shot()
		 {     
		        // The decor view covers the whole window, status bar included, so its drawing
		        // cache is built and then cropped.
		        View view =this.getWindow().getDecorView();
		        view.setDrawingCacheEnabled(true);
		        view.buildDrawingCache();
		        Bitmap b1 = view.getDrawingCache();              
		        Rect frame = new Rect();
		        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		        // frame.top is the height of the visible frame's top edge, taken as the status bar
		        // height. On a 1080×1920 display with top 75, the crop starts at row 75 and is
		        // 1080×1845.
		        int statusBarHeight = frame.top;
		        Log.i("TAG", "" + statusBarHeight);

		        int width = this.getWindowManager().getDefaultDisplay().getWidth();

		        // The crop is taken from the cache before destroyDrawingCache releases it.
		        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width,this.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
		        view.destroyDrawingCache();          
		        return b;
		   }

}
