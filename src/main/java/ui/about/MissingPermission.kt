package ui.about

/** Save refused: below Android Q the storage permission is not granted. */
object MissingPermission : ImageSaveState
