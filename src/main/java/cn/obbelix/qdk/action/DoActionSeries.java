/*
 * Runs a chain of action units from a parsed action file for one servlet request. beginToDo finds
 * the requested start action and, if the file has a common unit, appends a "<data
 * source>nextaction=target" row to that unit and starts there instead. executeAction picks an
 * executor by the unit's type and takes the returned name as the next step. It then recurses until
 * it reaches END, a failure or an undefined action. A jump into another action file loads that
 * file and injects its common unit the same way, at most once per file in the chain.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.action.execute.TypeFile;
import cn.obbelix.qdk.action.execute.TypeLoopSQL;
import cn.obbelix.qdk.action.execute.TypeLoopSQLA;
import cn.obbelix.qdk.action.execute.TypeQuery;
import cn.obbelix.qdk.action.execute.TypeQueryA;
import cn.obbelix.qdk.action.execute.TypeSQL;
import cn.obbelix.qdk.action.execute.TypeSQLA;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.DateUtil;
import cn.obbelix.qdk.util.Funs;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DoActionSeries
{
  static
  {
    Integer.parseInt(DateUtil.yyyy());
    Integer.parseInt(DateUtil.dd());
  }


  /**
   * 从请求的起始Action开始执行Action序列
   *
   * @param actionSeriesDTO actionSeriesDTO
   * @param dTOActionServletResultDTO dTOActionServletResultDTO
   * @param callerAppFlag callerAppFlag
   */
  public static void beginToDo(HttpServletRequest request, HttpServletResponse response, ActionSeriesDTO actionSeriesDTO, ActionServletResultDTO dTOActionServletResultDTO, String callerAppFlag)
  {
    String nextAction;
    // The request carries the start action in its call form; actionName turns it into the name
    // used for lookup in the series.
    String nextAction_CallWay = ActionComputeTools.getStartActionName(request);
    nextAction = ActionComputeTools.actionName(nextAction_CallWay);
//已经执行过通用单元的Action文件名字放到这里，防止通用单元重复执行
    ArrayList lib_done = new ArrayList<String>();
    //有通用单元时先执行通用单元，执行完后再转到要执行的Action
    if (actionSeriesDTO.hasAction("[ACTION_FILE_COMMON_UNIT]"))
    {
      // Recording this file's name here stops a later cross-file jump back into the same file from
      // running its common unit a second time.
      lib_done.add(actionSeriesDTO.getName());
      // Example: with data source ds1 and target query1 the appended row is
      // "<ds1>nextaction=query1", so the common unit is handed the real target.
      String sProgram = "<" +
              actionSeriesDTO.getAction("[ACTION_FILE_COMMON_UNIT]").
                      getDb_DataSourceName_actionUnit_define() + ">" +
              "nextaction" + "=" + nextAction;
      actionSeriesDTO.getAction("[ACTION_FILE_COMMON_UNIT]").addOneRow(sProgram);
      nextAction = "[ACTION_FILE_COMMON_UNIT]";
    }
    // The returned string is ignored; the outcome reaches the caller only through the result DTO.
    executeAction(request, response, actionSeriesDTO, dTOActionServletResultDTO, nextAction, lib_done, callerAppFlag);
  }

  /**
   * 执行一个Action，再递归执行它返回的下一个Action，直到返回 END 或 [END]
   */
  private static String executeAction(HttpServletRequest request, HttpServletResponse response, ActionSeriesDTO actionSeriesDTO, ActionServletResultDTO dTOActionServletResultDTO, String nextAction, ArrayList lib_done_action, String callerAppFlag)
  {
    // DBMODE "P" selects the A executors for SQL, QUERY and LOOPSQL; any other value, or none,
    // selects the plain ones.
    String dbmode = ApplicationUtil.getVarStringValue(request, "DBMODE");
    Version.printDebugMessage("do:" + actionSeriesDTO.getName() + "." + nextAction);
    String result;
    result = "";
    String action = ActionComputeTools.actionName(nextAction);
    // An undefined name marks the run abnormal, writes a JSON 404 body straight into the response
    // text and stops the chain.
    if (!actionSeriesDTO.hasAction(action))
    {
      dTOActionServletResultDTO.setExecuteNormal(false);
      result = "{\"code\":404,\"data\":\"程序错误：Action文件中 " + action + " 没有定义\"}";
      dTOActionServletResultDTO.appendDirectResponseText(result);
      return "[END]";
    }
    ActionUnitDTO actionUnitDTO;
    actionUnitDTO = actionSeriesDTO.getAction(action);

    // An end node returns before the encrypt and signature flags are set, so the DTO keeps the
    // flags of the unit that ran before it.
    if (actionUnitDTO.isEndActionNode())
    {
      return "END";
    }

    dTOActionServletResultDTO.setEncrypt(actionUnitDTO.isEncrypt());
    dTOActionServletResultDTO.setSignature(actionUnitDTO.isSignature());
    // A type not listed below leaves result as the empty string, which is then handled as the next
    // action name like any other.
    if (actionUnitDTO.getActionType().equals("SQL"))
    {
      result = "P".equals(dbmode) ? TypeSQLA.execute(request, response, actionUnitDTO, dTOActionServletResultDTO) : TypeSQL.execute(request, response, actionUnitDTO, dTOActionServletResultDTO);
    }
    else if (actionUnitDTO.getActionType().equals("QUERY"))
    {
      result = "P".equals(dbmode) ? TypeQueryA.execute(request, response, actionUnitDTO, dTOActionServletResultDTO) : TypeQuery.execute(request, response, actionUnitDTO, dTOActionServletResultDTO);
    }
    else if (actionUnitDTO.getActionType().equals("LOOPSQL"))
    {
      result = "P".equals(dbmode) ? TypeLoopSQLA.execute(request, response, actionUnitDTO, dTOActionServletResultDTO) : TypeLoopSQL.execute(request, response, actionUnitDTO, dTOActionServletResultDTO);
    }
    else if (actionUnitDTO.getActionType().equals("FILE"))
    {
      result = TypeFile.execute(request, response, actionUnitDTO, dTOActionServletResultDTO);
    }

    // P开头的类型，总是用 P 模式的执行类
    else if (actionUnitDTO.getActionType().equals("PQUERY"))
    {
      result = TypeQueryA.execute(request, response, actionUnitDTO, dTOActionServletResultDTO);
    }
    else if (actionUnitDTO.getActionType().equals("PSQL"))
    {
      result = TypeSQLA.execute(request, response, actionUnitDTO, dTOActionServletResultDTO);
    }
    else if (actionUnitDTO.getActionType().equals("PLOOPSQL"))
    {
      result = TypeLoopSQLA.execute(request, response, actionUnitDTO, dTOActionServletResultDTO);
    }

//result 正常情况下是下一步要转到的Action，出错或到头就是END

    if (nextAction.equals("[ACTION_FILE_COMMON_UNIT]"))
    {
      /*
       * 通用单元执行完后（出错或到头也一样），去掉加入的转向行，
       * 否则下次从别的入口执行它时，前面的值会覆盖原意义
       */
      actionSeriesDTO.getAction("[ACTION_FILE_COMMON_UNIT]").deleteLastRow();
    }

    if (!dTOActionServletResultDTO.isExecuteNormal())
    {
      return "END";
    }

    // The comparison ignores case, so an executor returning "end" also stops the chain.
    if (result.compareToIgnoreCase("END") == 0)
    {
      return "END";
    }

//result 是别的Action文件中的Action时，读入那个文件，再从它的起始Action继续执行
    if (ActionComputeTools.ifCrossAction(result))
    {
      String fileName = ActionComputeTools.getActionFileNameFromAction(result);
      // The caller flag is mapped in pairs: "1" to action, "2" to view, "3" to service, and
      // anything else to action. For example, "2" gives the real path of /WEB-INF/view/.
      String filePath = request.getSession().getServletContext().getRealPath("/WEB-INF/"+ Funs.decode(callerAppFlag, "1", "action", "2", "view", "3", "service", "action") +"/");
      String fullName = FileUtil.makeFullName(filePath, fileName);
      ActionFileCachedDTO ActionFileCachedDTO = new ActionFileCachedDTO();
      if (Version.needCachForAccelerate())
      {
        // actionSeriesDTO is reassigned here, so the rest of this call and every deeper call work
        // on the newly loaded file.
        actionSeriesDTO = ActionFileCachedDTO.getActionSeriesDTO(fullName, ApplicationUtil.getDefaultDataSource(request), ApplicationUtil.getVar(request, "ACTIONENCRYPT").equals("1"));
      }
      else
      {
        actionSeriesDTO = ReadActionFile.readFile(fullName, ApplicationUtil.getDefaultDataSource(request), ApplicationUtil.getVar(request, "ACTIONENCRYPT").equals("1"));
      }
      String fileObject = actionSeriesDTO.getName();
      // The cross-file reference is replaced by the start action of the target file, which becomes
      // the next step unless the common unit is injected in front of it.
      result = ActionComputeTools.getStartNameFromAction(result);
      if (actionSeriesDTO.hasAction("[ACTION_FILE_COMMON_UNIT]"))
      {
        if (!containsName(lib_done_action, fileObject))
        {
          lib_done_action.add(fileObject);
          String sLib_act = "<" +
                  actionSeriesDTO.getAction("[ACTION_FILE_COMMON_UNIT]").
                          getDb_DataSourceName_actionUnit_define() + ">" +
                  "nextaction" + "=" + result;
          actionSeriesDTO.getAction("[ACTION_FILE_COMMON_UNIT]").addOneRow(sLib_act);
          result = "[ACTION_FILE_COMMON_UNIT]";
        }
      }
    }
    //继续执行下一个Action
    executeAction(request, response, actionSeriesDTO, dTOActionServletResultDTO, result, lib_done_action, callerAppFlag);
    // Callers discard this value; the chain ends when a deeper call returns without recursing.
    return "";
  }

  //按名字判断列表中是否已有该Action文件
  private static boolean containsName(ArrayList myArea, String seriseName)
  {
    // Elements are compared through toString, so the list may hold any object whose string form is
    // a file name.
    for (Iterator iter = myArea.iterator(); iter.hasNext(); )
    {
      Object element = iter.next();
      if (seriseName.equals(element.toString()))
      {
        return true;
      }
    }
    return false;
  }
}
