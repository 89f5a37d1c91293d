package com.cmcm.cmgame;

/**
 * Stands in for the Cheetah game SDK's start callback (not served): a game was started.
 */
public interface GameStartCallback {

    void gameStartCallback(String gameId, int gameType);
}
