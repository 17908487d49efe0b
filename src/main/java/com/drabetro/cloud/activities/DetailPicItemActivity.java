package com.drabetro.cloud.activities;

/** A picture item (app id 2): its page, as an article. */
public class DetailPicItemActivity extends DetailNewsItemActivity {
}
