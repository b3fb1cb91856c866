package app.user

import app.firebase.decoders.P_2
import app.firebase.decoders.X_2
import app.firebase.decoders.Y0_2
import app.firebase.decoders.i_2
import ka.m_2
import ma.c_2
import ma.d_2

/**
 * Defaults apply only when built directly; fromDocument passes every field, so its own fallbacks
 * decide the values.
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
			// A new user starts with no favourites or unlocked series, null counts and both flags
			// false.
			return User(uid = userUid, email = email, favourites = emptyList(), unlockedSeries = emptyList())
		}

		// Each field is decoded on its own; missing lists become empty and missing flags false.
		fun fromDocument(documentSnapshot: ka.f_2): User {

			// Keys come from property names through User::email.name and the like, so renaming a
			// property changes which document field is read.
			val email = c_2.m(
				bd.a_2.u(Y0_2.a) as ad.b_2<String?>,
				documentSnapshot.a(User::email.name, m_2.NONE),
				d_2.a(ma.b_2.a_2()),
			) as String?
			val favourites =
				c_2.m(
					bd.a_2.u(ed.f_2(P_2(Y0_2.a, Y0_2.a))) as ad.b_2<List<Map<String, String>>?>,
					documentSnapshot.a(User::favourites.name, m_2.NONE),
					d_2.a(ma.b_2.a_2()),
				) as? List<Map<String, String>> ?: emptyList()
			val unlockedSeries =
				c_2.m(
					bd.a_2.u(ed.f_2(Y0_2.a)) as ad.b_2<List<String>?>,
					documentSnapshot.a(User::unlockedSeries.name, m_2.NONE),
					d_2.a(ma.b_2.a_2()),
				) as? List<String> ?: emptyList()
			// Counts and sparks stay null when the field is absent; only lists and flags get
			// fallbacks.
			val forYouDownloadCount =
				c_2.m(
					bd.a_2.u(X_2.a) as ad.b_2<Int?>,
					documentSnapshot.a(User::forYouDownloadCount.name, m_2.NONE),
					d_2.a(ma.b_2.a_2()),
				) as Int?
			val seriesDownloadCount =
				c_2.m(
					bd.a_2.u(X_2.a) as ad.b_2<Int?>,
					documentSnapshot.a(User::seriesDownloadCount.name, m_2.NONE),
					d_2.a(ma.b_2.a_2()),
				) as Int?
			val isPromotionEnabled =
				c_2.m(
					bd.a_2.u(i_2.a) as ad.b_2<Boolean?>,
					documentSnapshot.a(User::isPromotionEnabled.name, m_2.NONE),
					d_2.a(ma.b_2.a_2()),
				) as Boolean? ?: false
			val hasVoted = c_2.m(
				bd.a_2.u(i_2.a) as ad.b_2<Boolean?>,
				documentSnapshot.a(User::hasVotedThisWeek.name, m_2.NONE),
				d_2.a(ma.b_2.a_2()),
			) as Boolean? ?: false
			val subscription =
				c_2.m(
					bd.a_2.u(X_2.a) as ad.b_2<Int?>,
					documentSnapshot.a(User::subscriptionSparks.name, m_2.NONE),
					d_2.a(ma.b_2.a_2()),
				) as Int?
			val purchased = c_2.m(
				bd.a_2.u(X_2.a) as ad.b_2<Int?>,
				documentSnapshot.a(User::purchasedSparks.name, m_2.NONE),
				d_2.a(ma.b_2.a_2()),
			) as Int?

			return User(
				uid = documentSnapshot.c(),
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

		fun User.totalSparks(): Int {
			// Missing counts add as zero, so 3 and null give 3.
			return (forYouDownloadCount ?: 0) + (seriesDownloadCount ?: 0)
		}
	}
}
