package social;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a social network's side of the VK and Facebook SDK stand-ins: the account signed
 * in on this device, its friends, the tokens it issued and what was sent through it. A run or a
 * test gives each network its account and friends; with no account a login is refused.
 */
public class SocialNetwork {
	public static final SocialNetwork VK = new SocialNetwork();
	public static final SocialNetwork FACEBOOK = new SocialNetwork();

	public static class Friend {
		public final long id;
		public final String firstName;
		public final String photoUrl;

		public Friend(long id, String firstName, String photoUrl) {
			this.id = id;
			this.firstName = firstName;
			this.photoUrl = photoUrl;
		}
	}

	private String account;
	private String token;
	public final List<Friend> friends = new ArrayList<Friend>();
	/** Messages (VK) and app requests (Facebook) sent, with their parameters. */
	public final List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();

	/** Signs the device's account in the network, or none with null; forgets everything else. */
	public synchronized void setAccount(String accountId) {
		account = accountId;
		token = null;
		friends.clear();
		sent.clear();
	}

	public synchronized String getAccount() {
		return account;
	}

	/** Issues a new token for the device's account, or null when there is none. */
	public synchronized String login() {
		token = account == null ? null : account + "." + UUID.randomUUID();
		return token;
	}

	public synchronized boolean isToken(String candidate) {
		return token != null && token.equals(candidate);
	}

	public synchronized Friend findFriend(String id) {
		for (Friend friend : friends) {
			if (String.valueOf(friend.id).equals(id)) {
				return friend;
			}
		}
		return null;
	}

	/** The account that a token was issued to, as a server learns it from the network. */
	public static String idOfToken(String token) {
		int dot = token == null ? -1 : token.indexOf('.');
		return dot <= 0 ? null : token.substring(0, dot);
	}
}
