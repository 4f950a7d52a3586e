/*
 * Holds the root layout and three child views of one inflated screen so the code that inflates it
 * reaches them through fields instead of lookups by id. The constructor only stores the four views
 * it is handed, and getRoot returns the ConstraintLayout that contains them.
 */
package viewbinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestView;

/** View binding of layout/fragment_lorranor_helper.xml, filled in by LorranorHelperFragment.onCreateView. */
public final class TinnitusHelperBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button button;
    @NonNull
    public final LorranorTestView testView;
    /** tv_lorranor_helper_t1: the help text. */
    @NonNull
    public final TextView helperText;

    /**
     * Nothing is looked up or checked here: each argument must already be a view found in the
     * inflated layout.
     */
    public TinnitusHelperBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
            @NonNull LorranorTestView testView, @NonNull TextView helperText) {
        this.rootView = rootView;
        this.button = button;
        this.testView = testView;
        this.helperText = helperText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
