package com.cmcm.cmgame;

/**
 * Stands in for the Cheetah game SDK's click callback (not served): a game in the list was
 * tapped.
 */
public interface GameClickCallback {

    void gameClickCallback(String gameName, String gameId);
}
