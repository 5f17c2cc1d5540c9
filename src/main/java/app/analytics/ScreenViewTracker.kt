package app.analytics

import app.prefs.GaInfoStore
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The screen view waiting on the sampling decision: where the decision is stored, the screen and
 * the analytics instance that logs it.
 */
class ScreenViewTracker(val sampling: GaInfoStore, val screenName: String, val analytics: FirebaseAnalytics)
