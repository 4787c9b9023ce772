package com.sellerex.id

/**
 * Callbacks the host game implements. Friends and connected games each report through a success
 * method and a failure method.
 */
interface SupercellIdDelegate {

    /**
     * Returns the configuration for Supercell ID.
     */
    fun getConfig(): IdConfiguration

    fun setNotificationBadge(visible: Boolean, count: Int)

    /**
     * Callback when the Supercell ID UI is dismissed.
     */
    fun windowDidDismiss()

    /**
     * Delivers the connected games.
     */
    fun connectedGames(games: Array<IdConnectedGame>)

    /**
     * Informs the delegate that loading connected games has failed.
     */
    fun connectedGamesFailed()

    /**
     * Delivers the friend list.
     */
    fun friends(friends: Array<IdFriend>)

    /**
     * Informs the delegate that loading the friend list has failed.
     */
    fun friendsFailed()

    /**
     * data may be null. requestId, callId, profileType and playerId are passed through so the
     * caller can match the reply.
     */
    fun avatarImageData(
        data: ByteArray?,
        requestId: Int,
        callId: Int,
        profileType: Int,
        playerId: String
    )

    /**
     * Asks the delegate to load the given account.
     */
    fun loadAccount(userId: String, username: String?, email: String?, emailVerified: Boolean)

    fun getIngameFriends(): Array<IdIngameFriend>

    fun friendsChanged(friends: Array<IdFriend>)

    /**
     * Returns whether the self-help portal is available.
     */
    fun isSelfHelpPortalAvailable(): Boolean

    /**
     * Opens the self-help portal.
     */
    fun openSelfHelpPortal()

    /**
     * Asks the delegate to log out the current account.
     */
    fun logOut()

    /**
     * username, email and authToken may be null, but playerIdToBind is always required.
     */
    fun bindAccount(
        username: String?,
        email: String?,
        authToken: String?,
        playerIdToBind: String,
        canDuplicateAccounts: Boolean
    )

    fun setProfile(username: String, imageName: String?)
}
