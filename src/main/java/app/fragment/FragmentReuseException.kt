package app.fragment

import androidx.fragment.app.Fragment

/**
 * Exception thrown when a fragment is reused.
 */
class FragmentReuseException(fragment: Fragment, previousFragmentId: String) : FragmentViolation(
    fragment,
    "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId
)
