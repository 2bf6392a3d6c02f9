package com.nabinbhandari.lam.modules.Ronaldo;

public interface UsersListener {
    void onUsersChanged();
}
