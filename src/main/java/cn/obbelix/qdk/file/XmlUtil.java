/*
 * Wraps dom4j for loading an XML file, finding child elements by name plus either a 1-based
 * position or an attribute value, testing attribute values, and writing the document back. Most
 * lookups take a possibly null element and return false or null for it, so getChildElement calls
 * can be chained down a tree and a missing level yields null at the end. main shows the round
 * trip: open a file, walk Service, Engine, Host and Context by name or path attributes, edit
 * attributes, clone an element, add the clone and save over the same file.
 */
package cn.obbelix.qdk.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XmlUtil {
	/**
	 * 打开指定的文件.
	 * @param fileName xml文件的路径+文件名
	 * @return 成功返回Document引用，失败返回null
	 */
	public static Document openFile(String fileName){
		// Any failure while opening or parsing, not only an IOException, becomes a null return.
		try {
			//读取
			SAXReader saxReader = new SAXReader();
			Document doc = saxReader.read(new File(fileName));
			return doc;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 判断元素的属性值是否为默认值zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz（属性不存在时也返回true）.
	 * @param element 元素的引用
	 * @param dyAttribute	属性名
	 * @return 属性值为默认值或属性不存在时返回true，否则false
	 */
	public static boolean hasAttribute(Element element,String dyAttribute){
		if(element==null)return false;
		// The sentinel default comes back when the attribute is missing, so an absent attribute
		// and one whose value equals the sentinel both give true; any other value gives false.
		String callElementInDocument = element.attributeValue(dyAttribute,"zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
		if(callElementInDocument.equals("zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz")){
			return true;
		}else{
			return false;
		}		
	}
	/**
	 * Scans the attributes in order and returns the first whose qualified name, including any
	 * prefix, equals name, or null when none matches; element must not be null here.
	 */
	public static Attribute getAttribute(Element element,String name){
		Attribute attribute;
		for (Iterator iter =element.attributeIterator(); iter.hasNext();) {
			attribute = (Attribute)iter.next();
			if(attribute.getQualifiedName().equals(name)){
				return attribute;
			}
		}
		return null;		
	}
	/**
	 * 元素的指定属性是否拥有给定的属性值.属性不存在时以zzzzzzzzzzzzzzzzzzzz作比较.
	 * @param element 元素的引用
	 * @param dyAttribute	属性名
	 * @param attributeValue	需要比较的属性值
	 * @return 成功返回true，否则false
	 */
	public static boolean hasAttributeValue(Element element,String dyAttribute,String attributeValue){
		if(element==null)return false;
		// A missing attribute is compared as the shorter sentinel, so it matches only when
		// attributeValue equals that string; a null attributeValue makes equals return false.
		String callElementInDocument = element.attributeValue(dyAttribute,"zzzzzzzzzzzzzzzzzzzz");
		if(callElementInDocument.equals(attributeValue)){
			return true;
		}else{
			return false;
		}		
	}	
	/**
	 * 判断是否为结束节点.如element的子元素为0时，返回true.
	 * @param element	当前元素节点
	 * @return 	成功返回true
	 */
	public static boolean isEndNodeElements(Element element){
		// A null element counts as a leaf, and only element children are counted, so text content
		// does not make a node non-terminal.
		if(element==null)return true;
		if(element.elements().size()>0) return false;
		return true;
	}	
	/**
	 * 判断是否有指定的子元素.
	 * @param element	当前元素节点
	 * @param elementName 子元素名
	 * @param index 子元素的序号，从1开始
	 * @return	成功返回true，否则false
	 */
	public static boolean hasElementByName(Element element,String elementName,int index){
		if(element==null)return false;
		int i=0;
		// The counter rises before the iterator advances, so with two matching children and index
		// 2 the first pass gives i=1 and skips one, the second gives i=2 and returns true; an
		// index of 0 or below never matches.
		for(Iterator iter = element.elementIterator(elementName); iter.hasNext();){
			i++;
			if(index==i)	return true;
			iter.next();
		}
		return false;
	}
	/**
	 * Returns the index-th child named elementName, counting from 1, or null when element is null,
	 * index is below 1 or there are fewer such children.
	 */
	public static Element getChildElementByIndex(Element element,String elementName,int index){
		if(element==null)return null;
		int i=0;
		for(Iterator iter = element.elementIterator(elementName); iter.hasNext();){
			i++;
			if(index==i){
				return (Element)iter.next();
			}else{				
				iter.next();
			}
		}
		return null;
				
	}
	/**
	 * 获取拥有属性值的相关子元素.
	 * @param element：当前元素节点
	 * @param elementName：子元素名
	 * @param dyAttribute：属性
	 * @param attributeValue：属性值
	 * @return：成功返回元素，失败返回null
	 */
	public static Element getChildElement(Element element,String elementName,String dyAttribute,String attributeValue){
		if(element==null)return null;
		Element returnElement;
		// The first matching child in document order wins; later duplicates are not examined.
		for(Iterator iter = element.elementIterator(elementName); iter.hasNext();){
			returnElement = (Element) iter.next();
			if(hasAttributeValue(returnElement,dyAttribute,attributeValue)){
				return returnElement;
			}
		}
		return null;
	}
	/**
	 * 保存.
	 * @param newDoc Document引用，被保存对象
	 * @param fileName	xml文件的路径+文件名
	 * @return	成功返回true，失败返回false
	 */
	public static boolean saveXmlFile(Document newDoc,String fileName){
		try {
			// Writes bytes in the output format's encoding, which matches the encoding in the
			// written XML declaration.
			XMLWriter output = new XMLWriter(new FileOutputStream(new File(fileName)));
			// The target file is overwritten, and only an IOException is turned into false.
			output.write(newDoc);
			output.close();
			return true;
		} catch (IOException e) {
			return false;
		}		
	}
	public static void main(String[] args) {
		Document doc = openFile("c:/del/server.xml");
		Element root = doc.getRootElement();
		//根元素
		Element e1 = XmlUtil.getChildElement(root,"Service","name","tomcat.web");
		Element e2 = XmlUtil.getChildElement(e1,"Engine","name","zsd");
		Element e3 = XmlUtil.getChildElement(e2,"Host","name","localhost2");
		Element e4 = XmlUtil.getChildElement(e3,"Context","path","/www1");
		Element e = XmlUtil.getChildElement(e3,"Context","path","/www2");
		Attribute a1 = getAttribute(e,"docBase");
		Attribute a2 = getAttribute(e,"path");
		a1.setValue("c:/zsd");
		a2.setValue("/zzzz");
		// The clone is a separate copy, so changing its docBase and path leaves e with the values
		// just set; adding it to the Host places it after the existing children.
		Element phoneClone = (Element)e.clone();
		Attribute ab1 = getAttribute(phoneClone,"docBase");
		ab1.setValue("c:/newa");
		ab1 = getAttribute(phoneClone,"path");
		ab1.setValue("/newa");
		
		e3.add(phoneClone);
		// Writes the edited tree back to the same file it was read from.
		saveXmlFile(doc,"c:/del/server.xml");

	}

}
