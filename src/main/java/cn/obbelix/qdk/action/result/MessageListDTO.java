/*
 * Raw ArrayList; addMessage just appends, so messages keep their insertion order.
 */
package cn.obbelix.qdk.action.result;

import java.util.ArrayList;

/**
 * @function 字符串列表,其中每一个字符串代表一条信息
 * 
 */
public class MessageListDTO extends ArrayList {	
	
	public void addMessage(String message) {
		add(message);
	}
}
