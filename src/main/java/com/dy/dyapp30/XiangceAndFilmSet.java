/*
 * Lists the user's saved micro albums or micro films in one ListView, switched by two tab buttons.
 * Each load opens the matching local DB object for the stored UID, reads every row by column index
 * into a bean list, and attaches a new adapter, or shows an empty-state message instead of the
 * list when there are no rows. id records the active tab (0 albums, 1 films), so tapping the
 * active tab does nothing. Returning child screens trigger a reload chosen by request code, and
 * both the back button and the back key finish with result 1000.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.adapter.MicroFilmSetListViewAdapter;
import com.dy.adapter.MicroXiangCeListSetViewAdapter;
import com.dy.bean.MicroAlbumTitle;
import com.dy.bean.MicroFilm;
import com.dy.common.CS;
import com.dy.db.MicroAlbumsDB;
import com.dy.db.MicroFilmsDB;

import java.util.ArrayList;
import java.util.List;

public class XiangceAndFilmSet extends Activity {
	private String UID;
	private TextView title;
	private ImageView img_xiangce, img_film;
	private TextView txt_xiangce, txt_film,textView2;
	/**
	 * Stays null until the first back action; the null check lets setResult and finish run only
	 * once.
	 */
	private Intent intent;
	private ListView listview;
	private MicroXiangCeListSetViewAdapter adapter_xiangce;
	private MicroFilmSetListViewAdapter adapter_film;
	/**
	 * 0 means the album tab is active, 1 the film tab; it starts at 0 to match the album tab
	 * highlighted in onCreate.
	 */
	private int id = 0;
	
	/**
	 * A DB object is created for each load and set to null after closing, so every load opens with
	 * the UID current at that time.
	 */
	private MicroAlbumsDB madb;
	private List<MicroAlbumTitle> list_mat;
	private MicroFilmsDB mfdb;
	private List<MicroFilm> list_mf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiangceandfilmset);
		
		UID=CS.getSaveString(this, "SAVE_PERSON_UID", "");
		
		title = (TextView) findViewById(R.id.textView1);
		title.setText(this.getIntent().getStringExtra("title"));
		listview = (ListView) findViewById(R.id.listView);
		// Removes the list divider.
		listview.setDivider(null);
		
		textView2=(TextView) findViewById(R.id.textView2);
		// Hidden until a load finds no rows, when it shows the empty-state text in place of the
		// list.
		textView2.setVisibility(View.GONE);
		
		img_xiangce = (ImageView) findViewById(R.id.img_xiangce);
		txt_xiangce = (TextView) findViewById(R.id.txt_xiangce);
		img_film = (ImageView) findViewById(R.id.img_film);
		txt_film = (TextView) findViewById(R.id.txt_film);

		// The album tab starts highlighted and its list is loaded right away, matching the initial
		// id of 0.
		img_xiangce.setImageResource(R.drawable.microalbum1);
		txt_xiangce.setTextColor(this.getResources().getColor(R.color.font_color));

		getItemFromDB_XIANGCE();

	}

	/**
	 * Columns 2 to 9 are read by position, so their order must match the query in MicroAlbumsDB.
	 */
	private void getItemFromDB_XIANGCE() {
		  if (madb == null) {
			  madb = new MicroAlbumsDB(UID);
			}
		  madb.openDB(this);
		  madb.queryDB();
		  // moveToFirst before the loop and moveToNext after each row; on an empty cursor the
		  // count is 0 and the loop body never runs.
		  madb.cursor.moveToFirst();
		  int length=madb.cursor.getCount();
		  list_mat=new ArrayList<MicroAlbumTitle>();
		  for(int i=0;i<length;i++){
			  MicroAlbumTitle mat=new MicroAlbumTitle();
			  mat.setId(madb.cursor.getString(2));
			  Log.v("song", "mat.getId()="+mat.getId());
			  mat.setPhotourl(madb.cursor.getString(3));
			  Log.v("song", "mat.getPhotourl()="+mat.getPhotourl());
			  mat.setTitle(madb.cursor.getString(4));
			  Log.v("song", "mat.getTitle()="+mat.getTitle());
			  mat.setSmallTitle(madb.cursor.getString(5));
			  Log.v("song", "mat.getSmallTitle()="+mat.getSmallTitle());
			  mat.setMusicUrl(madb.cursor.getString(6));
			  Log.v("song", "mat.getMusicUrl()="+mat.getMusicUrl());
			  mat.setMusicSize(madb.cursor.getString(7));
			  Log.v("song", "mat.getMusicSize()="+mat.getMusicSize());
			  mat.setIsDownLoad(madb.cursor.getString(8));
			  mat.setYinsi(madb.cursor.getString(9));
			 
			  list_mat.add(mat);
			  madb.cursor.moveToNext();  
		  }
		  madb.closeCursor();
		  madb.closeDB();
		  if(madb !=null){
			   madb=null; 
		  }
		
		  
		  // A new adapter replaces whatever the list showed before, including a film adapter.
		  adapter_xiangce = new MicroXiangCeListSetViewAdapter(XiangceAndFilmSet.this,list_mat);
		  listview.setAdapter(adapter_xiangce);
			
		  if(list_mat.size()==0){
			  textView2.setText(this.getResources().getString(R.string.noxiangce));
			  textView2.setVisibility(View.VISIBLE);
			  listview.setVisibility(View.GONE);
		  }else{
			  textView2.setVisibility(View.GONE);
			  listview.setVisibility(View.VISIBLE);
		  }
	}

	/**
	 * Starts with moveToNext inside the loop because a fresh cursor sits before the first row.
	 * Column 8 must hold a decimal integer string, or Integer.valueOf throws.
	 */
	private void getItemFromDB_FILMS() {
			list_mf = new ArrayList<MicroFilm>();
   
		if (mfdb == null) {
			mfdb = new MicroFilmsDB(UID);
		}
		mfdb.openDB(this);
		mfdb.queryDB();
		for (int i = 0; i < mfdb.cursor.getCount(); i++) {
			mfdb.cursor.moveToNext();
			MicroFilm msm_video = new MicroFilm();
			msm_video.setId(mfdb.cursor.getString(2));
			msm_video.setTitle(mfdb.cursor.getString(3));
			msm_video.setUrl(mfdb.cursor.getString(4));
			msm_video.setState(mfdb.cursor.getString(5));
			msm_video.setChange(mfdb.cursor.getString(6));
			msm_video.setDate(mfdb.cursor.getString(7));
			msm_video.setSize(Integer.valueOf(mfdb.cursor.getString(8)));
			msm_video.setYinsi(mfdb.cursor.getString(9));
			list_mf.add(msm_video);

		}
		mfdb.closeCursor();
		mfdb.closeDB();
		if (mfdb != null) {
			mfdb = null;
		}

		// Replaces the adapter just as the album load does; the same empty-state check follows.
		adapter_film = new MicroFilmSetListViewAdapter(XiangceAndFilmSet.this, list_mf);
		listview.setAdapter(adapter_film);
		
		
		if(list_mf.size()==0){
			  textView2.setText(this.getResources().getString(R.string.nofilm));
			  textView2.setVisibility(View.VISIBLE);
			  listview.setVisibility(View.GONE);
		  }else{
			  textView2.setVisibility(View.GONE);
			  listview.setVisibility(View.VISIBLE);
		  }

	}

	/**
	 * Tapping the already active tab neither reloads nor restyles; otherwise the icons and colours
	 * swap before the album reload.
	 */
	public void onxiangce(View v) {
		if (id != 0) {
			id = 0;
			img_xiangce.setImageResource(R.drawable.microalbum1);
			txt_xiangce.setTextColor(XiangceAndFilmSet.this.getResources().getColor(
					R.color.font_color));
			img_film.setImageResource(R.drawable.microfilm0);
			txt_film.setTextColor(XiangceAndFilmSet.this.getResources()
					.getColor(R.color.gray));
			
			getItemFromDB_XIANGCE();
			
		}

	}

	/**
	 * The film counterpart of onxiangce: it sets id to 1, restyles both tabs and loads films.
	 */
	public void onFilm(View v) {
		if (id != 1) {
			id = 1;
			img_film.setImageResource(R.drawable.microfilm1);
			txt_film.setTextColor(XiangceAndFilmSet.this.getResources().getColor(
					R.color.font_color));

			img_xiangce.setImageResource(R.drawable.microalbum0);
			txt_xiangce.setTextColor(XiangceAndFilmSet.this.getResources().getColor(
					R.color.gray));

			getItemFromDB_FILMS();

		}
	}

	/**
	 * Sends result 1000 with an empty Intent to the caller before finishing.
	 */
	public void onBack(View v) {
		if (intent == null) {
			intent = new Intent();
			this.setResult(1000, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (RESULT_CANCELED) skips reloading. Codes 101–103 reload albums and
		// 104–106 reload films, without changing id or the tab icons.
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case 101:
				 Log.v("song", "----------------101--------------------");
				 getItemFromDB_XIANGCE();
				break;
				
			case 102:
				Log.v("song", "----------------102--------------------");
				getItemFromDB_XIANGCE();
				break;
				
			case 103:
				Log.v("song", "----------------103--------------------");
				getItemFromDB_XIANGCE();
				break;
				
			case 104:
				Log.v("song", "----------------104--------------------");
				getItemFromDB_FILMS();
				break;
			case 105:
				Log.v("song", "----------------105--------------------");
				getItemFromDB_FILMS();
				break;
			case 106:
				Log.v("song", "----------------106--------------------");
				getItemFromDB_FILMS();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The back key sends the same result 1000 as onBack; false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (intent == null) {
				intent = new Intent();
				this.setResult(1000, intent);
				finish();
			}
			break;
		}
		return false;
	}

}
