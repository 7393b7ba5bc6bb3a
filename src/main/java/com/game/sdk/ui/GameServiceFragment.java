/*
 * Shows two customer-service rows: the contact-us row takes no action, and the online row checks
 * whether online service is available. That check runs on LoadServiceStateThread, which fetches
 * Constant.SERVICE_STATE, reads the first line of the body as an integer and posts it as a
 * message's what to the ServiceStateHandler created on the same click. On the main thread, the
 * handler opens a web page when the code is 1 and otherwise shows a toast.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @Description 联系客服Fragment
 */
public class GameServiceFragment extends BaseFragment {
  private String s;
  private long lastClickTime;
  private RelativeLayout mRlayoutContactUs, mRlayoutOnline;
  private Handler mServiceStateHandler;

  @Override
  public void onClick(View v) {
    if (v.getId() == ResourceUtil.getId(getActivity(), "rlayout_gameservice_contactus")) {
    } else if (v.getId() == ResourceUtil.getId(getActivity(), "rlayout_gameservice_online")) {
      // The handler is created here on the UI thread, so its messages are handled there. It must
      // exist before the thread starts, because run() posts to it.
      mServiceStateHandler = new ServiceStateHandler();
      new LoadServiceStateThread().start();
    }
  }

  @Override
  protected void findViewById() {
    mRlayoutContactUs = (RelativeLayout) findViewById("rlayout_gameservice_contactus");
    mRlayoutOnline = (RelativeLayout) findViewById("rlayout_gameservice_online");
  }

  @Override
  protected void loadViewLayout() {
    setContentView("cs_fragment_gameservice");
  }

  @Override
  protected void processLogic() {

  }

  @Override
  protected void setListener() {
    mRlayoutContactUs.setOnClickListener(this);
    mRlayoutOnline.setOnClickListener(this);
  }

  @Override
  protected void getExtraParams() {

  }
  // 查询在线客服状态，结果交给 mServiceStateHandler 处理
  class LoadServiceStateThread extends Thread {
    @Override
    public void run() {
      try {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(Constant.SERVICE_STATE);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        // Any status other than 200 sends no message, so the click then has no visible result.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          InputStream input = httpResponse.getEntity().getContent();
          BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));
          // Only the first line counts. A body of "1" followed by more lines yields what=1, and a
          // body of "2" yields what=2, which the handler treats like any code other than 1.
          String state = bufferedReader.readLine();
          int stateCode = Integer.parseInt(state);
          L.e("\u5728\u7ebf\u5ba2\u670d\u72b6\u6001\u7801",state);
          Message msg = mServiceStateHandler.obtainMessage();
          msg.what = stateCode;
          mServiceStateHandler.sendMessage(msg);
        }
      } catch (NumberFormatException e) {
        // An empty or non-numeric status is not 1, so it is answered like any other code.
        mServiceStateHandler.sendEmptyMessage(0);
      } catch (ClientProtocolException e) {
        // Network and protocol failures are only printed; unlike a bad number, they send no
        // message and the user sees nothing.
        e.printStackTrace();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  class ServiceStateHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // The page is opened with ACTION_VIEW and the BROWSABLE category, so an app that can browse
      // handles it.
      if (msg.what == 1) {
        Uri uri = Uri.parse("http://www15.53kf.com/webCompany.php?arg=YOUR_COMPANY_ID&style=1");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(intent);
      } else {
        Toast.makeText(getActivity(), "\u656c\u8bf7\u671f\u5f85", Toast.LENGTH_SHORT).show();
      }
    }
  }
}
