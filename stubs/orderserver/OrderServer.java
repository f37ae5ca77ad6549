/*
 * Stand-in for the two order servers, the MO9 pay URL and the Adways order URL, which can't be had
 * here: a small HTTP server on loopback that works from the posted form. Billing answers unpaid
 * (status 3, processing) unless a caller sets an order's status.
 */
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

public class OrderServer
{
	public static final String PAY_PATH = "/pay/mo9";
	public static final String ORDER_PATH = "/pay/adways";

	/* false: the offerwall has no order to give, and answers the payId "-1" */
	public boolean mOffers = true;

	private HttpServer mServer = null;
	private int mLastPayId = 0;
	private Hashtable<String, Integer> mStatus = new Hashtable<String, Integer>();

	public OrderServer() throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext(PAY_PATH, new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				Hashtable<String, String> form = readForm(exchange);
				String model = form.get("model");
				if ("1".equals(model))
				{
					answer(exchange, 200, pay(form));
				}
				else if ("2".equals(model) && form.containsKey("payIds"))
				{
					answer(exchange, 200, status(form.get("payIds")));
				}
				else
				{
					answer(exchange, 400, "");
				}
			}
		});
		mServer.createContext(ORDER_PATH, new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				answer(exchange, 200, "{\"payId\":\"" + (mOffers ? nextPayId() : "-1") + "\"}");
			}
		});
		mServer.start();
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	public void setStatus(String payId, int status)
	{
		mStatus.put(payId, status);
	}

	public void stop()
	{
		mServer.stop(0);
	}

	private synchronized String nextPayId()
	{
		return String.valueOf(++mLastPayId);
	}

	private String pay(Hashtable<String, String> form) throws IOException
	{
		String item = form.get("itemid");
		if (item == null || item.length() == 0)
		{
			return "{\"msg\":\"no item\"}";
		}
		String payId = nextPayId();
		mStatus.put(payId, 3);
		String page = url(PAY_PATH) + "/page?payId=" + payId + "&itemid=" + URLEncoder.encode(item, "UTF-8");
		return "{\"payId\":\"" + payId + "\",\"msg\":\"" + page + "\"}";
	}

	private String status(String payIds)
	{
		StringBuilder json = new StringBuilder("[");
		for (String payId : payIds.split(","))
		{
			Integer status = mStatus.get(payId);
			if (status != null)
			{
				json.append(json.length() > 1 ? "," : "").append("{\"payId\":\"").append(payId).append("\",\"status\":").append(status).append("}");
			}
		}
		return json.append("]").toString();
	}

	private static Hashtable<String, String> readForm(HttpExchange exchange) throws IOException
	{
		Hashtable<String, String> form = new Hashtable<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
