/*
 * Builds a Spring context from the com.briravio.service package and runs one leave request end to
 * end: create a task with the mail flag set and fileId "file-1", let bob claim it and complete it
 * with "pass", list alice's finished "leave" tasks, then print the process nodes of the new
 * instance. The taskId and instanceId read from the creation reply drive the later calls.
 */
import com.briravio.service.activity.client.ActivityService;

import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 示例：从 Spring 上下文取得 ActivityService，依次执行五个作业
 */
public class ActivityExample {

	public static void main(String[] args) {
		// Try-with-resources closes the context when the calls finish or when one of them throws.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.briravio.service")) {
			ActivityService activityService = context.getBean(ActivityService.class);
			Map<String, Object> task = activityService.createTask("leave", "form-1", "alice", "hr",
					true, false, "file-1", "请假申请", new JSONObject());
			System.out.println("created:   " + task);
			// The cast assumes the reply holds the id as a String; any other type throws
			// ClassCastException here.
			String taskId = (String) task.get("taskId");
			System.out.println("claimed:   " + activityService.claimByUserId("bob", taskId));
			System.out.println("completed: " + activityService.completeByTaskId("bob", taskId, "pass", "同意"));
			System.out.println("finished:  " + activityService.queryTask("alice", null, ActivityService.FINISHED, "leave", null, null, null, null));
			System.out.println("nodes:     " + activityService.queryprocessByInstanceId((String) task.get("instanceId")));
		}
	}
}
