/*
 * A single callback carrying the tapped slide's position in the header.
 */
package com.drabetro.cloud.listener;

/**
 * Taps on a slide header.
 */
public interface ItemClickListener {

    void openSlideNews(int position);
}
