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
     * The portrait's pixels over its gradient, their size in bytes, the image's width and height,
     * and the avatar string that was asked for, so the caller can match the reply.
     */
    fun avatarImageData(
        data: ByteArray,
        size: Int,
        width: Int,
        height: Int,
        avatar: String?
    )

    /**
     * Asks the delegate to load the account of the given ID token, which the user logged in to
     * with the email or phone number.
     */
    fun loadAccount(email: String?, phone: String?, scidToken: String, rememberMe: Boolean)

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
     * Asks the delegate to bind the game account to the ID of scidToken; it answers with
     * SupercellId.accountBound (passing these values back), accountBindingFailed or
     * accountAlreadyBound.
     */
    fun bindAccount(
        token: String,
        scidToken: String,
        email: String?,
        phone: String?,
        loadRemoteProfile: Boolean
    )

    /**
     * The current profile's name and avatar image; both null when there is none.
     */
    fun setProfile(username: String?, imageName: String?)
}
