/*
 * Builds a single HTML element as a string from a tag type, its inner text, and attributes held as
 * the list's own StringObjectPairDTO entries. set adds an attribute after lowercasing and trimming
 * its name, and skips blank names or values. html writes the attributes in insertion order, and
 * tdHtml wraps the result in a table cell.
 */
package cn.obbelix.qdk.html.maker;

import cn.obbelix.qdk.util.StringObjectPairDTO;

import java.util.ArrayList;

public class FormObjectDTO  extends ArrayList
{
   private String tagType="input";
   private String htmlText="";
   
   public void set(String name,String vale)
   {
      if(name==null || name.trim().length()==0)
         return;
      if(vale==null || vale.trim().length()==0)
         return;
      name=name.toLowerCase().trim();
      // Duplicate names are not merged; each one is added and emitted separately.
      add(new StringObjectPairDTO(name,vale));
   }

   public String tdHtml()
   {
      return "<td>"+html()+"</td>";
   }

   public String html()
   {
      StringObjectPairDTO so;
      StringBuffer sb=new StringBuffer();      
      sb.append('<');
      // Null tag type or text are replaced with "" in the fields themselves, so the replacement
      // persists.
      if(tagType==null)tagType="";
      if(htmlText==null)htmlText="";
      // Only the opening tag is lowercased. For example, "INPUT" with attribute (type,text) yields
      // <input  type="text" ></INPUT>.
      sb.append(tagType.toLowerCase());
      sb.append(' ');
      for(int i=0;i<size();i++)
      {
         so=(StringObjectPairDTO)get(i);
         sb.append(' ');
         sb.append(so.name);
         sb.append("=\"");
         sb.append((String)so.value);
         sb.append("\" ");
      }
      sb.append('>');
      sb.append(htmlText);
      sb.append("</");
      sb.append(tagType);
      sb.append('>');
      return sb.toString();
   }

   

   public void setTagType(String tagType)
   {
      this.tagType=tagType;
   }

   public String getTagType()
   {
      return tagType;
   }

   public void setHtmlText(String htmlText)
   {
      this.htmlText=htmlText;
   }

   public String getHtmlText()
   {
      return htmlText;
   }
}
