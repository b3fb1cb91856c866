package app.ui

import app.resources.icons.Res

// Reads the bundled library list and returns it as text.
internal suspend fun AboutLibrariesLoader() =
    Res.readBytes("files/aboutlibraries.json").decodeToString()
