/*
 * Client-side wrapper that checks or fills in arguments for workflow task operations, then
 * forwards each one through RouterService to the workflowService bean registered under
 * ACTIVITY-SERVICE. Every method follows the same path: validate, pack the arguments (a named map
 * for task creation, positional arrays elsewhere), call routerToSerivces, and turn a status of 999
 * into an ActivityServiceException carrying the remote error message. Otherwise the response
 * content is cast to a map and returned.
 */
package com.briravio.service.activity.client;

import com.briravio.comm.util.EmptyUtil;
import com.briravio.mq.model.ResultBody;
import com.briravio.service.RouterService;
import com.briravio.service.activity.client.exception.ActivityServiceException;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityService {

    /**
     * 服务路由注入接口服务
     */
    @Autowired
    private RouterService routerService;

    /**
     * 流程服务注册应用名称
     */
    private static final String ACTIVITYSERVICE = "ACTIVITY-SERVICE";

    /**
     * 工作流服务的BeanName
     */
    private static final String WORKFLOWSERVICE = "workFlowService";

    /**
     * 审核历史记录时， 审核记录查询条件 已处理
     */
    public static final String FINISHED="finished";

    /**
     *审核历史记录时， 审核记录查询条件　未处理;如果填写的有误，则以未处理为默认条件
     */
    public static final String UN_FINISHED="unfinished";

    /**
     * Rejects a missing key, userId, groupId, formId or desc before any remote call, so a failed
     * check never reaches the workflow service.
     */
    public Map<String, Object> createTask(String key,String formId,String userId,String groupId,
    		boolean mail,boolean wechart,String fileId,String desc,
    		JSONObject recallParams) throws ActivityServiceException{
    	//判空校验
    	if(EmptyUtil.isEmpty(key)) {
    		throw new ActivityServiceException("key不允许为null");
    	}
    	if(EmptyUtil.isEmpty(userId)) {
    		throw new ActivityServiceException("userId不允许为null");
    	}
    	if(EmptyUtil.isEmpty(groupId)) {
    		throw new ActivityServiceException("groupId不允许为null");
    	}
    	if(EmptyUtil.isEmpty(formId)) {
    		throw new ActivityServiceException("formId不允许为null");
    	}
    	// Passes when mail and wechart both count as empty for EmptyUtil, or when fileId is
    	// present, so asking for mail or WeChat approval without a fileId throws.
    	if(!((EmptyUtil.isEmpty(mail)&&EmptyUtil.isEmpty(wechart))||!EmptyUtil.isEmpty(fileId))) {
    		throw new ActivityServiceException("任务如需发送邮件或微信审批需要提供FILE_ID");
    	}
    	if(EmptyUtil.isEmpty(desc)) {
    		throw new ActivityServiceException("流程的描述信息不允许为null");
    	}
    	
    	//如果回调参数不为空,进行判断
    	if(!EmptyUtil.isEmpty(recallParams)){
    		// Callback parameters are optional, but a non-empty JSON object that is not JSON null
    		// must name queuesName, callBean and invokeMethod.
    		if(!recallParams.isEmpty()&&!recallParams.isNullObject()){
    			if(EmptyUtil.isEmpty(recallParams.optString("queuesName"))
    					||EmptyUtil.isEmpty(recallParams.optString("callBean"))
    					||EmptyUtil.isEmpty(recallParams.optString("invokeMethod"))){
        	    		throw new ActivityServiceException("接口有回调参数的情况下，queuesName/callBean/invokeMethod均不允许为空");
        	    	}
    		}
    	}
    	
    	// 开始路由调用接口
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("key", key);
    	map.put("formId", formId);
    	map.put("userId", userId);
    	map.put("mail", mail);
    	map.put("wechart", wechart);
    	map.put("fileId", fileId);
    	map.put("groupId", groupId);
    	map.put("desc", desc);
    	// 回调参数：
    	map.put("recallParams", String.valueOf(recallParams));
    	ResultBody resultBody = routerService.routerToSerivces(ACTIVITYSERVICE, WORKFLOWSERVICE, "createFlow", false, map);
    	// 999 is the failure status; its error message becomes the exception text and the content
    	// is not read.
    	if (resultBody.getStatus() == 999) {
			throw new ActivityServiceException(resultBody.getErrMsg().toString());
		}
    	// Unchecked cast of the remote content to a map.
    	return (Map<String, Object>) resultBody.getContent();
    }
    
    /**
     * @param userId 认领人ID
     * @param taskId 任务ID
     * @description认领任务
     */
    public Map<String, Object> claimByUserId(String userId,String taskId) throws ActivityServiceException{
    	if(EmptyUtil.isEmpty(userId)){
    		throw new ActivityServiceException("认领人ID不允许为NULL");
    	}
    	if (EmptyUtil.isEmpty(taskId)) {
    		throw new ActivityServiceException("任务ID不允许为NULL");
		}
    	// Array elements are passed in this order, so reordering them changes what each position
    	// carries.
    	Object[] obj = {userId,taskId};
    	ResultBody resultBody  = routerService.routerToSerivces(ACTIVITYSERVICE, WORKFLOWSERVICE, "claimTaskById", false, obj);
    	if (resultBody.getStatus() == 999) {
    		throw new ActivityServiceException(resultBody.getErrMsg().toString());
    	}
    	return (Map<String, Object>) resultBody.getContent();
    }

    /**
     *
     * @param
     * taskId 任务ID
     * action 审核结果
     * comment 审核人备注
     * @description完成任务
     */
    public Map<String, Object> completeByTaskId(String userId,String taskId,String action,String comment) throws ActivityServiceException{
    	if (EmptyUtil.isEmpty(taskId)) {
    		throw new ActivityServiceException("任务ID不允许为NULL");
		}
    	//审核结果
    	if (EmptyUtil.isEmpty(action)){
    		throw new ActivityServiceException("审核通过/拒绝参数为NULL");
		}
    	// A missing comment is sent as an empty string, while taskId and action must be present.
    	if (EmptyUtil.isEmpty(comment)){
    		// 备注为空
    		comment = "";
		}
    	Object[] obj = {userId,taskId,action,comment};
    	ResultBody resultBody  = routerService.routerToSerivces(ACTIVITYSERVICE, WORKFLOWSERVICE, "completeByTaskId", false, obj);
    	if (resultBody.getStatus() == 999) {
    		throw new ActivityServiceException(resultBody.getErrMsg().toString());
    	}
    	return (Map<String, Object>) resultBody.getContent();
    }

    /**
     * @description 查询任务,未传的条件以空串代替,分页默认从0开始每页15条
     */
    public Map<String, Object> queryTask(String applyUserId,String userId,String status,String type,String startDateStr,String endDateStr,Integer firstResult,Integer pageSize) throws ActivityServiceException{

    	// Each missing text filter becomes an empty string, and paging defaults to firstResult 0
    	// and pageSize 15.
    	if (EmptyUtil.isEmpty(applyUserId)) {
    		applyUserId = "";
		}
    	if (EmptyUtil.isEmpty(userId)) {
    		userId = "";
		}
    	if (EmptyUtil.isEmpty(status)) {
    		status = "";
		}
    	if (EmptyUtil.isEmpty(type)) {
    		type = "";
		}
    	if (EmptyUtil.isEmpty(startDateStr)) {
    		startDateStr = "";
		}
    	if (EmptyUtil.isEmpty(endDateStr)) {
    		endDateStr = "";
		}
    	if (EmptyUtil.isEmpty(firstResult)) {
    		firstResult = 0;
		}
    	if (EmptyUtil.isEmpty(pageSize)) {
    		pageSize = 15;
		}

    	//参数status ：  审核历史状态
       	if(!("all".equals(status) || FINISHED.equals(status)|| UN_FINISHED.equals(status))){
    		//如果其它表达情况,一律转换为 未完结流程
    		status= UN_FINISHED;
    	}

    	// By this point status is "all", "finished" or "unfinished", because any other value,
    	// including the empty default, was turned into "unfinished"; for example, null becomes ""
    	// and then "unfinished".
    	Object[] obj = {applyUserId,userId,status,type,startDateStr,endDateStr,firstResult,pageSize};
    	ResultBody resultBody =routerService.routerToSerivces(ACTIVITYSERVICE, WORKFLOWSERVICE, "queryTask", false, obj);
    	if (resultBody.getStatus() == 999) {
    		throw new ActivityServiceException(resultBody.getErrMsg().toString());
    	}
        return (Map<String, Object>) resultBody.getContent();
    }

    /*
     *  @param instanceId 流程实例ID
     *  description 根据流程实例ID获取流程节点信息
     * */
    public Map<String, Object> queryprocessByInstanceId(String instanceId){
    	
    	// A null or empty instanceId is still sent as an empty string rather than rejected; this
    	// method declares no throws clause, which the unchecked exception permits.
    	if (EmptyUtil.isEmpty(instanceId)) {
    		instanceId = "";
		}
    	Object[] obj = {instanceId};
    	ResultBody resultBody =routerService.routerToSerivces(ACTIVITYSERVICE, WORKFLOWSERVICE, "queryprocessByInstanceId", false, obj);
    	if (resultBody.getStatus() == 999) {
    		throw new ActivityServiceException(resultBody.getErrMsg().toString());
    	}
        return (Map<String, Object>) resultBody.getContent();
    }
}
