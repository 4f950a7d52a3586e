package app.fragment

import androidx.fragment.app.Fragment

/**
 * FragmentViolation bundles the data of a Fragment policy violation: the fragment as well as a
 * description of the violation.
 */
abstract class FragmentViolation(
    @JvmField val fragment: Fragment,
    message: String?
) : RuntimeException(message)
