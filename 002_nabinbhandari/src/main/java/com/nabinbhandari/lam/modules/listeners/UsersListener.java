/*
 * Told by UserFinder whenever a scan changes the user list.
 */
package com.nabinbhandari.lam.modules.listeners;

public interface UsersListener {
    void onUsersChanged();
}
