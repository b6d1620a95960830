package backend;

import java.util.Map;

/**
 * The web pages of the backend replacement (under /web/), plain HTML made from the seed. Booking
 * links are app:// links, which the app's web pages hand to linkParser.
 */
public class Pages {

	private final Seed seed;

	Pages(Seed seed) {
		this.seed = seed;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	/** The page at path (below /web/), or null. */
	String page(String path, Map<String, String> q) {
		switch (path) {
			case "common/contract.html":
				return html("服务协议", "<p>用户通过驭驾预约保养、维修及代驾服务。订单支付后凭取车二维码取车，服务完成后可评价。</p>");
			case "common/help.html":
				return html("常见问题", "<p>如何预约？在首页选择服务类型，挑选门店与服务后选择时间提交订单。</p><p>如何找司机？在服务详情选择代保养，挑选附近的司机。</p>");
			case "common/about.html":
				return html("关于驭驾", "<p>驭驾 您身边的代保养专家</p><p id=\"version\">版本 " + q.getOrDefault("version", "") + "</p>");
			case "common/feedback.html":
				return html("意见反馈", "<form><textarea name=\"content\"></textarea><button type=\"submit\">提交</button></form>");
			case "services/view.html": {
				Map<String, String> s = seed.find("services", "id", q.getOrDefault("servicesid", ""));
				if (s == null) return html("服务不存在", "");
				Map<String, String> store = seed.find("stores", "id", s.get("store"));
				return html(s.get("topic"), "<p>" + store.get("name") + "（" + store.get("address") + "）</p><p>价格 " + s.get("price") + " 元（原价 " + s.get("price_old")
						+ " 元）</p><a id=\"book\" href=\"app://buy?serviceid=" + s.get("id") + "\">立即预约</a>");
			}
			case "driver/info.html": {
				Map<String, String> d = seed.find("drivers", "uid", q.getOrDefault("uid", ""));
				if (d == null) return html("司机不存在", "");
				return html(d.get("names"), "<p>驾龄 " + d.get("driving") + " 年</p><p>代驾费 " + d.get("price") + " 元</p><p>电话 " + d.get("mobile") + "</p>");
			}
			default:
				for (Map<String, String> ad : seed.rows("slider")) {
					if (ad.get("linkurl").startsWith(path + "?")) {
						String body = "<p>" + ad.get("summary") + "</p>";
						if ("service".equals(ad.get("type"))) {
							body += "<a id=\"book\" href=\"app://buy?serviceid=" + q.getOrDefault("serviceid", "") + "\">立即预约</a>";
						}
						return html(ad.get("summary"), body);
					}
				}
				return null;
		}
	}
}
