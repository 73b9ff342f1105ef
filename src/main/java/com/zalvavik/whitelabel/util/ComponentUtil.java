/*
 * View helpers that tolerate null: each does nothing when the view or the looked-up id is missing,
 * so optional layout elements can be left out.
 */
package com.zalvavik.whitelabel.util;

import android.view.View;
import android.widget.TextView;

public class ComponentUtil {

    public static void setOnClickListener(View root, int id, View.OnClickListener listener) {
        View view = root.findViewById(id);
        if (view != null) view.setOnClickListener(listener);
    }

    public static void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }
}
