/*
 * Models a user record read from a Firestore document. The record can start blank from a uid and
 * email, or be rebuilt from a snapshot. When rebuilt, each field is read under its Kotlin property
 * name and the uid is taken from the document id. Helpers hash the uid and add up the two spark
 * counts.
 */
package app.user

import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.decode
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import java.security.MessageDigest

/**
 * The counts default to null and the flags to false. favourites and unlockedSeries have no
 * default, so every constructor call must supply them.
 */
data class User(
	val uid: String,
	val email: String?,
	val favourites: List<Map<String, String>>,
	val subscriptionSparks: Int? = null,
	val purchasedSparks: Int? = null,
	val unlockedSeries: List<String>,
	val forYouDownloadCount: Int? = null,
	val seriesDownloadCount: Int? = null,
	val isPromotionEnabled: Boolean? = false,
	val hasVotedThisWeek: Boolean? = false,
) {
	companion object {
		operator fun invoke(userUid: String, email: String?): User {
			// The new user starts with empty lists and null counts, and both flags keep their
			// false defaults.
			return User(uid = userUid, email = email, favourites = emptyList(), unlockedSeries = emptyList())
		}

		// Each field is decoded on its own; missing lists become empty and missing flags false.
		fun fromDocument(documentSnapshot: DocumentSnapshot): User {

			// Keys come from property names such as User::email.name, so renaming a property
			// changes which Firestore field is read. An absent email stays null.
			val email = decode(
				String.serializer().nullable,
				documentSnapshot.getEncoded(User::email.name, ServerTimestampBehavior.NONE),
			) as String?
			val favourites =
				decode(
					ListSerializer(MapSerializer(String.serializer(), String.serializer())).nullable,
					documentSnapshot.getEncoded(User::favourites.name, ServerTimestampBehavior.NONE),
				) as? List<Map<String, String>> ?: emptyList()
			// The lists use a safe cast, so an absent or mismatched value becomes an empty list
			// instead of throwing.
			val unlockedSeries =
				decode(
					ListSerializer(String.serializer()).nullable,
					documentSnapshot.getEncoded(User::unlockedSeries.name, ServerTimestampBehavior.NONE),
				) as? List<String> ?: emptyList()
			// The download counts have no fallback, so a missing field stays null rather than
			// becoming 0.
			val forYouDownloadCount =
				decode(
					Int.serializer().nullable,
					documentSnapshot.getEncoded(User::forYouDownloadCount.name, ServerTimestampBehavior.NONE),
				) as Int?
			val seriesDownloadCount =
				decode(
					Int.serializer().nullable,
					documentSnapshot.getEncoded(User::seriesDownloadCount.name, ServerTimestampBehavior.NONE),
				) as Int?
			val isPromotionEnabled =
				decode(
					Boolean.serializer().nullable,
					documentSnapshot.getEncoded(User::isPromotionEnabled.name, ServerTimestampBehavior.NONE),
				) as Boolean? ?: false
			// The stored key is hasVotedThisWeek. A null value becomes false before it is passed
			// as hasVotedThisWeek.
			val hasVoted = decode(
				Boolean.serializer().nullable,
				documentSnapshot.getEncoded(User::hasVotedThisWeek.name, ServerTimestampBehavior.NONE),
			) as Boolean? ?: false
			// The spark counts also stay null when absent, and totalSparks treats null as zero.
			val subscription =
				decode(
					Int.serializer().nullable,
					documentSnapshot.getEncoded(User::subscriptionSparks.name, ServerTimestampBehavior.NONE),
				) as Int?
			val purchased = decode(
				Int.serializer().nullable,
				documentSnapshot.getEncoded(User::purchasedSparks.name, ServerTimestampBehavior.NONE),
			) as Int?

			return User(
				uid = documentSnapshot.id,
				email = email,
				favourites = favourites,
				unlockedSeries = unlockedSeries,
				forYouDownloadCount = forYouDownloadCount,
				seriesDownloadCount = seriesDownloadCount,
				hasVotedThisWeek = hasVoted,
				isPromotionEnabled = isPromotionEnabled,
				subscriptionSparks = subscription,
				purchasedSparks = purchased
			)
		}

		// Hex SHA-256 of the uid, so the stored hash never reveals the uid itself.
		fun hashedIdOf(user: User): String =
			MessageDigest.getInstance("SHA-256").digest(user.uid.toByteArray()).joinToString("") { "%02x".format(it) }

		/**
		 * This extension is declared inside the companion, so it resolves only where the
		 * companion's members are in scope.
		 */
		fun User.totalSparks(): Int {
			// For example, 5 subscription sparks and null purchased sparks give 5, and two nulls
			// give 0.
			return (subscriptionSparks ?: 0) + (purchasedSparks ?: 0)
		}
	}
}
