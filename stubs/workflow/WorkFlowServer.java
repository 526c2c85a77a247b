package workflow;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Stand-in for the ACTIVITY-SERVICE workflow server, which can't be had here: an in-memory HTTP server
 * on 127.0.0.1 serving /workFlowService/&lt;method&gt; for the five methods ActivityService calls.
 * Each flow instance holds one task.
 */
public class WorkFlowServer {

	private final Map<String, JSONObject> tasks = new LinkedHashMap<>();

	private final HttpServer server;

	public WorkFlowServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/workFlowService/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("port " + new WorkFlowServer(Integer.parseInt(args[0])).getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** A method's exception answers status 999 with its message. */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			String method = exchange.getRequestURI().getPath().substring("/workFlowService/".length());
			String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			answer.element("status", 200).element("content", call(method, JSONSerializer.toJSON(body)));
		} catch (RuntimeException e) {
			answer.element("status", 999).element("errMsg", String.valueOf(e.getMessage()));
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private JSONObject call(String method, JSON params) {
		if (method.equals("createFlow")) {
			// the task keeps the flow's parameters; userId is the applicant
			String id = String.valueOf(tasks.size() + 1);
			JSONObject task = JSONObject.fromObject(params).element("instanceId", "instance-" + id)
					.element("taskId", "task-" + id).element("status", "unfinished")
					.element("createDate", LocalDate.now().toString());
			tasks.put(task.getString("taskId"), task);
			return task;
		}
		JSONArray args = (JSONArray) params;
		if (method.equals("queryTask")) {
			return queryTask(args);
		}
		if (method.equals("queryprocessByInstanceId")) {
			JSONArray nodes = new JSONArray();
			for (JSONObject task : tasks.values()) {
				if (task.getString("instanceId").equals(args.getString(0))) {
					nodes.add(task);
				}
			}
			if (nodes.isEmpty()) {
				throw new IllegalArgumentException("no instance " + args.getString(0));
			}
			return new JSONObject().element("nodes", nodes);
		}
		JSONObject task = tasks.get(args.getString(1));
		if (task == null) {
			throw new IllegalArgumentException("no task " + args.getString(1));
		}
		if (method.equals("claimTaskById")) {
			String claimer = task.optString("claimer");
			if (!claimer.isEmpty() && !claimer.equals(args.getString(0))) {
				throw new IllegalStateException("task claimed by " + claimer);
			}
			return task.element("claimer", args.getString(0));
		}
		if (!method.equals("completeByTaskId") || task.getString("status").equals("finished")) {
			throw new IllegalStateException(method + " refused for " + args.getString(1));
		}
		return task.element("status", "finished").element("action", args.getString(2)).element("comment", args.getString(3));
	}

	/** "" matches any; userId is the claimer, type the flow key, dates bound the creation date. */
	private JSONObject queryTask(JSONArray args) {
		String status = args.getString(2);
		String start = args.getString(4);
		String end = args.getString(5);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject task : tasks.values()) {
			String date = task.getString("createDate");
			if (matches(args.getString(0), task.getString("userId")) && matches(args.getString(1), task.optString("claimer"))
					&& (status.equals("all") || status.equals(task.getString("status")))
					&& matches(args.getString(3), task.getString("key"))
					&& (start.isEmpty() || start.compareTo(date) <= 0) && (end.isEmpty() || end.compareTo(date) >= 0)) {
				found.add(task);
			}
		}
		int first = Math.min(args.getInt(6), found.size());
		List<JSONObject> rows = found.subList(first, Math.min(first + args.getInt(7), found.size()));
		return new JSONObject().element("total", found.size()).element("rows", rows);
	}

	private static boolean matches(String wanted, String value) {
		return wanted.isEmpty() || wanted.equals(value);
	}
}
