/*
 * Application subclass that holds one GameParams object for the whole process; the field stays
 * null until setGameParams is called, and onCreate only calls the superclass.
 */
package com.game.sdk.application;

import android.app.Application;

import com.game.sdk.entity.GameParams;

public class GameApplication extends Application {
    public static final String TAG = "GameApplication";
    private GameParams mGameParams;//游戏参数
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public GameParams getGameParams() {
        return mGameParams;
    }

    public void setGameParams(GameParams gameParams) {
        mGameParams = gameParams;
    }
}
