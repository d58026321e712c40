/*
 * Base class for view holders whose annotated fields ButterKnife binds from the given view.
 */
package com.bramerel.lib.base;

import android.view.View;

import butterknife.ButterKnife;

public abstract class PSViewHolder {

    public PSViewHolder(View view) {
        ButterKnife.bind(this, view);
    }

}
