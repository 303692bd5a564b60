package com.zenverix.app.listeners;

/**
 * A tap on a podcast in a chart or category row: its iTunes id, its feed URL and the row position.
 */
public interface ChartClickListener {
    void onItemSelected(String id, String feedUrl, int position);
}
