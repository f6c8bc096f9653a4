/*
 * Shows the end-of-round screen: the score or run time, whether it beat the stored record, and a
 * pager of friends' results from VK or Facebook. init saves the local result. It then either sends
 * the score to the server (SendUpdateTask) and loads friends, or shows the login panel, and a
 * successful login resumes at getListFriends. Friend loading chains callbacks: the network's
 * friend list fills listIds, GetFriendsTask asks the server for their scores, and getUser turns
 * those into image, name and score rows for the adapter. Buttons are wired only after a one-second
 * timer fires, and each exit sets RESULT_OK with a "what" extra.
 */
package ru.brasatia.dontfall.dialogs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brasatia.dontfall.BaseActivity;
import ru.brasatia.dontfall.R;
import ru.brasatia.dontfall.adapters.FriendsResultAdapter;
import ru.brasatia.dontfall.game.ModeGame;
import ru.brasatia.dontfall.interfaces.OnLoginCompleteListener;
import ru.brasatia.dontfall.utils.AuthFbBean;
import ru.brasatia.dontfall.utils.Data;
import ru.brasatia.dontfall.utils.FriendsBean;
import ru.brasatia.dontfall.utils.Prefs;
import ru.brasatia.dontfall.utils.ResultsSaveJson;
import ru.brasatia.dontfall.utils.ServiceProvider;
import ru.brasatia.dontfall.utils.SocState;
import ru.brasatia.dontfall.utils.Utils;

public class EndGameDialog extends BaseActivity implements View.OnClickListener, OnLoginCompleteListener {

    private TextView points;
    private TextView record;
    private TextView textTime;
    private Button again;
    private Button menu;
    private ViewPager pager;
    private FriendsResultAdapter adapter;
    private ImageView shareFB, shareVK, top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_game_dialog);
        // The caller must put a ModeGame under "MODE". mode is inherited from BaseActivity and the
        // later steps all read it.
        mode = (ModeGame) getIntent().getExtras().getSerializable("MODE");
        init();
    }

    private void init() {
        setLoginListener(this);
        points = (TextView) findViewById(R.id.textDialogPoints);
        textTime = (TextView) findViewById(R.id.textTimeText);
        again = (Button) findViewById(R.id.buttonMenuAgain);
        menu = (Button) findViewById(R.id.buttonMenuDialog);
        record = (TextView) findViewById(R.id.textRecord);
        top = (ImageView) findViewById(R.id.imageTop);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new FriendsResultAdapter(this);
        pager.setAdapter(adapter);
        if (mode.isLongRun()) {
            // The count is treated as tenths of a second (10 per second, 600 per minute). Under a
            // minute the label shows seconds:tenths, otherwise minutes:seconds. For example 1234
            // gives 4 tenths, 3 seconds and 2 minutes, so "02:03", while 125 gives 0 minutes, so
            // "12:05".
            int milliseconds = mode.getLongRunTime() % 10;
            int seconds = (mode.getLongRunTime() / 10) % 60;
            int minutes = (mode.getLongRunTime() / 600) % 60;
            points.setText(String.format("%02d:%02d", minutes != 0 ? minutes : seconds, minutes == 0 ? milliseconds : seconds));
        } else {
            points.setText(String.valueOf(mode.getCount()));
        }
        textTime.setText(!mode.isLongRun() ? getString(R.string.points) : getString(R.string.time));
        // Points use a larger text size than the time label.
        points.setTextSize(!mode.isLongRun() ? Utils.getDp(19, this) : Utils.getDp(16, this));
        if (mode.isAddResult()) {
            // The record flag is checked before the new result is added, so the comparison is only
            // against earlier stored results.
            record.setVisibility(ResultsSaveJson.getInstance().isBiggestResult(mode) ? View.VISIBLE : View.INVISIBLE);
            // At most one local table grows, chosen by mode: run time for long runs, the count for
            // isShopingJust or time attack. The file is saved in every isAddResult case.
            if (mode.isLongRun()) {
                ResultsSaveJson.getInstance().addResultRun(mode.getLongRunTime());
            } else if (mode.isShopingJust()) {
                ResultsSaveJson.getInstance().addResultCloud(mode.getCount());
            } else if (mode.isTimeAttack()) {
                ResultsSaveJson.getInstance().addResultTime(mode.getCount());
            }
            Utils.saveFile(this);
        }
        fillResults();
        Utils.stopBeep();
        addBannerStartAD((RelativeLayout) findViewById(R.id.endGameContainer));
        // With a known user and a network connection, the score goes to the server first and
        // friends load after it returns. Otherwise the login panel is shown and OnLoginComplete
        // continues the flow.
        if (AuthFbBean.getInstance().isUser() && Utils.isOnline(this)) {
            hideSocAuth();
            new SendUpdateTask().execute();
        } else {
            showSocAuth();
        }
        // Until this timer fires, no button has a click listener.
        startTimerOnClick();
    }

    private void showSocAuth() {
        pager.setVisibility(View.INVISIBLE);
        findViewById(R.id.socEnterEndGame).setVisibility(View.VISIBLE);
        findViewById(R.id.textSocEnter).setVisibility(View.VISIBLE);
        findViewById(R.id.progressFriends).setVisibility(View.INVISIBLE);
    }

    /**
     * hideSocAuth shows the progress view, which GetFriendsTask hides again when its answer
     * arrives.
     */
    private void hideSocAuth() {
        pager.setVisibility(View.VISIBLE);
        findViewById(R.id.socEnterEndGame).setVisibility(View.INVISIBLE);
        findViewById(R.id.textSocEnter).setVisibility(View.INVISIBLE);
        findViewById(R.id.progressFriends).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the menu button: "what" is 1 and fallAll runs before finishing.
        Intent intent = new Intent();
        intent.putExtra("what", 1);
        mode.fallAll();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The caller reads "what": 0 means play again, 1 means return to the menu.
        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.buttonMenuAgain:
                intent.putExtra("what", 0);
                mode.fallAll();
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.buttonMenuDialog:
                intent.putExtra("what", 1);
                mode.fallAll();
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.imageTop:
                // ResultDialog opens on top with the same mode, and this screen stays.
                intent.setClass(this, ResultDialog.class);
                intent.putExtra("MODE", mode);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void fillResults() {
    }

    /**
     * Same minutes or seconds-and-tenths formatting as the long-run branch of init, for example
     * 125 gives "12:05".
     */
    private String getTextTime(int res) {
        int milliseconds = res % 10;
        int seconds = (res / 10) % 60;
        int minutes = (res / 600) % 60;
        return String.format("%02d:%02d", minutes != 0 ? minutes : seconds, minutes == 0 ? milliseconds : seconds);
    }

    @Override
    public void onDestroy() {
        // Clears the VK listener before the base class tears down.
        this.setVkListener(null);
        super.onDestroy();
    }

    /**
     * Friend ids whose scores are requested from the server: on Facebook only friends marked
     * installed, on VK all friends.
     */
    private List<Long> listIds = new ArrayList<Long>();
    /**
     * Every friend id from the network, used as the recipient list for VK invitations.
     */
    private List<Long> listIdsFull = new ArrayList<Long>();
    /**
     * listImages, listNames and listScores are parallel rows for the adapter, so one index
     * describes one friend.
     */
    private List<String> listImages = new ArrayList<String>();
    private List<String> listNames = new ArrayList<String>();
    private List<String> listScores = new ArrayList<String>();
    /**
     * Filled only by the VK branch, keyed by friend id, so getUser can find each scored friend's
     * photo and first name without another request.
     */
    private HashMap<Long, String> listImagesFull = new HashMap<Long, String>();
    private HashMap<Long, String> listNamesFull = new HashMap<Long, String>();

    /**
     * Does nothing without stored user data. The friend list arrives in a network callback, and
     * GetFriendsTask is started through runOnUiThread so the AsyncTask executes from the main
     * thread.
     */
    private void getListFriends() {
        if (AuthFbBean.getInstance().getData() != null) {
            switch (SocState.getState()) {

                case fb: {
                    Session session = Session.getActiveSession();
                    // Friends are requested only for an open session; otherwise nothing loads and
                    // the progress view stays as it is.
                    if (session.getState().isOpened()) {
                        Request friendRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
                            @Override
                            public void onCompleted(List<GraphUser> users, Response response) {
                                for (GraphUser gr : users) {
                                    // Only a friend whose installed property equals the string
                                    // "true" goes into listIds, while listIdsFull takes all of
                                    // them.
                                    if (gr.getProperty("installed") != null && gr.getProperty("installed").equals("true")) {
                                        listIds.add(Long.valueOf(gr.getId()));
                                    }
                                    listIdsFull.add(Long.valueOf(gr.getId()));
                                }
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        new GetFriendsTask().execute();
                                    }
                                });
                            }
                        });
                        Bundle params = new Bundle();
                        params.putString("fields", "id,name,picture,installed");
                        friendRequest.setParameters(params);
                        friendRequest.executeAsync();
                    }
                    break;
                }

                case vk:
                    // friends.get is made for the stored user's id. For each item, the id,
                    // first_name and photo_100 are kept.
                    VKRequest request = new VKRequest("friends.get", VKParameters.from("fields", "name, photo_100", "user_id", AuthFbBean
                            .getInstance().getData().getId()));
                    request.unregisterObject();
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        private static final long serialVersionUID = 3468965769040695684L;

                        @Override
                        public void onComplete(VKResponse response) {
                            // If parsing throws JSONException, the lists keep what was added so
                            // far and GetFriendsTask is not started.
                            try {
                                JSONObject root = response.json;
                                JSONObject object = (JSONObject) root.get("response");
                                JSONArray s = (JSONArray) object.get("items");
                                for (int i = 0; i < s.length(); i++) {
                                    JSONObject user = (JSONObject) s.get(i);
                                    // Ids arrive as Integer and are widened to Long so they match
                                    // the map keys used in getUser.
                                    listIds.add(Long.valueOf((Integer) user.get("id")));
                                    listImagesFull.put(Long.valueOf((Integer) user.get("id")), String.valueOf(user.get("photo_100")));
                                    listNamesFull.put(Long.valueOf((Integer) user.get("id")), String.valueOf(user.get("first_name")));
                                    listIdsFull.add(Long.valueOf((Integer) user.get("id")));
                                }
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        new GetFriendsTask().execute();
                                    }
                                });
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onError(VKError error) {
                        }

                        @Override
                        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                        }

                        @Override
                        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                        }
                    });
                    break;

                default:
                    break;
            }

        }

    }

    private void getUser(Data data) {
        // getCount for the mode's result kind is the number of rows. A null data object or zero
        // rows leaves the pager as it is.
        if (data == null || data.getCount(mode.getResultInt()) == 0) {
            return;
        }
        switch (SocState.getState()) {
            // On Facebook each name and picture needs its own Graph request. getImage reserves the
            // row before this iteration adds its score, so the three lists stay index-aligned.
            case fb:
                Session session = Session.getActiveSession();
                for (int i = 0; i < data.getCount(mode.getResultInt()); i++) {
                    // getResultInt picks which of the three score lists in data is read. Any other
                    // value adds no row.
                    switch (mode.getResultInt()) {
                        case ServiceProvider.RESULT_DISTANCE_SCORE:

                            getImage(session, String.valueOf(data.getDistance_score().get(i).getId()), data.getCount(mode.getResultInt()), data);
                            listScores.add(String.valueOf(data.getDistance_score().get(i).getDistance_score()));
                            break;
                        case ServiceProvider.RESULT_TIME_SCORE:

                            getImage(session, String.valueOf(data.getTime_score().get(i).getId()), data.getCount(mode.getResultInt()), data);
                            listScores.add(String.valueOf(data.getTime_score().get(i).getTime_score()));
                            break;
                        case ServiceProvider.RESULT_RUN_SCORE:

                            getImage(session, String.valueOf(data.getRun_score().get(i).getId()), data.getCount(mode.getResultInt()), data);
                            listScores.add(String.valueOf(data.getRun_score().get(i).getRun_score()));
                            break;

                        default:
                            break;
                    }
                }
                break;
            // On VK names and photos were cached by getListFriends, so rows are filled from the
            // maps and the adapter gets the data once, after the loop.
            case vk:
                for (int i = 0; i < data.getCount(mode.getResultInt()); i++) {
                    switch (mode.getResultInt()) {
                        case ServiceProvider.RESULT_DISTANCE_SCORE:
                            listImages.add(listImagesFull.get(Long.valueOf(data.getDistance_score().get(i).getId())));
                            listNames.add(listNamesFull.get(Long.valueOf(data.getDistance_score().get(i).getId())));
                            listScores.add(String.valueOf(data.getDistance_score().get(i).getDistance_score()));
                            break;
                        case ServiceProvider.RESULT_TIME_SCORE:
                            listImages.add(listImagesFull.get(Long.valueOf(data.getTime_score().get(i).getId())));
                            listNames.add(listNamesFull.get(Long.valueOf(data.getTime_score().get(i).getId())));
                            listScores.add(String.valueOf(data.getTime_score().get(i).getTime_score()));
                            break;
                        case ServiceProvider.RESULT_RUN_SCORE:
                            listImages.add(listImagesFull.get(Long.valueOf(data.getRun_score().get(i).getId())));
                            listNames.add(listNamesFull.get(Long.valueOf(data.getRun_score().get(i).getId())));
                            listScores.add(String.valueOf(data.getRun_score().get(i).getRun_score()));
                            break;

                        default:
                            break;
                    }
                }
                adapter.addData(listImages, listNames, listScores);
                break;
        }

    }

    /**
     * Runs sp.getFriends off the main thread with the ids in listIds. An empty list skips the call
     * and yields null.
     */
    class GetFriendsTask extends AsyncTask<Void, Void, FriendsBean> {
        @Override
        protected FriendsBean doInBackground(Void... params) {
            FriendsBean result = null;
            if (listIds.size() != 0) {
                result = sp.getFriends(listIds, AuthFbBean.getInstance());
            }
            return result;
        }

        @Override
        protected void onPostExecute(FriendsBean result) {
            super.onPostExecute(result);
            // The progress view is hidden in every outcome.
            if (result == null || result.isError()) {
                findViewById(R.id.progressFriends).setVisibility(View.INVISIBLE);
                return;
            } else {
                findViewById(R.id.progressFriends).setVisibility(View.INVISIBLE);
                // Rows are built only while listScores is still empty, so a repeated run does not
                // append the same rows a second time.
                if (listScores == null || listScores.size() == 0) {
                    getUser(result.getData());
                }
            }
        }
    }

    /**
     * Sends the long-run time or the count, with the result kind and the user, to the server.
     */
    class SendUpdateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return sp.update(mode.isLongRun() ? mode.getLongRunTime() : mode.getCount(), mode.getResultInt(), AuthFbBean.getInstance());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The Boolean from the update is not checked, so friends load whatever it returned.
            getListFriends();
        }
    }

    /**
     * Called once per Facebook row with the full row count and the same data object.
     */
    private void getImage(Session session, String id, final int finalNumber, final Data dataResult) {

        if (session.getState().isOpened()) {
            // The friend's name and picture take the row of its score, whatever order the answers come in.
            final int row = listImages.size();
            listImages.add(null);
            listNames.add(null);
            Bundle params = new Bundle();
            // Asks for the friend's first name and an 800 by 800 picture. The answer comes back
            // through the callback after getUser has returned.
            params.putString("fields", "first_name,picture.width(800).height(800)");
            new Request(session, id, params, HttpMethod.GET, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    try {
                        // достаем объект user
                        GraphObject object = response.getGraphObject();
                        // сохраняем first name
                        String nameString = (String) object.getProperty("first_name");
                        // вытаскиваем картинку
                        JSONObject picture = ((JSONObject)object.getProperty("picture"));
                        // The address sits under picture.data.url. A missing key throws
                        // JSONException, which leaves this row's placeholders null.
                        String image = (String) ((JSONObject)picture.get("data")).get("url");
                        listImages.set(row, image);
                        listNames.set(row, nameString);
                        // finalNumber is the same count passed in, so the adapter is refreshed
                        // after every response as the rows fill.
                        if (dataResult.getCount(mode.getResultInt()) == finalNumber) {
                            adapter.addData(listImages, listNames, listScores);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).executeAsync();
        }
    }

    /**
     * As a field, this handler is created with the activity on the main thread, so handleMessage
     * runs there and may touch views.
     */
    final Handler updateLabel = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            // The first message stops the timer, so the listeners below are attached once.
            EndGameDialog.this.timer.cancel();
            // начинаем работу с UI в главном потоке
            again.setOnClickListener(EndGameDialog.this);
            menu.setOnClickListener(EndGameDialog.this);
            top.setOnClickListener(EndGameDialog.this);

            findViewById(R.id.imageSoc).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createShareIntent();
                }
            });

            findViewById(R.id.imageEnterFB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // login receives 0 from the Facebook image and 1 from the VK image.
                    login(0);
                }
            });
            findViewById(R.id.imageEnterVK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(1);
                }
            });
        }

    };

    /**
     * The TimerTask runs on the timer's own thread, so it only posts to updateLabel. The first run
     * comes after 1000 ms and repeats every 1000 ms until handleMessage cancels it. timer is
     * inherited from BaseActivity.
     */
    private void startTimerOnClick() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // отправляем сообщение в очередь для обновления
                // UI-элементов
                updateLabel.post(new Runnable() {
                    public void run() {
                        updateLabel.sendEmptyMessage(0);
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void OnLoginComplete(final Boolean error) {
        // On success the view change and friend loading are moved to the main thread. On error the
        // login panel stays visible.
        if (!error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideSocAuth();
                    getListFriends();
                }
            });
           
        }
    }

    /**
     * Picks the invite path by the network stored in SocState; any other state does nothing.
     */
    public void inviteFriends() {
        switch (SocState.getState()) {
            case fb:
                inviteFriendFB();
                break;
            case vk:
                inviteFriendVK();
                break;

            default:
                break;
        }
    }

    private void inviteFriendFB() {
        Session session = Session.getActiveSession();
        // Invitations are sent only with an open session, through the apprequests web dialog, full
        // screen. The message is the game's post text for this mode plus the store link.
        if (session.getState().isOpened()) {
            Bundle general_params = new Bundle();
            general_params.putString("message", "DontFall\n" + mode.getPost(this)
                    + "\nhttps://play.google.com/store/apps/details?id=ru.brasatia.dontfall");
            WebDialog dialog = (new WebDialog.Builder(this, Session.getActiveSession(), "apprequests", general_params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {

                                }
                            }
                        }

                    }).build();
            Window dialog_window = dialog.getWindow();
            dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();
        }
    }

    private void inviteFriendVK() {
        // One messages.send request goes to the ids in listIdsFull, so only friends already loaded
        // by getListFriends are addressed. It uses the saved VK token.
        VKRequest request = new VKRequest(
                "messages.send",
                VKParameters.from("user_ids", listIdsFull, "user_id", AuthFbBean.getInstance().getData().getId(), "message",
                        "DontFall.\n" + mode.getPost(this) + "\nhttps://play.google.com/store/apps/details?id=ru.brasatia.dontfall",
                        "access_token", Prefs.getVKAccessToken(this)));
        request.unregisterObject();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            private static final long serialVersionUID = 3468965769040695684L;

            @Override
            public void onComplete(VKResponse response) {
                // Success, an error or a failed attempt each show a short toast.
                Toast.makeText(EndGameDialog.this, getString(R.string.message_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VKError error) {
                Toast.makeText(EndGameDialog.this, getString(R.string.message_not_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Toast.makeText(EndGameDialog.this, getString(R.string.message_not_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
            }
        });
    }

}
