package app

/** The app's activity type handed to the activity graph and the preview platform (MainActivity is one). */
typealias AppActivity = androidx.activity.ComponentActivity
