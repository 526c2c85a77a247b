/*
 * Forwards a call to another service over HTTP. It reads the base URL from the Spring Environment
 * property router.<serviceName>, serializes params with json-lib, posts them, and maps the JSON
 * reply's status, errMsg and content onto a ResultBody. The URL is looked up on each call, so the
 * property only has to exist when a call is made.
 */
package com.briravio.service;

import com.briravio.mq.model.ResultBody;

import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 服务路由：以 JSON POST 到 router.&lt;服务名&gt;/&lt;BeanName&gt;/&lt;方法名&gt;
 */
@Service
public class RouterService {

	@Autowired
	private Environment environment;

	/**
	 * A single RestTemplate with default settings is shared by all calls through this bean.
	 */
	private final RestTemplate restTemplate = new RestTemplate();

	/**
	 * @description 调用远程服务的方法；任何失败都以 status 999 返回，不抛出异常
	 */
	public ResultBody routerToSerivces(String serviceName, String beanName, String methodName, boolean flag, Object params) {
		ResultBody resultBody = new ResultBody();
		try {
			String url = environment.getRequiredProperty("router." + serviceName) + "/" + beanName + "/" + methodName;
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			String body = JSONSerializer.toJSON(params).toString();
			// The reply is read as raw bytes and decoded here, so UTF-8 is used whatever charset
			// the response declares. A null body makes new String throw NullPointerException,
			// which is also caught.
			byte[] bytes = restTemplate.postForObject(url, new HttpEntity<>(body, headers), byte[].class);
			JSONObject answer = JSONObject.fromObject(new String(bytes, StandardCharsets.UTF_8));
			// getInt throws json-lib's runtime JSONException when status is missing or not a
			// number. optString yields "" when errMsg is absent.
			resultBody.setStatus(answer.getInt("status"));
			resultBody.setErrMsg(answer.optString("errMsg"));
			resultBody.setContent(answer.get("content"));
		} catch (RuntimeException e) {
			resultBody.setStatus(999);
			resultBody.setErrMsg(e.toString());
		}
		return resultBody;
	}
}
