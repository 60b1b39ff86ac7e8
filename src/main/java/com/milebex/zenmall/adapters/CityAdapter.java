package com.milebex.zenmall.adapters;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.models.Region;
import com.milebex.zenmall.services.requests.GetRegionsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * City suggestions for a DelayAutoCompleteTextView, asked from the backend for the typed text.
 * getItem returns a Region. The spice manager must be started by its owner.
 */
public class CityAdapter extends BaseAdapter implements Filterable {

    /**
     * How long the filter thread waits for the backend before it shows no suggestions.
     */
    private static final long REQUEST_TIMEOUT_SECONDS = 30;

    private final Context mContext;
    private final SpiceManager mSpiceManager;
    private List<Region> mRegions = new ArrayList<>();

    public CityAdapter(Context context, SpiceManager spiceManager) {
        mContext = context;
        mSpiceManager = spiceManager;
    }

    @Override
    public int getCount() {
        return mRegions.size();
    }

    @Override
    public Region getItem(int position) {
        return mRegions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getTitle());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    List<Region> regions = findRegions(constraint.toString());
                    filterResults.values = regions;
                    filterResults.count = regions.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    mRegions = (List<Region>) results.values;
                    notifyDataSetChanged();
                } else {
                    mRegions = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((Region) resultValue).getTitle();
            }
        };
    }

    /**
     * Asks the backend for the cities. On the filter's worker thread it waits there for the answer,
     * whose listener is called on the main thread. Where filtering runs on the main thread itself
     * (a synchronous filter, as under Robolectric) waiting would block that listener, so the
     * current list is returned and the answer replaces it when it comes; the text view shows the
     * suggestions on notifyDataSetChanged. A failure gives an empty list.
     */
    private List<Region> findRegions(String query) {
        final boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        final List<Region> regions = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        mSpiceManager.execute(new GetRegionsRequest(query), new RequestListener<Region[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).handleOnRequestFailure(spiceException);
                }
                latch.countDown();
            }

            @Override
            public void onRequestSuccess(Region[] result) {
                List<Region> found = result != null ? Arrays.asList(result) : new ArrayList<Region>();
                if (onMainThread) {
                    mRegions = new ArrayList<>(found);
                    notifyDataSetChanged();
                } else {
                    // Locked, since after a timeout the filter thread may be copying the list.
                    synchronized (regions) {
                        regions.addAll(found);
                    }
                }
                latch.countDown();
            }
        });
        if (onMainThread) {
            return mRegions;
        }
        try {
            latch.await(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (regions) {
            return new ArrayList<>(regions);
        }
    }
}
