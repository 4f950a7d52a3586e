package app.fragment

import ui.Fragment

/**
 * Exception thrown when a fragment is reused.
 */
class FragmentReuseException(fragment: Fragment, previousFragmentId: String) : FragmentViolation(
    fragment,
    "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId
)
