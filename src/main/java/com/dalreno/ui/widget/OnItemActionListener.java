/*
 * Callback for an int-coded action performed on an item view at a position.
 */
package com.dalreno.ui.widget;

import android.view.View;

public interface OnItemActionListener {
    void onItemAction(View itemView, int action, int position);
}
