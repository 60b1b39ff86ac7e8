/*
 * Fills the shared empty-state layout with the messages title, a heading, body text and an image,
 * so the screen shows a placeholder and no list.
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

public class MessagesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment manager adds the returned
        // root.
        View root = inflater.inflate(R.layout.empty_layout, container, false);

        getActivity().setTitle(R.string._messages);
        ((TextView) root.findViewById(R.id.title)).setText(R.string._time_to_buy);
        ((TextView) root.findViewById(R.id.text)).setText(R.string._messages_soon_text);
        ((ImageView) root.findViewById(R.id.image)).setImageResource(R.drawable.ic_emptydata_messages);

        return root;
    }
}
