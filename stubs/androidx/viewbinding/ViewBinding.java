/*
 * Stand-in for androidx.viewbinding.ViewBinding, which is served only as an Android archive from
 * Google's repository and not from the registries this build reaches.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
