/*
 * Drives the social features end to end against the local game server and the VK and FACEBOOK
 * accounts of SocialNetwork. Friends registered through player get scores on the server, a login
 * from the menu picks an account, and a time-attack game's end screen must show the player and the
 * friends with their scores and send invites. The photo tests run a loopback HTTP server to check
 * LazyLoader's caching and its decoding at a requested size.
 */
package ru.brasatia.dontfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.brasatia.dontfall.dialogs.AuthDialog;
import ru.brasatia.dontfall.dialogs.EndGameDialog;
import ru.brasatia.dontfall.utils.LazyLoader;
import ru.brasatia.dontfall.utils.ServiceProvider;
import social.SocialNetwork;

public class FriendsTest extends AppTest {

	/** A friend who played before: a distance (time attack) and a long-run time on the server. */
	private void player(SocialNetwork network, String social, long id, String name, int distance) {
		network.friends.add(new SocialNetwork.Friend(id, name, "http://127.0.0.1:9/" + id + ".png"));
		ServiceProvider sp = ServiceProvider.getInstance(RuntimeEnvironment.getApplication());
		// Logs the friend in through AuthHandler with the token id + ".t", e.g. "1002.t", and
		// keeps the answer's data object as the session JSON.
		String session = JsonParser.parseString(sp.postData(SERVER, "{handler:'AuthHandler',func:'" + social
				+ "',data:{id:'',access_token:'" + id + ".t'}}", "")).getAsJsonObject().get("data").toString();
		// Stores the distance and a time score of 777; the time-attack tiles show only the
		// distance.
		sp.postData(SERVER, "{handler:'UserHandler',func:'update',data:{session:" + session + ",distance_score:" + distance
				+ ",time_score:777}}", "");
	}

	/** Logs in from the menu, then ends a time-attack game with 7 points; the friends are Ann and second. */
	private EndGameDialog endScreen(SocialNetwork network, int icon, String social, long id, String second) throws Exception {
		network.setAccount(String.valueOf(id));
		// The friends get the ids id + 1 and id + 2, e.g. 1002 and 1003 for VK, which the invite
		// test checks.
		player(network, social, id + 1, "Ann", 9);
		player(network, social, id + 2, second, 4);
		loginFromMenu(icon);
		EndGameDialog end = ResultsTest.endGame(0, 7);
		// Three tiles: the player's own and one for each friend.
		waitFor(() -> !visible(end, R.id.progressFriends) && tiles(end).getChildCount() == 3);
		// The server keys users as social:id, e.g. "vk:1001", and must now hold this game's 7.
		assertEquals(7, server.getUsers().get(social + ":" + id).get("distance_score").getAsInt());
		assertEquals(3, ServiceProvider.getInstance(end).getRating().getData().getDistance_score().size());
		// Tile 0 carries no name or score text, and the friends follow with Ann's 9 before the 4.
		String[][] shown = {{"", ""}, {"Ann", "9"}, {second, "4"}};
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i][0], ResultsTest.text(tiles(end).getChildAt(i), R.id.textFriendName));
			assertEquals(shown[i][1], ResultsTest.text(tiles(end).getChildAt(i), R.id.textFriendScore));
		}
		return end;
	}

	private static void loginFromMenu(int icon) throws Exception {
		MenuActivity menu = launchMenu();
		menu.findViewById(icon).performClick();
		// The VK icon hides once either network's login is done.
		waitFor(() -> !visible(menu, R.id.imageMenuAuthVK));
	}

	private static ViewGroup tiles(EndGameDialog end) {
		ViewPager pager = (ViewPager) end.findViewById(R.id.pager);
		// The tiles are either direct children of the pager or inside its first page.
		return pager.getChildCount() == 0 ? (ViewGroup) pager : (ViewGroup) pager.getChildAt(0);
	}

	@Test
	public void vkFriendsScoresShowAndTheInviteReachesEveryFriend() throws Exception {
		EndGameDialog end = endScreen(SocialNetwork.VK, R.id.imageMenuAuthVK, "vk", 1001, "Bob");
		// The image on the player's own tile sends the invite to every friend.
		tiles(end).getChildAt(0).findViewById(R.id.imageFriend).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(end.getString(R.string.message_send), ShadowToast.getTextOfLatestToast());
		// Both friends go in one request, by their VK ids.
		assertEquals(Arrays.asList(1002L, 1003L), SocialNetwork.VK.sent.get(0).get("user_ids"));
	}

	@Test
	public void facebookFriendsScoresShowAndTheInviteOpensTheRequestDialog() throws Exception {
		EndGameDialog end = endScreen(SocialNetwork.FACEBOOK, R.id.imageMenuAuthFB, "fb", 2001, "Ann");
		tiles(end).getChildAt(0).findViewById(R.id.imageFriend).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The invite text is the app name, the run text with the score 7, and the store link, one
		// per line.
		assertEquals("DontFall\n" + end.getString(R.string.run_10_seconds, "7") + "\nhttps://play.google.com/store/apps/details?id=ru.brasatia.dontfall",
				SocialNetwork.FACEBOOK.sent.get(0).get("message"));
	}

	@Test
	public void aScoreThatTheServerNeverGetsStillEndsTheFriendsLoad() throws Exception {
		SocialNetwork.VK.setAccount("1001");
		loginFromMenu(R.id.imageMenuAuthVK);
		// Stopped after the login, so the score upload and the ratings request both fail; the
		// spinner must still hide.
		server.stop();
		EndGameDialog end = ResultsTest.endGame(0, 7);
		waitFor(() -> !visible(end, R.id.progressFriends));
	}

	/** A photo server on loopback that counts its fetches. */
	private static HttpServer photos(AtomicInteger fetches) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4×4 PNG, large enough to be scaled down in the sized test.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port.
		HttpServer photos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		photos.createContext("/", exchange -> {
			fetches.incrementAndGet();
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		photos.start();
		return photos;
	}

	@Test
	public void aPhotoIsFetchedOnceThenServedFromTheCaches() throws Exception {
		AtomicInteger fetches = new AtomicInteger();
		HttpServer photos = photos(fetches);
		String url = "http://127.0.0.1:" + photos.getAddress().getPort() + "/a.png";
		AuthDialog screen = start(AuthDialog.class, null);
		// The first show fetches the photo and the second reuses it; the third comes after
		// clearCache, and since the count stays at one, a cache that clearCache leaves must serve
		// it.
		for (int shown = 0; shown < 3; shown++) {
			if (shown == 2) {
				LazyLoader.getInstance().clearCache();
			}
			ImageView photo = new ImageView(screen);
			LazyLoader.getInstance().displayImage(url, photo);
			waitFor(() -> photo.getDrawable() != null);
		}
		photos.stop(0);
		assertEquals(1, fetches.get());
	}

	/** A real PNG, decoded for real: the size is read first, then the photo itself. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoAskedForAtASizeLoads() throws Exception {
		HttpServer photos = photos(new AtomicInteger());
		start(AuthDialog.class, null);
		AtomicReference<Object> sized = new AtomicReference<Object>();
		LazyLoader.getInstance().getImage("http://127.0.0.1:" + photos.getAddress().getPort() + "/b.png", new LazyLoader.LazyListener() {
			@Override
			public void load(Bitmap bitmap) {
				sized.set(bitmap);
			}

			@Override
			public void error(Exception e) {
				sized.set("error");
			}
		}, new LazyLoader.Size(2, 2));
		waitFor(() -> sized.get() != null);
		photos.stop(0);
		// The "error" marker fails this check when the load failed.
		assertTrue(sized.get() instanceof Bitmap);
	}
}
