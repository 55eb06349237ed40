/*
 * Builds its view in code, with no layout: an ImageView of the launcher icon that fits inside the
 * pager page without cropping.
 */
package org.evlevel.doban.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.evlevel.doban.R;

/**
 * First page of the home screen's header pager: the app's logo.
 */
public class MainLogoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView logo = new ImageView(getActivity());
        // CENTER_INSIDE never enlarges the icon; it only shrinks it when the icon is larger than
        // the view.
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logo.setImageResource(R.mipmap.ic_launcher);
        return logo;
    }
}
