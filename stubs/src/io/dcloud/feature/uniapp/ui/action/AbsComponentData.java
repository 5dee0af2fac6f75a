// Stand-in for the uni-app host (not served): a component's node data, its ref.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
    public final String ref;

    public AbsComponentData(String ref) {
        this.ref = ref;
    }
}
