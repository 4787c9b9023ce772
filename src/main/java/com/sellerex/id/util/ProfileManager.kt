/*
 * Holds the current ProfileSource and changes it only by passing ProfileAction values to
 * dispatchAction; each action takes the current source, possibly null, and returns its
 * replacement. A profile can arrive three ways: loadFromStorage reads a JSON string from the
 * "IdProfiles" preferences, fetchProfile asks the social API, and updateProfile patches the
 * profile locally and then posts the change. After each result, the onboarding badge is set from
 * the social feature flag and from whether the profile is complete.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.api.SetProfileResponseFactory
import com.sellerex.id.api.ResponseWithWarningsRef
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdSetProfileResponse
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject

internal class ProfileManager : ObservableValue<ProfileSource>() {

    companion object {}

    /**
     * Each action works out a new source from the current one and keeps no state beyond its
     * constructor values.
     */
    sealed class ProfileAction : CacheUpdate<ProfileSource> {
        data class ResetFromPersistentStorage(val profile: IdProfile) : ProfileAction() {
            override fun apply(value: ProfileSource?): ProfileSource? {
                // This only fills an empty slot: if a source is already present, such as one from
                // the server, the stored copy is ignored and the current value is returned
                // unchanged.
                return value ?: ProfileSource.FromPersistentStorage(profile)
            }
        }

        data class ResetFromServer(val profile: IdProfile) : ProfileAction() {
            override fun apply(value: ProfileSource?): ProfileSource {
                // The current value is ignored and replaced outright.
                return ProfileSource.FromServer(profile)
            }
        }

        data class UpdateFromServer(val profileInfo: IdProfileInfo) : ProfileAction() {
            override fun apply(value: ProfileSource?): ProfileSource {
                // Every profile field comes from the server info, but the system lists are kept
                // from the current profile; with no current source, both lists start empty.
                val mergedProfile = IdProfile(
                    profileInfo.scid,
                    profileInfo.name,
                    profileInfo.nameChangeAllowed,
                    profileInfo.avatarImage,
                    profileInfo.avatarChangeAllowed,
                    profileInfo.qrCodeURL,
                    profileInfo.universalLink,
                    profileInfo.forcedOfflineStatus,
                    profileInfo.blockIncomingFriendRequests,
                    value?.resolveProfile()?.availableSystems ?: emptyList(),
                    value?.resolveProfile()?.connectedSystems ?: emptyList()
                )
                return ProfileSource.FromServer(mergedProfile)
            }
        }

        data class UpdateLocal(
            val name: String?,
            val avatarImage: String?,
            val forcedOfflineStatus: Boolean?,
            val blockIncomingFriendRequests: Boolean?
        ) : ProfileAction() {
            override fun apply(value: ProfileSource?): ProfileSource? {
                // With no current source there is nothing to patch, so the result stays null.
                return value?.let {
                    val resolved = it.resolveProfile()
                    // Each null argument keeps the resolved value; for example, name "Ann" with
                    // all other arguments null, on a profile named "Bo", changes only the name to
                    // "Ann".
                    it.withLocalProfile(resolved.copy(
                        name = name ?: resolved.name,
                        avatarImage = avatarImage ?: resolved.avatarImage,
                        forcedOfflineStatus = forcedOfflineStatus ?: resolved.forcedOfflineStatus,
                        blockIncomingFriendRequests = blockIncomingFriendRequests ?: resolved.blockIncomingFriendRequests
                    ))
                }
            }
        }

        object ClearProfile : ProfileAction() {
            override fun apply(value: ProfileSource?): ProfileSource? {
                // Passes null to withLocalProfile on the current source, and a null source stays
                // null.
                return value?.withLocalProfile(null)
            }
        }
    }

    fun fetchProfile(): Deferred<IdProfile> {
        return SupercellId.sharedServices.socialApi.getProfile().successWith {
            // The server profile replaces the current source outright, and the badge flag is then
            // worked out from that same profile.
            dispatchAction(ProfileAction.ResetFromServer(it))
            // Onboarding is needed only when the social feature is enabled and the profile is
            // incomplete.
            val shouldOnboard = SupercellId.sharedServices.config.socialFeatureEnabled && !it.isProfileComplete()
            SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(shouldOnboard)
        }
    }

    fun loadFromStorage(context: Context, supercellId: String) {
        // An empty id gives no preferences key to read, so nothing is loaded.
        if (supercellId.isEmpty()) {
            return
        }
        async {
            context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE)?.let {
                // Each profile is a JSON string stored under its id as the key.
                val saved = it.getString(supercellId, null)
                val profile = saved?.let { profileString ->
                    try {
                        IdProfile(JSONObject(profileString))
                    } catch (e: JSONException) {
                        null
                    }
                }
                if (profile != null) {
                    // Because this action only fills an empty source, a load from storage never
                    // overwrites a profile already set from the server.
                    dispatchAction(ProfileAction.ResetFromPersistentStorage(profile))
                    val shouldOnboard = SupercellId.sharedServices.config.socialFeatureEnabled && !profile.isProfileComplete()
                    SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(shouldOnboard)
                }
            }
        }
    }

    fun updateProfile(name: String? = null, avatarImage: String? = null, forcedOfflineStatus: Boolean? = null, blockIncomingFriendRequests: Boolean? = null): Deferred<IdSetProfileResponse> {
        // The local patch is dispatched before the request is built; later it is replaced by the
        // server profile on success or dropped on failure.
        dispatchAction(ProfileAction.UpdateLocal(
            name, avatarImage, forcedOfflineStatus, blockIncomingFriendRequests
        ))
        val socialApi = SupercellId.sharedServices.socialApi
        // Booleans are sent as the strings "true" or "false", and a null flag stays null.
        return socialApi
                .post("/api/profile.set", mapOfNonNullValues(
                    "name" to name,
                    "avatarImage" to avatarImage,
                    "forcedOfflineStatus" to forcedOfflineStatus?.let { if (it) "true" else "false" },
                    "blockIncomingFriendRequests" to blockIncomingFriendRequests?.let { if (it) "true" else "false" }
                ))
                .then(ResponseWithWarningsRef(socialApi))
                .then(SetProfileResponseFactory)
                .successWith {
                    // The profile the server returns replaces the local patch.
                    dispatchAction(ProfileAction.ResetFromServer(it.profile))
                    val shouldOnboard = SupercellId.sharedServices.config.socialFeatureEnabled && !it.profile.isProfileComplete()
                    SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(shouldOnboard)
                }
                .failWith {
                    // On failure the local patch is dropped by passing null to withLocalProfile,
                    // and the onboarding flag is read from whatever source remains.
                    dispatchAction(ProfileAction.ClearProfile)
                    // A missing profile gives null, which is not false, so the flag is false.
                    val shouldOnboard = SupercellId.sharedServices.config.socialFeatureEnabled && value?.resolveProfile()?.isProfileComplete() == false
                    SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(shouldOnboard)
                }
    }
}
