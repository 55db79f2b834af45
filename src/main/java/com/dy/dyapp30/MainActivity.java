/*
 * Hosts three child activities as the pages of a ViewPager through a LocalActivityManager. Each
 * child is started under a string id, and its decor view becomes a page, with the centre page
 * shown first. Launch extras titleid, title and path are copied into public static fields that the
 * centre page reads in its own onCreate, so they are set before any child starts. Lifecycle calls
 * are forwarded to the manager. Results are routed to the centre child for request codes 3000 and
 * 3001 and to the left child for all other codes.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.dy.adapter.MyPagerAdapter;
import com.dy.listener.MyOnPageChangeListener;

import java.util.ArrayList;

public class MainActivity extends Activity
{
	/**
	 * Static so the child pages can switch pages; MainCenterActivity calls setCurrentItem on it.
	 */
	public static ViewPager pager = null;
	private LocalActivityManager manager = null;

	private ArrayList<View> list = null;
	private Intent intent_left = null;
	private Intent intent_center = null;
	private Intent intent_right = null;
	/**
	 * -1 means the launch intent carried no titleid extra.
	 */
	public static int titleid;
	public static String titleName;
	public static String[] path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// 开启多个Activity,在一个ViewPager中显示
		manager = new LocalActivityManager(this, true);
		// Hands the saved state to the manager before any child is started.
		manager.dispatchCreate(savedInstanceState);
		titleid = getIntent().getIntExtra("titleid", -1);
		titleName = getIntent().getStringExtra("title");
		if (titleid != -1)
		{
			// path is only replaced when a titleid was given. Otherwise the static field keeps
			// whatever an earlier launch left in it.
			path = getIntent().getStringArrayExtra("path");
		}

		pager = (ViewPager) findViewById(R.id.viewpager);
		list = new ArrayList<View>();

		intent_left = new Intent(this, MainLeftActivity.class);
		// The order of adds fixes the page indexes: 0 is left, 1 is centre and 2 is right. The
		// centre page's onPersonCenter and onPhotoCenter rely on these numbers.
		list.add(getView("MainLeftActivity", intent_left));
		intent_center = new Intent(this, MainCenterActivity.class);
		list.add(getView("MainCenterActivity", intent_center));
		intent_right = new Intent(this, MainRightActivity.class);
		list.add(getView("MainRightActivity", intent_right));

		pager.setAdapter(new MyPagerAdapter(list));
		pager.setCurrentItem(1);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	private View getView(String id, Intent intent)
	{
		// The id strings used here are the keys that onActivityResult passes to getActivity.
		return manager.startActivity(id, intent).getDecorView();
	}

	// The pages follow the host's lifecycle, as ActivityGroup passes it on.
	@Override
	protected void onResume()
	{
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	/**
	 * 将返回结果分发给中间或左侧的子Activity
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("song", "MainActivity---requestCode=" + requestCode);
		switch (requestCode)
		{
		case 3000:
		case 3001:
			// 3000 and 3001 are the codes MainCenterActivity uses for play and share through
			// getParent(), so its results come back to this host first.
			MainCenterActivity centerPage = (MainCenterActivity) manager.getActivity("MainCenterActivity");
			centerPage.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			MainLeftActivity leftPage = (MainLeftActivity) manager.getActivity("MainLeftActivity");
			leftPage.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
