/*
 * Runs ActivityService against an in-process WorkFlowServer. The server is started once on a port
 * chosen by the system, and a Spring context whose router.ACTIVITY-SERVICE property points at it
 * supplies the service. The static service and the server's task store are shared by all tests, so
 * tasks created in one test stay visible in the others. Tests that count query results therefore
 * use flow keys of their own, such as "expense" and "paging". The remaining tests check argument
 * validation and that remote failures surface as ActivityServiceException.
 */
package com.briravio.service.activity.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.briravio.service.activity.client.exception.ActivityServiceException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import workflow.WorkFlowServer;

public class ActivityServiceTest {

	/**
	 * An empty JSONObject, sent as the callback argument when a test wants no callback. Test
	 * callbackNeedsQueuesNameCallBeanAndInvokeMethod shows that a non-empty object without the
	 * callback fields is rejected.
	 */
	private static final JSONObject NONE = new JSONObject();

	private static ActivityService service;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and getPort reads back the one actually bound.
		service = service("http://127.0.0.1:" + new WorkFlowServer(0).getPort());
	}

	/**
	 * The test property is added before scan and refresh, so the Environment injected into
	 * RouterService already contains it. addFirst gives it priority over any
	 * router.ACTIVITY-SERVICE value from other sources. Passing another address, as
	 * remoteFailuresBecomeActivityServiceException does, builds a second, independent context.
	 */
	private static ActivityService service(String address) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
				Collections.<String, Object>singletonMap("router.ACTIVITY-SERVICE", address)));
		context.scan("com.briravio.service");
		context.refresh();
		return context.getBean(ActivityService.class);
	}

	/**
	 * Both send flags are false, so a null fileId is allowed, and NONE means no callback. The
	 * applicant is always alice in group hr.
	 */
	private static Map<String, Object> create(String key) {
		return service.createTask(key, "form-1", "alice", "hr", false, false, null, "请假", NONE);
	}

	/**
	 * Passes only when the call throws ActivityServiceException whose message equals the expected
	 * text exactly.
	 */
	private static void rejects(String message, ThrowingRunnable call) {
		assertEquals(message, assertThrows(ActivityServiceException.class, call).getMessage());
	}

	/**
	 * Expects rows to be a List of Maps and reads the field from the first row. An empty list
	 * throws IndexOutOfBoundsException.
	 */
	private static Object first(Object rows, String name) {
		return ((Map<?, ?>) ((List<?>) rows).get(0)).get(name);
	}

	@Test
	public void createTask() {
		Map<String, Object> task = create("leave");
		assertEquals("请假", task.get("desc"));
		// A null callback argument is accepted just as NONE is.
		assertEquals("k", service.createTask("k", "f", "u", "g", false, false, null, "d", null).get("key"));
	}

	@Test
	public void claimByUserId() {
		String taskId = (String) create("leave").get("taskId");
		assertEquals("bob", service.claimByUserId("bob", taskId).get("claimer"));
	}

	@Test
	public void completeByTaskIdSendsAnEmptyCommentForNull() {
		String taskId = (String) create("leave").get("taskId");
		Map<String, Object> task = service.completeByTaskId("bob", taskId, "pass", null);
		assertEquals("finished", task.get("status"));
		// The test server stores the fourth argument it receives as comment, so "" shows that the
		// null comment was sent as an empty string.
		assertEquals("", task.get("comment"));
	}

	@Test
	public void queryTask() {
		String taskId = (String) create("expense").get("taskId");
		service.completeByTaskId("bob", taskId, "pass", "ok");
		// Empty strings leave the claimer and date filters open. total is 1 because no other test
		// creates "expense" tasks.
		Map<String, Object> page = service.queryTask("alice", "", ActivityService.FINISHED, "expense", "", "", 0, 10);
		assertEquals(1, page.get("total"));
		assertEquals(taskId, first(page.get("rows"), "taskId"));
	}

	@Test
	public void queryprocessByInstanceId() {
		Map<String, Object> task = create("leave");
		Map<String, Object> process = service.queryprocessByInstanceId((String) task.get("instanceId"));
		assertEquals(task.get("taskId"), first(process.get("nodes"), "taskId"));
	}

	@Test
	public void argumentsAreChecked() {
		rejects("key不允许为null", () -> service.createTask(null, "f", "u", "g", false, false, null, "d", NONE));
		// An empty userId is rejected with the same "null" message, so empty strings count as
		// missing here.
		rejects("userId不允许为null", () -> service.createTask("k", "f", "", "g", false, false, null, "d", NONE));
		rejects("groupId不允许为null", () -> service.createTask("k", "f", "u", null, false, false, null, "d", NONE));
		rejects("formId不允许为null", () -> service.createTask("k", null, "u", "g", false, false, null, "d", NONE));
		rejects("流程的描述信息不允许为null", () -> service.createTask("k", "f", "u", "g", false, false, null, "", NONE));
		rejects("认领人ID不允许为NULL", () -> service.claimByUserId(null, "task-1"));
		rejects("任务ID不允许为NULL", () -> service.claimByUserId("bob", ""));
		rejects("任务ID不允许为NULL", () -> service.completeByTaskId("bob", null, "pass", "ok"));
		rejects("审核通过/拒绝参数为NULL", () -> service.completeByTaskId("bob", "task-1", "", "ok"));
	}

	@Test
	public void fileIdIsNeededOnlyForMailOrWechart() {
		String message = "任务如需发送邮件或微信审批需要提供FILE_ID";
		// A fileId is required when either send flag is true, and both null and "" are rejected.
		// With both flags true and a fileId given, the fileId comes back in the task.
		rejects(message, () -> service.createTask("k", "f", "u", "g", true, false, null, "d", NONE));
		rejects(message, () -> service.createTask("k", "f", "u", "g", false, true, "", "d", NONE));
		assertEquals("file-1", service.createTask("k", "f", "u", "g", true, true, "file-1", "d", NONE).get("fileId"));
	}

	@Test
	public void callbackNeedsQueuesNameCallBeanAndInvokeMethod() {
		String message = "接口有回调参数的情况下，queuesName/callBean/invokeMethod均不允许为空";
		JSONObject unrelated = new JSONObject().element("foo", "bar");
		rejects(message, () -> service.createTask("k", "f", "u", "g", false, false, null, "d", unrelated));
		// A callback that names all three fields still fails while any of them, here invokeMethod,
		// is empty.
		JSONObject callback = new JSONObject().element("queuesName", "q").element("callBean", "b").element("invokeMethod", "");
		rejects(message, () -> service.createTask("k", "f", "u", "g", false, false, null, "d", callback));
		callback.element("invokeMethod", "m");
		assertEquals("k", service.createTask("k", "f", "u", "g", false, false, null, "d", callback).get("key"));
	}

	@Test
	public void queryTaskDefaultsToTheFirst15UnfinishedTasks() {
		// Creates 17 unfinished "paging" tasks plus one more that is completed at once: 18 in
		// total, 1 of them finished.
		for (int i = 0; i < 17; i++) {
			create("paging");
		}
		service.completeByTaskId("bob", (String) create("paging").get("taskId"), "pass", "ok");
		// Null paging and the status "other" are expected to yield the 17 unfinished tasks: total
		// is 17, and a first page of 15 rows is returned starting at row 0.
		Map<String, Object> page = service.queryTask(null, null, "other", "paging", null, null, null, null);
		assertEquals(17, page.get("total"));
		assertEquals(15, ((List<?>) page.get("rows")).size());
		// Status "all" is expected to count every "paging" task, finished or not: 17 + 1 = 18.
		assertEquals(18, service.queryTask(null, null, "all", "paging", null, null, null, null).get("total"));
	}

	@Test
	public void remoteFailuresBecomeActivityServiceException() {
		// The server's error text is expected to arrive unchanged as the exception message.
		rejects("no instance ", () -> service.queryprocessByInstanceId(null));
		// Port 1 on the loopback address is expected to refuse the POST, so the failure happens
		// before any server reply and must still become ActivityServiceException.
		assertThrows(ActivityServiceException.class, () -> service("http://127.0.0.1:1").claimByUserId("bob", "task-1"));
	}
}
