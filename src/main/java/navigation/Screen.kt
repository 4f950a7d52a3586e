package navigation

import com.algorithm.App
import com.media.hearmoon.R

/**
 * Defines all screens in the application.
 * Each screen creates a lazy navigation label when it is first loaded.
 */
sealed class Screen(val route: String) {

    // Core Screens
    data object Onboarding : Screen("screen_onboarding") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_onboarding) }
        }
    }

    data object Premium : Screen("screen_premium") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_premium) }
        }
    }

    // Tests & Results Screens
    data object HearingTest : Screen("screen_ht") {
        /**
         * The route is shortened to "screen_ht", and AdvancedHearingTest's route begins with
         * the same text, so a prefix match on "screen_ht" would hit both screens.
         */
        init {
            lazy { App.getInstance().getString(R.string.navigation_hearing_test) }
        }
    }

    data object TestResult : Screen("screen_test_result") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_test_results) }
        }
    }

    data object Compare : Screen("screen_compare") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_compare) }
        }
    }

    /**
     * Uses the same label resource as Compare, so only the route "screen_compare_graph"
     * tells the two destinations apart.
     */
    data object CompareGraph : Screen("screen_compare_graph") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_compare) }
        }
    }

    // Hearing Aid & Profiles
    data object HearingAid : Screen("screen_hearing_aid") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_hearing_aid) }
        }
    }

    data object Profiles : Screen("screen_profiles") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_profiles) }
        }
    }

    /**
     * Shares the hearing test label with HearingTest; its separate route keeps it a distinct
     * destination.
     */
    data object AdvancedHearingTest : Screen("screen_ht_advanced") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_hearing_test) }
        }
    }

    data object SaveProfile : Screen("screen_save_profile") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_save_profile) }
        }
    }

    // Recorder Screens
    data object Recorder : Screen("screen_recorder") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_recorder) }
        }
    }

    /**
     * Labelled like Recorder; only the route "screen_recording" differs, so changing either
     * route string changes which screen it names.
     */
    data object RecordingProcess : Screen("screen_recording") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_recorder) }
        }
    }

    // Player & Review Screens
    data object Player : Screen("screen_player") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_player) }
        }
    }

    data object Review : Screen("screen_review") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_review) }
        }
    }

    // Other Screens
    data object Subscriptions : Screen("screen_subscriptions") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_subscriptions) }
        }
    }

    data object Settings : Screen("screen_settings") {
        init {
            lazy { App.getInstance().getString(R.string.navigation_settings) }
        }
    }
}
