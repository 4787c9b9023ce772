/*
 * Models the notifications an ID account can receive as a sealed hierarchy, each with issue and
 * expiry dates. Visible notifications add a persistence flag fixed by their subclass: game invites
 * and friend requests pass true and custom messages pass false. The hidden subclasses carry only
 * an scid or a friend. Each visible subclass bases equals and hashCode on its identifying fields
 * alone. Two notifications that differ only in dates or display data therefore count as the same
 * element in sets and as the same key in maps.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import com.sellerex.id.util.Either
import java.util.Date

/**
 * Base class for notifications, with their issue and expiry dates.
 */
@Suppress("MemberVisibilityCanBePrivate", "CanSealedSubClassBeObject")
sealed class IdNotification(
    val issuedAt: Date,
    val expires: Date
) {
    /**
     * Notifications that are visible to the user.
     */
    sealed class VisibleNotification(
        issuedAt: Date,
        expires: Date,
        val isPersistent: Boolean
    ) : IdNotification(issuedAt, expires) {
        /**
         * This runs during the superclass's initialisation, but the runtime type is already the
         * subclass, so it is true exactly for InviteToPlay instances.
         */
        val isInviteToPlay = this is InviteToPlay

        /**
         * A notification for a received game invite.
         */
        class InviteToPlay(
            val scid: String,
            val name: String?,
            private val avatarImage: String?,
            val icon: String?,
            val game: String,
            issuedAt: Date,
            expires: Date
        ) : VisibleNotification(issuedAt, expires, true) {
            /**
             * Invites are equal when scid and game match. Name, avatar, icon and dates are
             * ignored, so a repeat invite from the same player to the same game equals the first.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as InviteToPlay

                if (scid != other.scid) return false
                if (game != other.game) return false

                return true
            }

            /**
             * Hashes only scid and game, the same fields equals compares, so equal invites get
             * equal hashes.
             */
            override fun hashCode(): Int {
                var result = scid.hashCode()
                result = 31 * result + game.hashCode()
                return result
            }

            /**
             * Leaves out the avatar, icon and dates.
             */
            override fun toString(): String {
                return "InviteToPlay(scid='$scid', game='$game', name=$name)"
            }

            companion object
        }

        /**
         * A notification that a friend request was created. It can carry the result of accepting the request.
         */
        class FriendRequestCreated(
            val scid: String,
            val name: String?,
            val avatarImage: String?,
            issuedAt: Date,
            expires: Date,
            val acceptResult : Either<IdPublicProfile, Exception>? = null
        ) : VisibleNotification(issuedAt, expires, true) {
            /**
             * Builds a new instance with the same fields and dates plus the given result, and
             * leaves this one unchanged. Because equality uses scid only, the copy still equals
             * the original.
             */
            fun withAcceptResult(acceptResult: Either<IdPublicProfile, Exception>) =
                FriendRequestCreated(scid, name, avatarImage, issuedAt, expires, acceptResult)

            /**
             * Equality rests on scid alone, so name, avatar, dates and acceptResult never change
             * the result.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as FriendRequestCreated

                if (scid != other.scid) return false

                return true
            }

            /**
             * Hashes scid alone, matching equals.
             */
            override fun hashCode(): Int {
                return scid.hashCode()
            }

            /**
             * Leaves out the avatar, dates and acceptResult.
             */
            override fun toString(): String {
                return "FriendRequestCreated(scid='$scid', name=$name)"
            }

            companion object
        }

        /**
         * A notification with custom content.
         */
        class Custom(
            val messageKey: String,
            val buttonKey: String?,
            val link: String,
            val logoImageKey: String,
            val gameIconKey: String?,
            issuedAt: Date,
            expires: Date
        ) : VisibleNotification(issuedAt, expires, false) {
            /**
             * Equal only when all five content fields match, while dates are ignored. The nullable
             * keys are compared with Kotlin's null-safe !=, so two nulls count as equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as Custom

                if (messageKey != other.messageKey) return false
                if (buttonKey != other.buttonKey) return false
                if (link != other.link) return false
                if (logoImageKey != other.logoImageKey) return false
                if (gameIconKey != other.gameIconKey) return false

                return true
            }

            /**
             * Nullable buttonKey and gameIconKey hash to 0, matching the null-safe comparison in equals.
             */
            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + (buttonKey?.hashCode() ?: 0)
                result = 31 * result + link.hashCode()
                result = 31 * result + logoImageKey.hashCode()
                result = 31 * result + (gameIconKey?.hashCode() ?: 0)
                return result
            }

            companion object
        }
    }

    // Not visible notifications

    /**
     * An alert for an ID account.
     */
    class UserIdAlert(
        val scid: String,
        issuedAt: Date,
        expires: Date
    ) : IdNotification(issuedAt, expires) {
        companion object
    }

    /**
     * An event for an ID account.
     */
    class UserIdEvent(
        val scid: String,
        issuedAt: Date,
        expires: Date
    ) : IdNotification(issuedAt, expires) {
        companion object
    }

    /**
     * A generic notification for an ID account.
     */
    class UserIdNotification(
        val scid: String,
        issuedAt: Date,
        expires: Date
    ) : IdNotification(issuedAt, expires) {
        companion object
    }

    /**
     * A notification carrying a friend.
     */
    class FriendNotification(
        val friend: IdFriend,
        issuedAt: Date,
        expires: Date
    ) : IdNotification(issuedAt, expires) {
        companion object
    }

    companion object
}
