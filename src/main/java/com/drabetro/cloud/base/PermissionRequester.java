/*
 * Holds only the nested PermissionCallback type; implementers have no methods of their own to
 * provide.
 */
package com.drabetro.cloud.base;

import java.util.List;

/**
 * BaseActivity and BaseFragment both implement this, so that their subclasses see one
 * PermissionCallback type by its simple name.
 */
public interface PermissionRequester {

    /** Called after a permission request with the permissions still denied (empty = all granted). */
    interface PermissionCallback {
        void noPermission(List<String> permissions);
    }
}
