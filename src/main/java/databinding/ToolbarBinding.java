/*
 * Binds the toolbar layout. bind looks up the close button and the title among the children of the
 * given root, then wraps the three views. A missing child ends the call with an exception that
 * names it.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.media.hearmoon.R;

/** View binding of layout/toolbar.xml: the close button and the title of the tinnitus pages. */
public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final TextView titleText;

    /**
     * The constructor is private, so bind is the only way to build a ToolbarBinding.
     */
    private ToolbarBinding(@NonNull View rootView, @NonNull ImageButton closeButton, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so the error below names the view that was
        // missing.
        int id = R.id.close_button;
        ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton != null) {
            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                return new ToolbarBinding(rootView, closeButton, titleText);
            }
        }
        // If close_button is missing, title_text is never looked up, and the message names
        // close_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
