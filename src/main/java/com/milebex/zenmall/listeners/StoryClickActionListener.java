/*
 * Handles a click on a story item in a bindable list by starting StoryDetailActivity. The story's
 * id, large image URL, title and body travel with it as intent extras.
 */
package com.milebex.zenmall.listeners;

import android.content.Context;
import android.content.Intent;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.activities.StoryDetailActivity;
import com.milebex.zenmall.models.Story;

public class StoryClickActionListener implements BindableViewHolder.ActionListener<Story> {

    private Context mContext;

    public StoryClickActionListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void OnItemClickListener(int position, Story item) {
        Intent intent = new Intent(mContext, StoryDetailActivity.class);
        // The extra keys are plain string literals, so the screen that reads them must use exactly
        // the same names.
        intent.putExtra("story_id", item.id);
        intent.putExtra("story_img_url", item.getBigImageUrl());
        intent.putExtra("story_title", item.title);
        intent.putExtra("story_text", item.body);
        mContext.startActivity(intent);
    }
}
