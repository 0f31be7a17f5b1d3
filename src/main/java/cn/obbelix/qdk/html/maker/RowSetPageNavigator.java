/*
 * Produces HTML paging controls for a RowSetDTO. The page count comes from the total rows and rows
 * per page, and each link URL is baseUrl with "[@@]" replaced by the target page number. Each
 * constructor computes pageCount once, and the widest one also appends listed request parameters
 * to baseUrl. The composite methods join the single-part methods (first, previous, next, last,
 * page select, numbered links, info text) inside a span, with a CSS class when one is set. A null
 * rowSet makes the constructors return early with rowSet unset, so later render calls throw
 * NullPointerException.
 */
package cn.obbelix.qdk.html.maker;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * 根据RowSetDTO的分页信息生成分页导航HTML
 */

public class RowSetPageNavigator
{
   private RowSetDTO rowSet;
   private String baseUrl="";
   /**
    * Ceiling of total rows over rows per page. For example, 25 rows at 10 per page gives 2, plus 1
    * for the remainder, so 3.
    */
   private int pageCount;
   private String styleClassName="";
   
   /**
    * Besides the common setup, appends "&name=value" to baseUrl for each comma-separated name in
    * AppendParams. Names are trimmed and lowercased before lookup, and "page" is skipped.
    */
   public RowSetPageNavigator(RowSetDTO rowSet,String baseUrl,String styleClassName,HttpServletRequest request,String AppendParams)
   {
      if(rowSet==null) return;
      this.rowSet=rowSet;
      this.baseUrl=baseUrl;
      if(this.baseUrl==null) this.baseUrl="";

      if(this.baseUrl==null || this.baseUrl.trim().equals(""))
      this.baseUrl="";

      this.styleClassName=styleClassName;
      if(this.styleClassName==null) this.styleClassName="";
      this.styleClassName=this.styleClassName.trim();
      pageCount=(int)(this.rowSet.getQueryRowCount()/this.rowSet.getRowCountPerPage());
      if(this.rowSet.getQueryRowCount() % this.rowSet.getRowCountPerPage()!=0)
      pageCount++;

      // Parameter appending is skipped when there is no request, the name list is blank, or the
      // original baseUrl is null or contains "javascript:" in any case.
      if(request==null) return;
      if(AppendParams==null || AppendParams.trim().equals(""))
        return;
      if(baseUrl==null || baseUrl.toLowerCase().indexOf("javascript:")>=0)
        return;

      ArrayList arr=StringUtil.getStringListBySeperator(AppendParams,",");
      for(int i=0;i<arr.size();i++)
      {
        String tempStr=(String)arr.get(i);
        String tempName=tempStr.trim().toLowerCase();
        if(!tempName.equals("page"))
          this.baseUrl+="&"+tempName+"="+encodeParamValue(String.valueOf(RequestUtil.getParameter(request,tempName)));
      }
   }

   /**
    * Encodes with the configured character set, falls back to UTF-8 if that name is not supported,
    * and returns "" if both fail.
    */
   private static String encodeParamValue(String value)
   {
      try
      {
         return URLEncoder.encode(value,String.valueOf(GlobalConstant.CharacterSet));
      }
      catch(UnsupportedEncodingException e)
      {
         try
         {
            return URLEncoder.encode(value,"UTF-8");
         }
         catch(UnsupportedEncodingException ex)
         {
            return "";
         }
      }
   }

   public RowSetPageNavigator(RowSetDTO rowSet,String baseUrl,String styleClassName)
   {
      if(rowSet==null) return;
      this.rowSet=rowSet;
      this.baseUrl=baseUrl;
      if(this.baseUrl==null || this.baseUrl.trim().equals(""))
      this.baseUrl="";
      this.styleClassName=styleClassName;
      if(this.styleClassName==null) this.styleClassName="";
      this.styleClassName=this.styleClassName.trim();
      pageCount=(int)(this.rowSet.getQueryRowCount()/this.rowSet.getRowCountPerPage());
      if(this.rowSet.getQueryRowCount() % this.rowSet.getRowCountPerPage()!=0)
         pageCount++;
 
   }

   public RowSetPageNavigator(RowSetDTO rowSet,String baseUrl)
   {
      if(rowSet==null) return;
      this.rowSet=rowSet;
      this.baseUrl=baseUrl;
      if(this.baseUrl==null || this.baseUrl.trim().equals(""))
       this.baseUrl="";
      // This constructor takes no class name, so styleClassName stays at its "" default.
      if(this.styleClassName==null) this.styleClassName="";
      this.styleClassName=this.styleClassName.trim();
      pageCount=(int)(this.rowSet.getQueryRowCount()/this.rowSet.getRowCountPerPage());
      if(this.rowSet.getQueryRowCount() % this.rowSet.getRowCountPerPage()!=0)
         pageCount++;
   }

   /**
    * Stored as given, without trimming or a null check. A null here makes the composite methods
    * throw at styleClassName.equals.
    */
   public void setNavigatorStyleClassName(String styleClassName)
   {
      this.styleClassName=styleClassName;
   }

   // 将baseUrl中的[@@]占位符替换为页码
   private String getPageUrl(int currentPageNo)
   {
      // Every occurrence of the placeholder is replaced. A baseUrl without "[@@]" gives the same
      // URL for every page.
      String tempUrl=StringUtil.StringGlobalReplace(baseUrl,"[@@]",Integer.toString(currentPageNo));
      return tempUrl;
   }

   public String getTotalRecordsInfo()
   {
      StringBuffer sbf=new StringBuffer();
      sbf.append("共").append(rowSet.getQueryRowCount());
      sbf.append("行/每页").append(rowSet.getRowCountPerPage()).append("行");
      return sbf.toString();
   }

   public String getPageInfo()
   {
      StringBuffer sbf=new StringBuffer("第");
      sbf.append(rowSet.getCurrentPageNo());
      sbf.append("页");
      sbf.append("/共");
      sbf.append(pageCount);
      sbf.append("页");
      return sbf.toString();
   }

   public String getFirstPageHref()
   {
      // The link only appears from page 2 onward. On page 1 the label is plain text, and the
      // previous-page control follows the same rule.
      if(rowSet.getCurrentPageNo()>=2)
         return "<A Href=\""+getPageUrl(1)+"\">[首页]&nbsp;</A> ";
      else
        return "[首页]&nbsp;";
   }

   public String getPreviousPageHref()
   {
      StringBuffer sbf=new StringBuffer();
      if(rowSet.getCurrentPageNo()>=2)
      {
        sbf.append("<A Href=\"");
        sbf.append(getPageUrl((int)rowSet.getCurrentPageNo()-1));
        sbf.append("\">[前一页]&nbsp;</A>");
      }
      else
      sbf.append("[前一页]&nbsp;");
      return sbf.toString();
   }

   public String getNextPageHref()
   {
      StringBuffer sbf=new StringBuffer();
      // The next and last links appear only while the current page is below pageCount. When there
      // are no rows, pageCount is 0, so both stay plain text.
      if(rowSet.getCurrentPageNo()<pageCount)
         sbf.append("<A Href=\""+getPageUrl((int)rowSet.getCurrentPageNo()+1)+"\">[后一页]&nbsp;</A>");
      else
         sbf.append("[后一页]&nbsp;");
      return sbf.toString();
   }

   public String getLastPageHref()
   {
      StringBuffer sbf=new StringBuffer();
      if(rowSet.getCurrentPageNo()<pageCount)
         sbf.append("<A Href=\""+getPageUrl(pageCount)+"\">[尾页]&nbsp;</A>");
      else
         sbf.append("[尾页]&nbsp;");
      return sbf.toString();
   }

   public String getPageListHref()
   {
      StringBuffer sbf=new StringBuffer();
      // Selecting an option navigates to its value, the URL of that page. The current page's
      // option is marked selected.
      sbf.append("<select onchange=\"window.location.href=this.value;\">");
      for(int i=1;i<=pageCount;i++)
      {
        sbf.append("<option value=\"");
        sbf.append(getPageUrl(i));
        sbf.append("\"");
        if((int)rowSet.getCurrentPageNo()==i)
          sbf.append(" selected ");
        sbf.append(">");
        sbf.append("第");
        sbf.append(i);
        sbf.append("页</A>");
        sbf.append("</option>");
      }
      sbf.append("</select>");
      return sbf.toString();
   }

   /**
   将上一页，下一页和页码列表合并成单行navigator
   */
   public String getPreviousNextListNavigatorHref()
   {
      StringBuffer sbf=new StringBuffer();
      if(styleClassName.equals(""))
      sbf.append("<span>");
      else
      sbf.append("<span class='").append(styleClassName).append("'>");

      sbf.append(getPreviousPageHref());
      sbf.append(getNextPageHref());
      sbf.append(getPageListHref());
      sbf.append("</span>");
      return sbf.toString();
   }

   /**
   显示单行navigator
   */
   public String getFirstPreviousNextLastListNavigatorHref()
   {
      StringBuffer sbf=new StringBuffer();
      if(styleClassName.equals(""))
      sbf.append("<span>");
      else
      sbf.append("<span class='").append(styleClassName).append("'>");
      sbf.append(getFirstPageHref());
      sbf.append(getPreviousPageHref());
      sbf.append(getNextPageHref());
      sbf.append(getLastPageHref());
      sbf.append(getPageListHref());
      sbf.append("</span>");
      return sbf.toString();
   }

   /**
   显示单行navigator,并加上记录数和页码信息
   */
   public String getInfoFirstPreviousNextLastListNavigatorHref()
   {
      StringBuffer sbf=new StringBuffer();
      if(styleClassName.equals(""))
      sbf.append("<span>");
      else
      sbf.append("<span class='").append(styleClassName).append("'>");
      sbf.append(getTotalRecordsInfo());
      sbf.append(getPageInfo());
      sbf.append(getFirstPageHref());
      sbf.append(getPreviousPageHref());
      sbf.append(getNextPageHref());
      sbf.append(getLastPageHref());
      sbf.append(getPageListHref());
      sbf.append("</span>");
      return sbf.toString();
   }
   
   /**
          * 获得页码列表显示的内容
          */
         public String getPageNumListNavigator() 
         {
             StringBuffer html = new StringBuffer();
             int currentPageNo = (int) rowSet.getCurrentPageNo();
             // Shows at most 10 consecutive page numbers, ending up to 5 pages past the current
             // one. With 20 pages: current 3 gives 8, raised to 10, so pages 1–10; current 12
             // gives 8–17; current 18 caps at 20, so 11–20. With 7 pages, 1–7 are shown.
             int endPage = currentPageNo+5<pageCount ? currentPageNo+5 : pageCount;
             endPage = pageCount>10&&endPage<10 ? 10 : pageCount<=10?pageCount:endPage;
              int beginPage = endPage-9>1?endPage-9:1;
              for(int i=beginPage;i<=endPage;i++){
            	   html.append("<a style='padding:0px 5px;");
            	   // The current page is bold and its href does nothing, so it cannot be clicked
            	   // to reload.
            	   html.append(i==currentPageNo?"font-weight:bold;":"");
            	   html.append("' href='");
            	   html.append(i==currentPageNo?"javascript:void(0);":getPageUrl(i)).append("'>");
            	   html.append(i).append("</a>");
               }
             return html.toString();
         } 

        public String getFirstPreviousNextLastPageNumListNavigatorHref() {
            StringBuffer html = new StringBuffer();
            // The class attribute is written only when a style class name is set.
            html.append("<span").append(!styleClassName.equals("")?" class='"+styleClassName+"'":"").append(">");
            html.append(this.getPageInfo()).append("&nbsp;");
            html.append(this.getTotalRecordsInfo()).append("&nbsp;");
            html.append(this.getFirstPageHref());
            html.append(this.getPreviousPageHref());
            html.append(this.getNextPageHref());
            // The numbered links sit between the next link and the last-page link, instead of the
            // select list the other composites use.
            html.append(this.getPageNumListNavigator());
            html.append(this.getLastPageHref());
            html.append("</span>");
            return html.toString();
        }

}
