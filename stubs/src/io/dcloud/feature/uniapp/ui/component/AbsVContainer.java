// Stand-in for the uni-app host (not served): a container component whose ViewGroup holds its children's views.
package io.dcloud.feature.uniapp.ui.component;

import android.view.View;
import android.view.ViewGroup;

public class AbsVContainer {
    private final ViewGroup viewGroup;

    public AbsVContainer(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public void addSubView(View child) {
        viewGroup.addView(child);
    }
}
