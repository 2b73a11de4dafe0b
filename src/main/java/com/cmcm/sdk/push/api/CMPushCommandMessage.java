/*
 * Serializable result of a push command that CommandSender.send puts into a broadcast intent as
 * the "message" extra. Fields are set one by one and read back only through toString, which joins
 * all six as name=value pairs. resultCode starts at 0 and the others at null, which prints as
 * "null".
 */
package com.cmcm.sdk.push.api;

import java.io.Serializable;
import java.util.List;

/**
 * <p>统一各个平台的命令结果实体</p>
 * */
public class CMPushCommandMessage implements Serializable {

	private String command;            //命令
	private String platForm;           //平台
	private long resultCode;           //结果码
	private String reason;             //原因
	private String category;           //分类
	private List<String> commandArguments; //命令参数

	public void setCommand(String command) {
		this.command = command;
	}

	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCommandArguments(List<String> commandArguments) {
		this.commandArguments = commandArguments;
	}

	@Override
	public String toString() {
		return "command=" + command + " platForm=" + platForm + " resultCode=" + resultCode
				+ " reason=" + reason + " category=" + category + " commandArguments=" + commandArguments;
	}
}
