package com.nabinbhandari.lam.modules.Ronaldo;

public interface Callback {
    void onComplete();
}
