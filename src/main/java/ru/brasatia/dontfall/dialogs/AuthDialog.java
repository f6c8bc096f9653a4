/*
 * Runs a social login screen and turns a finished VK or Facebook login into an app session. A
 * click on the VK image starts VK authorization. The base activity reports login results to the
 * listeners registered in onCreate, which reach OnLoginVK or OnLoginFB. Both of those call auth
 * with the matching network constant. auth asks the server for a session on a worker thread and,
 * on success, stores the user and closes with RESULT_OK.
 */
package ru.brasatia.dontfall.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vk.sdk.VKSdk;

import ru.brasatia.dontfall.BaseActivity;
import ru.brasatia.dontfall.R;
import ru.brasatia.dontfall.interfaces.OnLoginFbListener;
import ru.brasatia.dontfall.interfaces.OnLoginVkListener;
import ru.brasatia.dontfall.utils.AuthFbBean;
import ru.brasatia.dontfall.utils.Constants;

public class AuthDialog extends BaseActivity implements View.OnClickListener, OnLoginVkListener, OnLoginFbListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_dialog);
        findViewById(R.id.imageAuthFB).setOnClickListener(this);
        findViewById(R.id.imageAuthVK).setOnClickListener(this);
        // Registering this activity as both listeners lets the base activity route each network's
        // login result back to the handlers below.
        setVkListener(this);
        setFbListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageAuthVK:
                VKSdk.authorize(sMyScope, true, false);
                break;

            default:
                break;
        }
    }

    @Override
    public void OnLoginVK(final String accessToken, final String userId) {
        auth(userId, accessToken, Constants.VK_SOC);
    }

    @Override
    public void OnLoginFB(String accessToken) {
        // A Facebook login supplies only a token, so an empty user id is sent.
        auth("", accessToken, Constants.FB_SOC);
    }

    @Override
    protected void auth(final String userId, final String accessToken, final String func) {
        // The server call runs off the main thread. A null bean counts as failure, shows the error
        // toast and leaves the dialog open.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                AuthFbBean bean = sp.authFb(userId, accessToken, func);
                if (bean != null) {
                    AuthFbBean.setUser(bean);
                    setSocState(func, accessToken);
                    showToast(getString(R.string.auth_ok));
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(getString(R.string.auth_error));
                }
            }
        });
        t.start();
    }

}
