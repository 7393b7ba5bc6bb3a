/*
 * Shows the host side of the SDK. onCreate fills a GameParams with the game's id, key, name,
 * package and an optional server address, and hands it to GameSDK.init. It then registers a logout
 * listener and asks for a login. Each outcome the SDK reports (logout, login success or login
 * failure) overwrites the public result string, which a test can read afterwards.
 */
package com.game.example;

import android.app.Activity;
import android.os.Bundle;

import com.game.sdk.entity.GameParams;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.sdk.SDKCallback;

/**
 * The example game: the host's part only. It fills GameParams, starts the SDK, listens for logout
 * and asks for a login; what the SDK reports is kept in {@link #result}.
 */
public class ExampleGameActivity extends Activity {

    public static final String EXTRA_SERVER = "server";
    public static final String GAME_ID = "1001";
    public static final String GAME_KEY = "example-game-key";

    /**
     * Stays empty until a callback fires; the last callback to run wins.
     */
    public String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameParams params = new GameParams();
        params.setGameId(GAME_ID);
        params.setKey(GAME_KEY);
        params.setGame("example");
        params.setPackage_name(getPackageName());
        // A missing extra gives null, and init then falls back to Constants.URL.
        params.setJQServer(getIntent().getStringExtra(EXTRA_SERVER));

        GameSDK sdk = GameSDK.defaultSDK();
        sdk.init(this, params);
        sdk.setOnLogoutListener(new GameSDK.LogoutListener() {
            @Override
            public void onLogout() {
                result = "logout";
            }
        });
        sdk.login(this, new SDKCallback<LoginResponse>() {
            @Override
            public void onSuccess(int statusCode, LoginResponse data) {
                result = "login uid=" + data.getData().getUid();
            }

            @Override
            public void onFailure() {
                result = "login failed";
            }
        });
    }
}
