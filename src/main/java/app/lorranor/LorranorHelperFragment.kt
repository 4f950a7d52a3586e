/*
 * Inflates the helper layout, binds its button, test view and text view by hand, and sets up the
 * test view once the view exists. onCreateView must succeed before onViewCreated runs, because
 * binding is lateinit and is assigned only when every required child is found; if a child is
 * missing, onCreateView throws instead. The button gets a LorranorClickListener of kind 0, which
 * replaces this fragment with the test screen.
 */
package app.lorranor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestView
import com.media.hearmoon.R
import viewbinding.TinnitusHelperBinding

/**
 * Shows the helper test view and a button that replaces this fragment with LorranorTestFragment in
 * container_fragment.
 */
class LorranorHelperFragment : Fragment() {

    /**
     * Set only on the success path of onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: TinnitusHelperBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_lorranor_helper, container, false)
        // Each required child is looked up in turn; the first missing id is reported below
        var viewId = R.id.btn_lorranor_helper
        val button = ViewBindings.findChildViewById<Button>(view, viewId)
        if (button != null) {
            viewId = R.id.lorranor_test_view_helper
            val testView = ViewBindings.findChildViewById<LorranorTestView>(view, viewId)
            if (testView != null) {
                viewId = R.id.tv_lorranor_helper_t1
                val textView = ViewBindings.findChildViewById<TextView>(view, viewId)
                if (textView != null) {
                    // The cast assumes the layout root is a ConstraintLayout; any other root
                    // throws ClassCastException.
                    val root = view as ConstraintLayout
                    binding = TinnitusHelperBinding(root, button, testView, textView)
                    return root
                }
            }
        }
        // Reached only after a lookup returned null, so viewId still holds that child's id. For
        // example, if only the text view is absent, this names tv_lorranor_helper_t1.
        val resourceName = view.resources.getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView, so binding is already set here.
        binding.testView.apply {
            showIndicator = true
            minFrequency = 40
            maxFrequency = 8000
            lineColor =  resources.getColor(R.color.white, null)
        }

        // Kind 0 makes the listener cast this back to LorranorHelperFragment and swap in
        // LorranorTestFragment.
        binding.button.setOnClickListener(
            LorranorClickListener(this, 0)
        )
    }
}
