/*
 * Holds one row of an HTML tree view: a dotted id such as 1.3.2, where each segment numbers a node
 * under its parent, along with display text, level, link, icon and ten indent slots. Callers fill
 * the slots with setDispSpace, and getLevelSpace then turns the first level slots into an indent
 * prefix built from three strings the caller supplies. getParentIdStr and getSmallerBrotherIdStr
 * work out neighbouring ids from the id text alone, so they only give sensible results when ids
 * follow the dotted numbering.
 */
package cn.obbelix.qdk.html.tree;

import cn.obbelix.qdk.util.StringUtil;

public class TreeNodeDTO {
    private String id; //树节点 idString ,栗子1.3.2
    private String label; //树节点显示的标签,html
    private String value; //树节点显示对应的值,html
    private int level; //树的层级
    private String href; //带出去的超链接地址(如果有),自己处理拼装带出去的参数
    private String nodeIcon; //树节点前置的标签,html
    private boolean directory; //是否有子节点,html
    private boolean endNode = true; //是否是树的底层叶子节点,html
    /**
     * One slot per indent column, indexed from 0 even though setDispSpace takes 1-based positions;
     * every slot starts at 0, which equals BlankPic, and ten slots cap the usable level at 10.
     */
    private int[] dispSpaces = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int BlankPic = 0; //什么都不显示 ,空格
    public static int DownPic = 1; //显示 | 字符
    public static int NodePic = 2; //显示 + 字符

    /**
     * 设置第 index 个(1开始) 空格的显示类型
     * @param index int
     * @param picType int
     */
    public void setDispSpace(int index, int picType) {
        // Positions outside 1..10 are ignored silently, and so are picture types other than the
        // three constants, so the slot keeps its previous value.
        if (index <= 0 || index > 10) {
            return;
        }
        if (picType == BlankPic || picType == DownPic || picType == NodePic) {
            dispSpaces[index - 1] = picType;
        }
    }

    public void TreeNodeDTO() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    public void setNodeIcon(String nodeIcon) {
        this.nodeIcon = nodeIcon;
    }

    public String getNodeIcon() {
        return nodeIcon;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isDirectory() {
        return directory;
    }


    /**
     * 获取显示树节点层级的字符串
     * @param downSpace String
     * @param blankSpace String
     * @param nodeSpace String
     * @return String
     */
    public String getLevelSpace(String downSpace, String blankSpace,
                                String nodeSpace) {
        StringBuffer sb = new StringBuffer("");
        // Reads only the first level slots, so level must not exceed 10. For example, level 3 with
        // slots {DownPic, BlankPic, NodePic} yields downSpace + blankSpace + nodeSpace.
        for (int i = 1; i <= level; i++) {
            if (dispSpaces[i - 1] == DownPic) {
                sb.append(downSpace);
            } else if (dispSpaces[i - 1] == BlankPic) {
                sb.append(blankSpace);
            } else if (dispSpaces[i - 1] == NodePic) {
                sb.append(nodeSpace);
            }
        }
        return sb.toString();
    }

    public void setEndNode(boolean endNode) {
        this.endNode = endNode;
    }

    public boolean isEndNode() {
        return endNode;
    }

    /**
     * 获取父亲节点的idStr
     * @return String
     */
    public String getParentIdStr() {
        // A top-level node has no parent, so an empty string is returned rather than null.
        if (level == 1) {
            return "";
        }
        int lastPos = id.lastIndexOf(".");
        if (lastPos < 0) {
            return "";
        }
        // Drops the last segment, so "1.3.2" gives "1.3".
        return id.substring(0, lastPos);
    }

    /**
     * 获取离自己最近的小兄弟节点的ID
     * @return String
     */
    public String getSmallerBrotherIdStr() {
        String brotherNum = "";
        if (level == 1) {
            // A top-level id is a single number, so the whole id is the sibling number; deeper ids
            // use the text after the last dot.
            brotherNum = id;
        } else {
            int lastPos = id.lastIndexOf(".");
            brotherNum = id.substring(lastPos + 1);
        }
        if (level == 1) {
            if (StringUtil.isNumber(brotherNum)) {
                int num = Integer.parseInt(brotherNum);
                if (num == 1) {
                    return null; //初始节点，没有小兄弟节点
                } else {
                    // A top-level id "3" gives "2".
                    brotherNum = String.valueOf(num - 1); //离自己最近的小兄弟节点的数字
                    return brotherNum;
                }
            } else {
                return null; //不规范的数字文本，认为他们之间没有小兄弟节点
            }
        } else {
            if (StringUtil.isNumber(brotherNum)) {
                int num = Integer.parseInt(brotherNum);
                if (num == 1) {
                    return null; //初始节点，没有小兄弟节点
                } else {
                    String parentStr = getParentIdStr();
                    // Rebuilds the sibling from the parent prefix, so "1.3.2" gives "1.3.1", while
                    // "1.3.1" has already returned null above.
                    brotherNum = parentStr + "." + String.valueOf(num - 1); //离自己最近的小兄弟节点
                    return brotherNum;
                }
            } else {
                return null; //不规范的数字文本，认为他们之间没有小兄弟节点
            }

        }
    }


}
