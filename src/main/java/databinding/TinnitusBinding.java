/*
 * Holds the views of the tinnitus test layout for one inflated instance. The constructor stores
 * each view it is given in a final field. Callers reach the views through the public fields, and
 * getRoot returns the layout root. The class looks up no views itself, so whoever builds it must
 * pass views from the same inflated tree.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestView;

/** View binding of layout/fragment_lorranor_test.xml, filled in by LorranorTestFragment.onCreateView. */
public final class TinnitusBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /** btn_start_lorranor: the step button. */
    @NonNull
    public final Button actionButton;
    /**
     * The indicators come in pairs: two for the left ear and two for the right ear.
     */
    @NonNull
    public final ImageView leftIndicator1;
    @NonNull
    public final ImageView leftIndicator2;
    @NonNull
    public final ImageView rightIndicator1;
    @NonNull
    public final ImageView rightIndicator2;
    /** lorranor_test_view: the plot. */
    @NonNull
    public final LorranorTestView lorranorTestView;
    /**
     * A nested binding, built by ToolbarBinding.bind, that exposes the close button and the title
     * of the embedded toolbar.
     */
    @NonNull
    public final ToolbarBinding toolbar;
    @NonNull
    public final TextView frequencyText;
    @NonNull
    public final TextView skipText;
    @NonNull
    public final LinearLayout skipLayout;
    @NonNull
    public final TextView volumeText;

    public TinnitusBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
            @NonNull ImageView leftIndicator1, @NonNull ImageView leftIndicator2,
            @NonNull ImageView rightIndicator1, @NonNull ImageView rightIndicator2,
            @NonNull LorranorTestView lorranorTestView, @NonNull ToolbarBinding toolbar,
            @NonNull TextView frequencyText, @NonNull TextView skipText,
            @NonNull LinearLayout skipLayout, @NonNull TextView volumeText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.leftIndicator1 = leftIndicator1;
        this.leftIndicator2 = leftIndicator2;
        this.rightIndicator1 = rightIndicator1;
        this.rightIndicator2 = rightIndicator2;
        this.lorranorTestView = lorranorTestView;
        this.toolbar = toolbar;
        this.frequencyText = frequencyText;
        this.skipText = skipText;
        this.skipLayout = skipLayout;
        this.volumeText = volumeText;
    }

    /**
     * Returns the ConstraintLayout given to the constructor, which is the view a fragment would
     * hand back as its content.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
