package app.rootnavigation

import androidx.compose.runtime.staticCompositionLocalOf
import app.model.AppState

/** The backend's app state (offer text, paywall features); without one provided there is no offer to show. */
val LocalAppConfig = staticCompositionLocalOf { AppState() }
