/*
 * Implements the ID SDK delegate by passing every call on to the static GameEngine. Requests for
 * data, such as the configuration and the in-game friends, return the engine's value directly.
 * Account loading, binding and log-out go to dedicated engine methods. Every other callback
 * becomes an event sent through GameEngine.idEvent, named like the callback and followed by its
 * arguments. The delegate keeps no state of its own.
 */
package com.sellerex.brawlstars;

import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdConnectedGame;
import com.sellerex.id.IdFriend;
import com.sellerex.id.IdIngameFriend;
import com.sellerex.id.SupercellIdDelegate;
import com.sellerex.titan.GameEngine;

/**
 * The game's side of the ID SDK: what the SDK asks of the game and tells it goes to the engine, which owns the
 * game account, the game's friends and its menus.
 */
public class GameIdDelegate implements SupercellIdDelegate {
    @Override
    public IdConfiguration getConfig() {
        return GameEngine.idConfiguration();
    }

    @Override
    public void setNotificationBadge(boolean visible, int count) {
        GameEngine.idEvent("setNotificationBadge", visible, count);
    }

    @Override
    public void windowDidDismiss() {
        GameEngine.idEvent("windowDidDismiss");
    }

    @Override
    public void connectedGames(IdConnectedGame[] games) {
        // The cast to Object[] passes the array as the varargs array itself, so each game arrives
        // as a separate event argument.
        GameEngine.idEvent("connectedGames", (Object[]) games);
    }

    @Override
    public void connectedGamesFailed() {
        GameEngine.idEvent("connectedGamesFailed");
    }

    @Override
    public void friends(IdFriend[] friends) {
        GameEngine.idEvent("friends", (Object[]) friends);
    }

    @Override
    public void friendsFailed() {
        GameEngine.idEvent("friendsFailed");
    }

    @Override
    public void avatarImageData(byte[] data, int size, int width, int height, String avatar) {
        GameEngine.idEvent("avatarImageData", avatar, width, height);
    }

    @Override
    public void loadAccount(String email, String phone, String scidToken, boolean rememberMe) {
        // Account loading goes to a dedicated engine method, with the SDK's arguments in the same
        // order, rather than through idEvent.
        GameEngine.loadIdAccount(email, phone, scidToken, rememberMe);
    }

    @Override
    public IdIngameFriend[] getIngameFriends() {
        return GameEngine.ingameFriends();
    }

    @Override
    public void friendsChanged(IdFriend[] friends) {
        GameEngine.idEvent("friendsChanged", (Object[]) friends);
    }

    @Override
    public boolean isSelfHelpPortalAvailable() {
        return false;
    }

    @Override
    public void openSelfHelpPortal() {
        GameEngine.idEvent("openSelfHelpPortal");
    }

    @Override
    public void logOut() {
        GameEngine.logOutId();
    }

    @Override
    public void bindAccount(String token, String scidToken, String email, String phone, boolean loadRemoteProfile) {
        GameEngine.bindIdAccount(token, scidToken, email, phone, loadRemoteProfile);
    }

    @Override
    public void setProfile(String username, String imageName) {
        GameEngine.idEvent("setProfile", username, imageName);
    }
}
