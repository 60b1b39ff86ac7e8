/*
 * Shows one tutorial page: an image and a text block, with the text block's background set from a
 * resource. The three resource ids come through the arguments that getInstance stores. Any id left
 * at 0 leaves that part of the layout as inflated.
 */
package com.milebex.zenmall.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;

public class TutorialFragment extends BaseFragment
{
    private static final String IMAGE_RES_ID = "imageResId";
    private static final String TEXT_RES_ID = "textResId";
    private static final String COLOR_RES_ID = "colorResId";

    /**
     * Create pages only through this factory, since onCreateView reads all three ids from the
     * argument bundle and needs it to be present.
     */
    public static TutorialFragment getInstance(int imageResId, int textResId, int colorResId)
    {
        TutorialFragment frag = new TutorialFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_RES_ID, imageResId);
        bundle.putInt(TEXT_RES_ID, textResId);
        bundle.putInt(COLOR_RES_ID, colorResId);

        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // Bundle.getInt gives 0 for a missing key, and 0 is never a valid resource id, so 0 serves
        // as the "not set" value checked below.
        int imageResId = getArguments().getInt(IMAGE_RES_ID);
        int textResId = getArguments().getInt(TEXT_RES_ID);
        int colorResId = getArguments().getInt(COLOR_RES_ID);

        if (imageResId != 0)
        {
            ((ImageView) view.findViewById(R.id.tutorial_image)).setImageResource(imageResId);
        }

        if (textResId != 0)
        {
            ((TextView) view.findViewById(R.id.tutorial_text)).setText(textResId);
        }

        if (colorResId != 0)
        {
            // The color goes to the text view's background, not to the whole page.
            view.findViewById(R.id.tutorial_text).setBackgroundResource(colorResId);
        }

        return view;
    }


}
