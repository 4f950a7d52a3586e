/*
 * Holds the views of the tinnitus profiles layout: a save button, one profile view per ear, the
 * nested toolbar binding and three text views. The constructor stores each view it is given in a
 * final field. getRoot returns the layout root. No lookup happens here, so the caller must supply
 * views from one inflated tree.
 */
package databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorProfileView;

/** View binding of layout/fragment_lorranor_profiles.xml, filled in by LorranorProfilesFragment.onCreateView. */
public final class TinnitusProfilesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button saveButton;
    /**
     * profileViewLeft and profileViewRight each show the profile of one ear.
     */
    @NonNull
    public final LorranorProfileView profileViewLeft;
    @NonNull
    public final LorranorProfileView profileViewRight;
    @NonNull
    public final ToolbarBinding toolbar;
    @NonNull
    public final TextView leftFrequencyText;
    @NonNull
    public final TextView leftVolumeText;
    @NonNull
    public final TextView rightVolumeText;

    public TinnitusProfilesBinding(@NonNull ConstraintLayout rootView, @NonNull Button saveButton,
            @NonNull LorranorProfileView profileViewLeft, @NonNull LorranorProfileView profileViewRight,
            @NonNull ToolbarBinding toolbar, @NonNull TextView leftFrequencyText,
            @NonNull TextView leftVolumeText, @NonNull TextView rightVolumeText) {
        this.rootView = rootView;
        this.saveButton = saveButton;
        this.profileViewLeft = profileViewLeft;
        this.profileViewRight = profileViewRight;
        this.toolbar = toolbar;
        this.leftFrequencyText = leftFrequencyText;
        this.leftVolumeText = leftVolumeText;
        this.rightVolumeText = rightVolumeText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
