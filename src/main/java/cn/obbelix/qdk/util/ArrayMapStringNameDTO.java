package cn.obbelix.qdk.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list whose i-th element has an upper-cased, trimmed name held in keyNames under the Integer i.
 */
public class ArrayMapStringNameDTO extends ArrayList {
    /**
     * 元素序号到键名（大写）的映射
     */
    private HashMap keyNames = new HashMap();

    public ArrayMapStringNameDTO() {
    }

    /**
     * 根据一个列序号获取对应字符串
     * @param index 索引序号，从0开始
     * @return 返回一个字符串，否则返回null
     *         大写返回
     */
    public String getKeyName(int index) {
        // Negative indexes give null. Indexes past the end also give null, because no name was put
        // for them.
        if(index<0) return null;
        Integer key = new Integer(index);
        return (String)keyNames.get(key);
    }

    /**
     * 放进一个元素
     * @param keyName 索引值
     * @param obj 要对应的对象，不能为空
     * @return 是否成功
     */
    public boolean addItem(String keyName,Object obj) {
       // A null name or a null object is rejected with false, and neither the list nor the map
       // changes.
       if (keyName==null) return false;
       if (obj==null) return false;
       // The name is keyed by the size before add, which is the index the element is about to
       // take. For example, the third item added gets key 2.
       Integer key = new Integer(this.size());
       keyNames.put(key,keyName.toUpperCase().trim());
       return this.add(obj);
    }


}
