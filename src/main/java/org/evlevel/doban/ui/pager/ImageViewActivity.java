/*
 * Full-screen zoomable viewer that steps through one asset folder's images. init reads the folder,
 * start index and flags from the launching intent and builds the image list. changeImageByIndex
 * then loads the entry at imageIndex. Horizontal flings move the index with wrap-around, and the
 * index is saved across recreation. Before each new image, and on destroy, the bitmap currently
 * shown is recycled.
 */
package org.evlevel.doban.ui.pager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.InputStream;
import java.util.ArrayList;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.tools.BasicUtils;

public class ImageViewActivity extends Activity implements View.OnClickListener
{
	// Views
	ImageButton btnZoomIn, btnZoomOut, btnUp, btnBack, btnNext, btnDown;
	LinearLayout boxControl, boxUp;
	private ImageViewTouch ivt = null;
	// -1 until a saved index is restored or init() takes FILEIDX.
	private int imageIndex = -1;
	private int mCategory = 0;
	ArrayList<String> images;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			imageIndex = savedInstanceState.getInt("imageIndex");
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view);

		ivt = (ImageViewTouch) findViewById(R.id.image);
		ivt.setFitToScreen(true);
		ivt.setFlingListener(new ImageViewTouch.FlingListener()
		{
			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
			{
				if (null == e1 || null == e2)
				{
					return false;
				}
				// Flings are ignored once the image is zoomed past about 1.01x, so paging only
				// happens near the fit-to-screen scale.
				if (ivt.getScale() > 1.01f)
				{
					return false;
				}

				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();

				// A fling counts only when vertical travel stays under 200 px. For example, a drag
				// from x=500 to x=350 gives diffX=-150 and shows the next image. A drag from x=500
				// to x=560 gives diffX=60, changes nothing, and is still reported as consumed.
				if (Math.abs(diffY) < 200 && diffX < -100)
				{
					changeImageNext();
				} else if (Math.abs(diffY) < 200 && diffX > 100)
				{
					changeImageBack();
				}
				return true;
			}
		});

		init();
	}

	public void init()
	{
		String path = "";
		int fileIdx;
		int single = 0;
		Intent it = getIntent();

		if (it != null && it.getExtras() != null)
		{
			path = it.getExtras().getString("PATH");
			fileIdx = it.getExtras().getInt("FILEIDX");
			single = it.getExtras().getInt("SINGLE");
			mCategory = it.getExtras().getInt("category");
			// Guests in category 0 get only entries 0 and 11 of the folder, the same two pages
			// Pager offers guests, so FILEIDX 0 or 1 points to the same image in both. The folder
			// must hold at least 12 files for this. Flinging is switched off for guests.
			if(ApplicationLoader.accounts.isGuest() && mCategory==0){
				ArrayList<String> tmp = BasicUtils.getAssetsFiles(this,path, 0);
				images = new ArrayList<String>();
				images.add(tmp.get(0));
				images.add(tmp.get(11));
				ivt.setFlingListener(null);
			}else{
				images = BasicUtils.getAssetsFiles(this,path, 0);
			}
			// A recreated viewer keeps the image it showed instead of going back to FILEIDX.
			if (imageIndex < 0)
				imageIndex = fileIdx;
		} else
		{
			return;
		}

		// 클릭으로 들어온 경우 좌우 이동이 없어야하므로 listener를 제거한다.
		if (single == 1)
		{
			ivt.setFlingListener(null);
		}
		changeImageByIndex();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("imageIndex", imageIndex);
	}

	@Override
	public void onClick(View v)
	{
	}

	private void changeImageNext()
	{
		// Wraps past the end: with two images, index 1 moves to 0.
		if (imageIndex >= images.size() - 1)
		{
			imageIndex = 0;
		} else
		{
			imageIndex++;
		}
		changeImageByIndex();
	}

	private void changeImageBack()
	{
		// Wraps before the start: with two images, index 0 moves to 1.
		if (imageIndex <= 0)
		{
			imageIndex = images.size() - 1;
		} else
		{
			imageIndex--;
		}
		changeImageByIndex();
	}

	private void changeImageByIndex()
	{
		try
		{
			recycleBitmap(ivt);
			// Any failure while opening or decoding the asset is caught with no handling, so a bad
			// index or missing file reports nothing.
			InputStream in = getAssets().open(images.get(imageIndex));
			ivt.setImageDrawable(Drawable.createFromStream(in, images.get(imageIndex)), true, null, 6);
			in.close();
		} catch (Exception e)
		{
		}
	}

	private void recycleBitmap(ImageViewTouch ivt)
	{
		Drawable d = ivt.getDrawable();
		if (d == null)
			return;

		if (d instanceof BitmapDrawable)
			((BitmapDrawable) d).getBitmap().recycle();

		d.setCallback(null);
	}

	@Override
	protected void onDestroy()
	{
		recycleBitmap(ivt);
		super.onDestroy();
	}
}
