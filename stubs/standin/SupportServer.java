package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the support servers: the SDK settings and the quit window's message (prefetch), the
 * forum's address and the signed-in user's forum ticket, customer service (questions and their
 * threads, feedback, pictures, the FAQ drawn from the answered questions), the system messages and
 * the anti-addiction query. It keeps in memory what it is told: the questions and posts the users
 * send, what customer service answers ({@link #reply}), the system messages published
 * ({@link #postMessage}; also from the system property "support.messages", "title|text|url" entries
 * separated by ';'), the users' real-name ages ({@link #realName}: AccountServer's real-name
 * registration hands them over), and the settings and quit message it hands out
 * ({@link #SETTINGS}, {@link #quitMessage}).
 */
public final class SupportServer {
	/** The settings every game gets from the prefetch; bbs_url is made per game. */
	public static final JSONObject SETTINGS = new JSONObject();
	/** The quit window's message: type "pic" (the server's picture, tag = the page a tap opens), "news" or "". */
	public static volatile JSONObject quitMessage;
	private static final List<Topic> TOPICS = new ArrayList<Topic>();
	private static final List<JSONObject> MESSAGES = new ArrayList<JSONObject>();
	private static final Map<Integer, byte[]> FILES = new ConcurrentHashMap<Integer, byte[]>();
	private static final Map<String, Integer> AGES = new ConcurrentHashMap<String, Integer>();
	private static int ids;

	/** A user's question: its posts (the question first), and whether an answer is still unseen. */
	private static final class Topic {
		final int id = next();
		String user;
		final List<JSONObject> posts = new ArrayList<JSONObject>();
		boolean unseen;
		boolean answered;
	}

	static {
		try {
			SETTINGS.put("has_show_message", true).put("message_min_interval", 600000).put("message_max_interval", 900000)
					.put("has_show_memory_clear", false).put("has_show_service", true).put("has_show_bbs", true);
			quitMessage = new JSONObject().put("type", "pic").put("pic_url", "https://mgame.example/sdk/quit_pic.png")
					.put("tag", "").put("jump_url", "");
			for (String entry : System.getProperty("support.messages", "").split(";")) {
				String[] parts = (entry + "||").split("\\|", -1);
				if (!entry.trim().isEmpty()) {
					postMessage(parts[0].trim(), parts[1].trim(), parts[2].trim());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private SupportServer() {
	}

	static void register(SdkServer server) {
		server.route("/sdk/prefetch.json", r -> empty(r.get("qid")) ? error("qid required")
				: ok(new JSONObject(SETTINGS.toString()).put("bbs_url",
						"http://games.example/bbs/" + r.get("app_key") + "/package_name/" + r.get("package") + "/")));
		server.route("/sdk/quit_message.json", r -> {
			JSONObject message = new JSONObject(quitMessage.toString());
			return ok("news".equals(message.optString("type")) && !"true".equals(r.get("has_show_news"))
					? message.put("type", "") : message);
		});
		server.route("/sdk/quit_pic.png", r -> picture(0xff5b9bd5));
		server.route("/mobile/forum.json", r -> ok(new JSONObject()
				.put("forum_url", "http://games.example/bbs/" + r.get("app_key") + "/").put("target_url", "")));
		server.route("/user/info.json", r -> ok(empty(r.get("qid")) || empty(r.get("token"))
				? new JSONObject().put("errno", 1).put("errmsg", "not signed in").toString()
				: new JSONObject().put("errno", 0).put("data", new JSONObject().put("qid", r.get("qid"))
						.put("rd", "rd" + next())).toString()));
		server.route("/feedback/faq.json", SupportServer::faq);
		server.route("/feedback/upload.json", r -> {
			int id = next();
			FILES.put(id, uploaded(r.body));
			return ok(new JSONObject().put("url", "https://service.example/feedback/atta.json?id=" + id));
		});
		server.route("/feedback/atta.json", r -> FILES.get(Integer.parseInt(r.get("id"))));
		server.route("/feedback/submit.json", SupportServer::submit);
		server.route("/feedback/my_list.json", SupportServer::myList);
		server.route("/feedback/detail.json", SupportServer::detail);
		server.route("/feedback/add.json", SupportServer::add);
		server.route("/sysmsg/list.json", SupportServer::messages);
		server.route("/anti_addiction/query.json", r -> {
			Integer age = AGES.get(String.valueOf(r.get("qid")));
			return ok(new JSONObject().put("ret", new JSONArray().put(new JSONObject().put("qid", r.get("qid"))
					.put("status", age == null ? 0 : age < 18 ? 1 : 2))));
		});
	}

	/** Customer service answers question topicId with text. */
	public static synchronized void reply(int topicId, String text) throws Exception {
		Topic topic = topic(topicId);
		topic.posts.add(post(text, 1, ""));
		topic.unseen = true;
		topic.answered = true;
	}

	/** How many of user's questions have a reply the user has not read yet. */
	public static synchronized int unread(String user) {
		int count = 0;
		for (Topic topic : TOPICS) {
			count += topic.unseen && user != null && user.equals(topic.user) ? 1 : 0;
		}
		return count;
	}

	/** Publishes a system message to every user. */
	public static synchronized void postMessage(String title, String text, String url) throws Exception {
		MESSAGES.add(0, new JSONObject().put("id", next()).put("title", title).put("content", text).put("url", url)
				.put("time", now()));
	}

	/** Records the real-name age of user qid. */
	public static void realName(String qid, int age) {
		AGES.put(qid, age);
	}

	/** user_id, content, contact, atta_url: a new question with its first post. */
	private static synchronized Object submit(SdkServer.Request r) throws Exception {
		if (empty(r.get("user_id")) || empty(r.get("content"))) {
			return ok(result(1, "请先登录并填写问题").toString());
		}
		Topic topic = new Topic();
		topic.user = r.get("user_id");
		String contact = empty(r.get("contact")) ? "" : "\n" + r.get("contact");
		topic.posts.add(post(r.get("content") + contact, 0, r.get("atta_url")));
		TOPICS.add(topic);
		return ok(result(0, "").toString());
	}

	/** user_id; id and dir: the questions before id (dir 1), or the newest (dir 0); ten at a time. */
	private static synchronized Object myList(SdkServer.Request r) throws Exception {
		if (empty(r.get("user_id"))) {
			return error("not signed in");
		}
		int from = Integer.parseInt(r.get("id"));
		boolean earlier = "1".equals(r.get("dir"));
		JSONArray threads = new JSONArray();
		for (int i = TOPICS.size() - 1; i >= 0 && threads.length() < 10; i--) {
			Topic topic = TOPICS.get(i);
			if (topic.user.equals(r.get("user_id")) && (!earlier || topic.id < from)) {
				JSONObject last = topic.posts.get(topic.posts.size() - 1);
				threads.put(new JSONObject().put("id", topic.id).put("time", last.get("time"))
						.put("content", topic.posts.get(0).get("content"))
						.put("status", topic.unseen ? 2 : topic.answered ? 3 : 1));
			}
		}
		return ok(new JSONObject().put("threads", threads));
	}

	/** id: the question; pid and dir: its posts after pid (dir 0) or the twenty before it (dir 1). */
	private static synchronized Object detail(SdkServer.Request r) throws Exception {
		Topic topic = topic(Integer.parseInt(r.get("id")));
		if (topic == null) {
			return error("no such question");
		}
		int pid = Integer.parseInt(r.get("pid"));
		boolean earlier = "1".equals(r.get("dir"));
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject post : topic.posts) {
			if (earlier ? post.getInt("id") < pid : post.getInt("id") > pid) {
				posts.add(post);
			}
		}
		List<JSONObject> page = earlier ? posts.subList(Math.max(0, posts.size() - 20), posts.size())
				: posts.subList(0, Math.min(20, posts.size()));
		topic.unseen = false;
		return ok(new JSONObject().put("posts", new JSONArray(page)).put("more", posts.size() > page.size() ? 1 : 0)
				.put("last_id", page.isEmpty() ? pid : page.get(page.size() - 1).getInt("id")));
	}

	/** question, tid, user_id, atta_url: the user's next post to their question tid. */
	private static synchronized Object add(SdkServer.Request r) throws Exception {
		Topic topic = topic(Integer.parseInt(r.get("tid")));
		if (topic == null || !topic.user.equals(r.get("user_id"))) {
			return ok(result(1, "问题不存在"));
		}
		if (empty(r.get("question")) && empty(r.get("atta_url"))) {
			return ok(result(1, "内容不能为空"));
		}
		topic.posts.add(post(String.valueOf(r.get("question")), 0, r.get("atta_url")));
		return ok(result(0, ""));
	}

	/** keyword: the answered questions (whose title holds it), each with its first answer. */
	private static synchronized Object faq(SdkServer.Request r) throws Exception {
		JSONArray faqs = new JSONArray();
		for (Topic topic : TOPICS) {
			String title = topic.posts.get(0).getString("content").split("\n")[0];
			if (topic.answered && title.contains(String.valueOf(r.get("keyword")).trim())) {
				for (JSONObject post : topic.posts) {
					if (post.getInt("type") == 1) {
						faqs.put(new JSONObject().put("id", topic.id).put("title", title).put("content", post.get("content")));
						break;
					}
				}
			}
		}
		return faqs.length() == 0 ? new JSONObject().put("error_code", 1).put("error_msg", "暂无常见问题").put("content", "")
				: ok(new JSONObject().put("error_code", 0).put("faqs", faqs));
	}

	/** qid, cursor: the page of ten messages after cursor (the last id of the page before), newest first. */
	private static synchronized Object messages(SdkServer.Request r) throws Exception {
		if (empty(r.get("qid"))) {
			return error("qid required");
		}
		int cursor = empty(r.get("cursor")) ? Integer.MAX_VALUE : Integer.parseInt(r.get("cursor"));
		JSONArray page = new JSONArray();
		boolean more = false;
		for (JSONObject message : MESSAGES) {
			if (message.getInt("id") < cursor) {
				more = page.length() == 10;
				if (more) {
					break;
				}
				page.put(message);
			}
		}
		String last = page.length() == 0 ? "" : String.valueOf(page.getJSONObject(page.length() - 1).getInt("id"));
		return ok(new JSONObject().put("messages", page).put("cursor", last).put("has_more", more));
	}

	private static Topic topic(int id) {
		for (Topic topic : TOPICS) {
			if (topic.id == id) {
				return topic;
			}
		}
		return null;
	}

	private static JSONObject post(String content, int type, String attachment) throws Exception {
		return new JSONObject().put("id", next()).put("time", now()).put("content", content).put("type", type)
				.put("atta_url", attachment == null ? "" : attachment);
	}

	private static JSONObject result(int code, String error) throws Exception {
		return new JSONObject().put("error_code", code).put("error", error).put("is_ok", code == 0 ? 1 : 0);
	}

	private static JSONObject ok(Object content) throws Exception {
		return new JSONObject().put("error_code", 0).put("error_msg", "").put("content", content);
	}

	private static JSONObject error(String message) throws Exception {
		return new JSONObject().put("error_code", 1).put("error_msg", message);
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty() || value.equals("null");
	}

	private static synchronized int next() {
		return ++ids;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The file part of a multipart/form-data upload. */
	private static byte[] uploaded(byte[] body) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.lastIndexOf("\r\n--");
		return text.substring(start, Math.max(start, end)).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The quit window's picture: a plain PNG of one colour. */
	private static byte[] picture(int color) throws Exception {
		BufferedImage image = new BufferedImage(520, 220, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
