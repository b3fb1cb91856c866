package app.di

import app.cash.sqldelight.db.SqlDriver
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.firestore

interface DatabaseModule {

    // The driver is not used here; the instance comes from the shared library entry point.
    fun provideFirestore(driver: SqlDriver): FirebaseFirestore = Firebase.firestore
}
