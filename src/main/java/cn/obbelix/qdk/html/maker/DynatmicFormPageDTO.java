/*
 * Turns an ordered list of name/value pairs into one of three outputs: a full HTML page whose form
 * posts itself, just the form markup, or a JSON object. Callers add pairs and set form options
 * through the setters, then call a render method. FullHTML puts the FormOnlyHTML markup in the
 * body and the JavascriptOnly script after the body, so the script runs once the form it submits
 * exists. All three renderers walk the list in insertion order.
 */
package cn.obbelix.qdk.html.maker;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.StringObjectPairDTO;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * Every element must be a StringObjectPairDTO, because each renderer casts list entries to that
 * type.
 */
public class DynatmicFormPageDTO extends ArrayList
{
   private String formName="TempForm"; 
   private String action;
   private String method="post";
   private String targetFrame="";
   private String javascriptBeforeSubmit="";
   private boolean autoSubmit=true;
   private boolean hiddenCols=true;
   /**
    * A pair whose trimmed name matches this, ignoring case, is rendered as a textarea instead of
    * an input.
    */
   private String blobFieldName="";

   public DynatmicFormPageDTO()
   {
   }

   public void addParameterAndValuePair(String name,String value)
   {
      add(new StringObjectPairDTO(name,value));
   }

   /**
    * Null or empty input adds nothing. A non-pair element throws ClassCastException partway
    * through, and the pairs before it stay added.
    */
   public void addParameterAndValuePairList(ArrayList parameterAndValuePairList)
   {
      if(parameterAndValuePairList==null) return;
      if(parameterAndValuePairList.size()==0)return;
      for(int i=0;i<parameterAndValuePairList.size();i++)
         add((StringObjectPairDTO)parameterAndValuePairList.get(i));
   }

   public String FullHTML()
   {
      StringBuffer sbf=new StringBuffer();
      sbf.append("<html>\r\n");
      sbf.append("<head>\r\n");
      sbf.append("<meta HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html;charset=");
      sbf.append(GlobalConstant.CharacterSet);
      sbf.append("\"></meta>\r\n");
      sbf.append("<title>untitled1</title>\r\n");
      sbf.append("</head>\r\n");
      sbf.append("<body>\r\n");
      sbf.append(FormOnlyHTML());
      sbf.append("</body>\r\n");
      sbf.append(JavascriptOnly());
      sbf.append("</html>\r\n");
      return sbf.toString();
   }

   /**
    * Emits javascriptBeforeSubmit followed by ";" even when it is empty, then a submit call that
    * finds the form by its trimmed formName.
    */
   public String JavascriptOnly()
   {
      StringBuffer sbf=new StringBuffer("");
      sbf.append("<script language='javascript'>\r\n");
      sbf.append(javascriptBeforeSubmit+";\r\n");
      if(autoSubmit)
         sbf.append("document."+formName.trim()+".submit();\r\n");
      sbf.append("</script>\r\n");
      return sbf.toString();
   }

   public String FormOnlyHTML()
   {
      StringBuffer sbf=new StringBuffer();
      String infoHiddenType="text";
      String closeTag="";
      // With hidden columns, fields become hidden inputs. Otherwise they are visible text inputs,
      // so their values can be checked on screen.
      if(hiddenCols)
      {
         infoHiddenType="hidden";
         closeTag=" ";
      }
      sbf.append("<form name='"+formName.trim()+"' action=\""+this.action+"\" method='"+this.method+"' ");
      // A null or blank target leaves the attribute out, so the browser uses its default target.
      if(this.targetFrame!=null && !this.targetFrame.trim().equals(""))
         sbf.append(" target='"+this.targetFrame+"'");
      sbf.append(">\r\n");
      Object dtoObj;
      StringObjectPairDTO paraAndValueDTO;
      String pname;
      for(int i=0;i<size();i++)
      {
         dtoObj=get(i);
         paraAndValueDTO=(StringObjectPairDTO)dtoObj;
         pname=paraAndValueDTO.getName();          
         if(pname.trim().equalsIgnoreCase(blobFieldName.trim()))
         {
            sbf.append("<textarea ");
            sbf.append(" name='"+CharacterSetUtil.escapeChangeForHTMLvalue(pname)+"' >");
            // String.valueOf makes a null value render as "null".
            sbf.append(CharacterSetUtil.escapeChangeForHTMLvalue(String.valueOf(paraAndValueDTO.getValue())));
            sbf.append("</textarea>\r\n");           
         }
         else
         {
            sbf.append("<input type=\""+infoHiddenType+"\"");
            sbf.append(" name=\""+CharacterSetUtil.escapeChangeForHTMLvalue(pname)+"\"");
            sbf.append(" value=\""+CharacterSetUtil.escapeChangeForHTMLvalue(String.valueOf(paraAndValueDTO.getValue()))+"\"");
            sbf.append(closeTag+"/>\r\n");
         }
      }
      sbf.append("</form>\r\n");
      return sbf.toString();
   }

   /**
    * Keys and values are quoted by fastjson, with each value converted to a string first. A comma
    * follows every pair but the last, so an empty list gives "{}" and three pairs give two commas.
    * Repeated names produce repeated keys.
    */
   public String FormOnlyJson()
   {
      StringBuffer sbf=new StringBuffer();
      Object dtoObj;
      StringObjectPairDTO paraAndValueDTO;
      String pname;
      sbf.append("{");
      for(int i=0;i<size();i++)
      {
         dtoObj=get(i);
         paraAndValueDTO=(StringObjectPairDTO)dtoObj;
         pname=paraAndValueDTO.getName();
         sbf.append(JSONObject.toJSONString(pname));
         sbf.append(":");
         sbf.append(JSONObject.toJSONString(String.valueOf(paraAndValueDTO.getValue())));
         if(i!=size()-1) sbf.append(",");
      }
      sbf.append("}");
      return sbf.toString();
   }

   public void setAction(String action) 
   {
      this.action=action;
   }

   public String getAction() 
   {
      return action;
   }

   /**
    * Only "get" (trimmed, any case) changes the method. Any other value keeps the current one, so
    * once set to get the method cannot return to post. Passing null throws NullPointerException.
    */
   public void setMethod(String method) 
   {
      if(method.trim().equalsIgnoreCase("get"))
      this.method="get";
   }

   public String getMethod() 
   {
      return method;
   }

   public void setAutoSubmit(boolean autoSubmit) 
   {
      this.autoSubmit=autoSubmit;
   }

   public boolean isAutoSubmit() 
   {
      return autoSubmit;
   }

   public void setHiddenCols(boolean hiddenCols)
   {
      this.hiddenCols=hiddenCols;
   }

   public boolean isHiddenCols()
   {
      return hiddenCols;
   }

   public void setFormName(String formName)
   {
      this.formName=formName;
   }

   public String getFormName()
   {
      return formName;
   }

   public void setTargetFrame(String targetFrame)
   {
      this.targetFrame=targetFrame;
   }

   public String getTargetFrame()
   {
      return this.targetFrame;
   }

   public void setJavascriptBeforeSubmit(String javascriptBeforeSubmit)
   {
      this.javascriptBeforeSubmit=javascriptBeforeSubmit;
   }

   public String getJavascriptBeforeSubmit()
   {
      return javascriptBeforeSubmit;
   }

   public void setBlobFieldName(String blobFieldName)
   {
      this.blobFieldName=blobFieldName;
   }

   public String getBlobFieldName()
   {
      return blobFieldName;
   }

}
