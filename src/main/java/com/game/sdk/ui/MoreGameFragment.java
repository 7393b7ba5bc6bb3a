/*
 * Opens an external page for the game's group when the layout is tapped. onClick creates
 * GroupKeyHandler on the main thread and starts LoadGroupKeyThread, which fetches a group key by
 * HTTP GET and posts the first response line to that handler. GroupKeyHandler appends the key to a
 * fixed deep-link URI and starts it as a new task. The handler field is the only state the two
 * threads share, and it is set before the thread starts.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.GameParams;
import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoreGameFragment extends BaseFragment {

    private GameParams mGameParams;
    private RelativeLayout mRlayoutMoreGame;
    /**
     * Written in onClick before each thread starts and read by that thread, so the thread always
     * finds a handler; each tap replaces it with a new one.
     */
    private Handler mGroupKeyHandler;

    @Override
    protected void findViewById() {
        mRlayoutMoreGame = (RelativeLayout) findViewById("lv_moregame");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("cs_fragment_more_game");
    }

    @Override
    protected void processLogic() {
        GameApplication application = (GameApplication) getActivity().getApplicationContext();
        mGameParams = application.getGameParams();
    }

    @Override
    protected void setListener() {
        mRlayoutMoreGame.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getActivity(), "lv_moregame")) {
            mGroupKeyHandler = new GroupKeyHandler();
            LoadGroupKeyThread loadGroupKeyThread = new LoadGroupKeyThread();
            // Each tap starts a new thread and a new request.
            loadGroupKeyThread.start();
        }
    }

    public void HttpGetData() {
    }

    class LoadGroupKeyThread extends Thread {
        private String responseText;

        @Override
        public void run() {
            try {
                HttpClient hc = new DefaultHttpClient();
                // GAME_GROUP with the "game=" query; the same value also goes in a "game" header.
                String url = Constant.GAME_GROUP + "game=" + mGameParams.getGame();

                HttpGet hg = new HttpGet(url);
                hg.addHeader("game", mGameParams.getGame());
                HttpResponse hr = hc.execute(hg);
                // Only a 200 status posts a message. Other statuses and the caught exceptions end
                // the thread with nothing shown to the user.
                if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity he = hr.getEntity();
                    InputStream is = he.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    // Only the first line of the body is used as the key. An empty body gives
                    // null, which the string concatenation in handleMessage turns into the text
                    // "null".
                    String responseTxt = reader.readLine();
                    L.e("qq群key", responseTxt);
                    // The worker thread hands the result to mGroupKeyHandler, which was created on the
                    // main thread in onClick, so the Intent is started on that thread.
                    Message m = mGroupKeyHandler.obtainMessage();
                    m.obj = responseTxt;
                    mGroupKeyHandler.sendMessage(m);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class GroupKeyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the key string that the worker thread put there.
            String key = (String) msg.obj;
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            // FLAG_ACTIVITY_NEW_TASK lets the target activity open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                // 未安装手Q或安装的版本不支持
            }
        }
    }
}
