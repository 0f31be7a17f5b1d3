/*
 * Declares a single execute method through which an implementation receives the request, the
 * action unit and the result holder, and returns a String.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.action.ActionUnitDTO;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;

import javax.servlet.http.HttpServletRequest;

public interface CommonInterface {
    String execute(HttpServletRequest httpServletRequest, ActionUnitDTO actionUnitDTO, ActionServletResultDTO actionServletResultDTO);
}
