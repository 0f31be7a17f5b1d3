/*
 * Maps each action unit parsed from a .action file by its name, upper-cased and trimmed, so
 * hasAction and getAction ignore letter case and surrounding spaces.
 */
package cn.obbelix.qdk.action;

import java.util.HashMap;

/**
 * .action 文件对应的 actionSeriesDTO
 * 
 *
 */
public class ActionSeriesDTO extends HashMap {

	private String name = "";

	public int getActionCount()
	{
		return size();
	}

	public boolean hasAction(String name)
	{
		return containsKey(name.toUpperCase().trim());
	}

	public ActionUnitDTO getAction(String name)
	{
		if ( !hasAction(name) )
			return null;
		else
			return (ActionUnitDTO) get(name.toUpperCase().trim());
	}

	/**
	 * 把参数作为下标名键值添加ActionUnitDTO 格式
	 *
	 * @param action
	 *            要添加的 ActionUnitDTO
	 */

	public boolean addAction(ActionUnitDTO action)
	{
		if ( action == null )
			return false;
		String actionName = action.getActionName();
		action.applyDefaultsToRows();
		// A second unit with the same normalized name replaces the first, and a null action name
		// throws NullPointerException here.
		put(actionName.toUpperCase().trim(), action);

		return true;
	}

	public void setName(String _name)
	{
		name = _name;
	}

	public String getName()
	{
		return name;
	}

}
