/*
 * Lists the states a header or footer moves through; NONE is the value before any is set.
 */
package com.cytero.librarys.views.refresh;

/**
 * A header or footer of the pull-to-refresh views: it shows the state of a pull.
 */
public interface ILoadingLayout {

    enum State {
        NONE,
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        NO_MORE_DATA,
    }
}
