package com.cmcm.cmgame;

/**
 * Stands in for the Cheetah game SDK's entry class (not served): the game service, which has no
 * games to give here. Its list stays empty, so no game is ever tapped or started and the
 * callbacks set here are never called.
 */
public class GameSdk {

    public static void init() {
    }

    public static void initAccount() {
    }

    public static void reset() {
    }

    public static void setGameClickCallback(GameClickCallback callback) {
    }

    public static void removeGameClickCallback() {
    }

    public static void setGameStartCallback(GameStartCallback callback) {
    }

    public static void removeGameStartCallback() {
    }
}
