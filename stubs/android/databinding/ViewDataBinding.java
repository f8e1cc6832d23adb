/*
 * Stand-in for android.databinding.ViewDataBinding, whose library (com.android.databinding:library)
 * is not served: only the members this app calls. A binding holds the root view of the layout it
 * was made from.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
