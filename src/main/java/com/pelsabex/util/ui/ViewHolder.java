/*
 * Caches child-view lookups for one list row: each getter first checks a SparseArray keyed by view
 * id and calls findViewById only on a miss, storing the result. The typed fields only hold the
 * last returned view.
 */
package com.pelsabex.util.ui;

import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
    private View convertView;
    private SparseArray<View> sparseArray;
    
    private TextView textView;
    private ImageView imageView;
    private LinearLayout linearLayout;
    private CheckBox checkBox;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        sparseArray = new SparseArray<View>();
    }

    public TextView getTextView(int id) {
        // The cached view is cast to the requested type, so each id must always be fetched through
        // the same getter or a ClassCastException follows.
        textView = (TextView) sparseArray.get(id);
        if (textView == null) {
            textView = (TextView) convertView.findViewById(id);
            // A null from findViewById is stored too, but get returns null for it again, so a
            // missing id is searched on every call.
            sparseArray.put(id, textView);
        }
        return textView;
    }

    public ImageView getImageView(int id) {
        imageView = (ImageView) sparseArray.get(id);
        if (imageView == null) {
            imageView = (ImageView) convertView.findViewById(id);
            sparseArray.put(id, imageView);
        }
        return imageView;
    }

    public LinearLayout getLinearLayout(int id) {
        linearLayout = (LinearLayout) sparseArray.get(id);
        if (linearLayout == null) {
            linearLayout = (LinearLayout) convertView.findViewById(id);
            sparseArray.put(id, linearLayout);
        }
        return linearLayout;
    }

    public CheckBox getCheckBox(int id) {
        checkBox = (CheckBox) sparseArray.get(id);
        if (checkBox == null) {
            checkBox = (CheckBox) convertView.findViewById(id);
            sparseArray.put(id, checkBox);
        }
        return checkBox;
    }
}
