package com.milebex.zenmall.helpers;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerPagingScrollListenerTest {

    /** A list of a given size whose first visible row is set by the test; no layout pass needed. */
    static class Layout extends LinearLayoutManager {
        int count;
        int first;

        Layout() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int findFirstVisibleItemPosition() {
            return first;
        }
    }

    @Test
    public void asksForTheNextPageOncePerPageAndStopsAfterAnEmptyPage() {
        Layout layout = new Layout();
        List<Integer> asked = new ArrayList<>();
        RecyclerPagingScrollListener listener = new RecyclerPagingScrollListener(true, true, layout, asked::add);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());

        layout.count = 20;
        layout.first = 5;
        listener.onScrolled(list, 0, 10);
        assertEquals(0, asked.size());

        layout.first = 18;
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals(List.of(20), asked);

        // the next page arrives: one more request at its end
        layout.count = 40;
        layout.first = 38;
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals(List.of(20, 40), asked);

        // an empty page: the count doesn't grow, so no further request
        listener.onScrolled(list, 0, 10);
        assertEquals(List.of(20, 40), asked);
    }
}
