/*
 * Tabbed pager over one of two asset image sets, chosen by the CATEGORY extra. init picks the
 * title and the file list, and MyPagerAdapter builds a matching title array whose length sets the
 * page count. Each page is a CardFragment that calls back into getFile for its image and into
 * showDetail when tapped; showDetail opens ImageViewActivity at that index. Guest accounts in
 * category 0 see only entries 0 and 11, and files and TITLES apply the same selection so page
 * indices stay aligned.
 */
package org.evlevel.doban.ui.pager;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.tools.BasicUtils;

public class Pager extends BaseActivity
{

	private ViewPager pager;
	private MyPagerAdapter adapter;
	final String LOGTAG = "Pager";
	private TabLayout tabs;
	ArrayList<String> files;
	String pathThumbHanggong = "hanggong";
	String pathThumbGyeongrak = "gyeongrak";
	private int mCategory = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_main);

		String cate = "";
		Intent it = getIntent();
		if (it != null && it.getExtras() != null)
		{
			cate = it.getExtras().getString("CATEGORY");
		}

		// Any CATEGORY other than the string "1", including a missing extra, selects category 0.
		init("1".equals(cate) ? 1 : 0);
	}

	public void init(int category)
	{
		mCategory = category;

		if (mCategory == 0)
		{
			setTitle(R.string.hanggongdo);
			if(ApplicationLoader.accounts.isGuest()){
				// 게스트 계정이면 특정 이미지만 보여줌, 0번, 11번
				ArrayList<String> tmp = BasicUtils.getAssetsFiles(this,pathThumbHanggong, 0);
				files = new ArrayList<String>();
				files.add(tmp.get(0));
				files.add(tmp.get(11));
			}else{
				files = BasicUtils.getAssetsFiles(this,pathThumbHanggong, 0);
			}
		}
		else
		{
			setTitle(R.string.gyeongrakdo);
			files = BasicUtils.getAssetsFiles(this,pathThumbGyeongrak, 0);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tabs = (TabLayout)findViewById(R.id.tabs);
		pager = (ViewPager)findViewById(R.id.pager);

		// The adapter constructor reads mCategory, so the adapter must be created after mCategory
		// is assigned above.
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		tabs.setupWithViewPager(pager);
		pager.setAdapter(adapter);
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());

		pager.setPageMargin(pageMargin);

		initListener();
	}

	private void initListener()
	{
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// Reaches into TabLayout's internal child views. It assumes child 0 holds the tab
				// views and each tab is a LinearLayout with its TextView at index 1; a different
				// structure breaks these casts.
				ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
				LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
				TextView tabText = (TextView) vgTab.getChildAt(1);
				tabText.setTypeface(tabText.getTypeface(), Typeface.BOLD);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
				ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
				LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
				((TextView) vgTab.getChildAt(1)).setTypeface(null, Typeface.NORMAL);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});

	}

	public class MyPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * getCount uses TITLES.length, so any page past the end of files gets a null path from
		 * getFile.
		 */
		private String[] TITLES;

		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
			if (mCategory == 0)
			{
				if (ApplicationLoader.accounts.isGuest())
				{
					String[] tmp = getResources().getStringArray(R.array.hanggongdo);
					TITLES = new String[2];
					TITLES[0] = tmp[0];
					TITLES[1] = tmp[11];
				}
				else
				{
					TITLES = getResources().getStringArray(R.array.hanggongdo);
				}
			}
			else
			{
				TITLES = getResources().getStringArray(R.array.gyeongrakdo);
			}
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return TITLES[position];
		}

		@Override
		public int getCount()
		{
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Log.d(LOGTAG,"mCategory:"+mCategory+", position:"+position);
			// FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
			// The new fragment fetches its image from this activity when its view is created.
			return CardFragment.newInstance(position);
		}

	}

	public void showDetail(int position)
	{
		Intent it = new Intent(this, ImageViewActivity.class);
		// PATH, FILEIDX and category are the keys ImageViewActivity.init reads. SINGLE is not set,
		// so init reads 0 for it and flinging stays on unless the guest rule turns it off.
		it.putExtra("PATH", mCategory == 0 ? "hanggong" : "gyeongrak");
		it.putExtra("FILEIDX", position);
		it.putExtra("category", mCategory);
		startActivity(it);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public String getFile(int position)
	{
		// Returns null for an index at or past the list size, or before init has set files.
		if (files != null && files.size() > position)
			return files.get(position);
		else
			return null;
	}

	// 해당 액티비티에서는 메뉴 사용하지 않음
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true without adding items shows an empty menu.
		return true;
	}

}
