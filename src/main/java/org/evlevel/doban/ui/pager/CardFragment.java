/*
 * Shows one pager page as a full-size card. The page index travels through the fragment arguments,
 * and the bitmap is found through the hosting Pager's file list and loaded from assets. A tap on
 * the card hands the same index back to Pager.showDetail. The host activity must be a Pager,
 * because both the image lookup and the click cast getActivity() to it.
 */
package org.evlevel.doban.ui.pager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.evlevel.doban.R;
import org.evlevel.tools.BasicUtils;

public class CardFragment extends Fragment implements View.OnClickListener
{

    private static final String POSITION = "position";
    private int position;
    Bitmap bmp;
    static final String TAG = "CardFragment";

    /**
     * Stores the index in the arguments bundle rather than only in a field, so a fragment the
     * framework recreates comes back with the same page.
     */
    public static CardFragment newInstance(int position)
    {
        CardFragment f = new CardFragment();

        Bundle b = new Bundle();
        b.putInt(POSITION, position);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.position = getArguments().getInt(POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(param);

        // set card padding
        int paddingValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, getResources().getDisplayMetrics());

        ImageView imageView = new ImageView(getActivity());
        // The value is computed from 0 dp, so the margins are 0 px on every screen density.
        param.setMargins(paddingValue, paddingValue, paddingValue, paddingValue);
        imageView.setLayoutParams(param);
        imageView.setBackgroundResource(R.drawable.background_card);

        // set image
        imageView.setImageBitmap(getBitmap(this.position));
        frameLayout.addView(imageView);
        frameLayout.setOnClickListener(this);

        return frameLayout;
    }

    public Bitmap getBitmap(int position)
    {
        // Resolves the asset path for this index through Pager.getFile, which returns null when
        // the index is past the end of its list.
        Pager pager = ((Pager) getActivity());
        return BasicUtils.getAssetsImage(getActivity(),pager.getFile(position));
    }

    @Override
    public void onClick(View v)
    {
        ((Pager) getActivity()).showDetail(position);
    }

}
