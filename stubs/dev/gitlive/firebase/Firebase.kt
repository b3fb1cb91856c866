// Stands in for the GitLive Firebase SDK entry object (dev.gitlive:firebase-app, `dev.gitlive.firebase.Firebase`).
package dev.gitlive.firebase

object Firebase
